/*
 * Wraps one entry of an invitation list around an object of any of several kinds and answers name,
 * email, id, avatar, type code and initials by checking the object's runtime class. Each accessor
 * tests the classes in a fixed order and falls back to an empty string, false, 0 or toString when
 * the object is null or of another class. convert builds such a list from mixed view objects,
 * turning VO classes into their entity forms before wrapping them. getInitials builds on
 * getDisplayName.
 */
package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BizGroupUnit;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.util.UserNameUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The entity which represents an item of invitee in the invitation list.
 *
 */
public class Invitee<T> {
    private T object; // Invitee object could be UserObject, UserTeam, BizGroupUnit,
                        // LocalContact and GoogleContact.
    private boolean errorIndication;

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }

    public boolean hasErrorIndication() {
        return errorIndication;
    }

    public void setErrorIndication(boolean errorIndication) {
        this.errorIndication = errorIndication;
    }

    /**
     * A UserObject goes through UserNameUtil; teams, group units and both contact kinds use their
     * single name; an unmatched class falls back to toString.
     */
    public String getFirstName() {
        if (object == null) {
            return "";
        } else if (object instanceof UserObject) {
            return UserNameUtil.getActorFirstName((UserObject) object);
        } else if (object instanceof UserTeam) {
            return ((UserTeam) object).getName();
        } else if (object instanceof BizGroupUnit) {
            return ((BizGroupUnit) object).getName();
        } else if (object instanceof LocalContact) {
            return ((LocalContact) object).getName();
        } else if (object instanceof GoogleContact) {
            return ((GoogleContact) object).getName();
        }
        return object.toString();
    }

    /**
     * Only the three person-like kinds carry an email; teams, group units, null and any other
     * class give an empty string.
     */
    public String getEmail() {
        if (object instanceof UserObject) {
            return ((UserObject) object).getEmail();
        } else if (object instanceof LocalContact) {
            return ((LocalContact) object).getEmail();
        } else if (object instanceof GoogleContact) {
            return ((GoogleContact) object).getEmail();
        }
        return "";
    }

    /**
     * Only a UserObject has a user id here; every other case, null included, gives an empty
     * string.
     */
    public String getUserId() {
        if (object instanceof UserObject) {
            return ((UserObject) object).getUserId();
        }
        return "";
    }

    public boolean isMyself() {
        if (object == null) {
            return false;
        } else if (object instanceof UserObject) {
            return ((UserObject) object).isMyself();
        }
        return false;
    }

    /**
     * Prefers the standard picture and asks for the 2x picture only when the first is null or
     * empty; whatever getPicture2x returns is passed back unchanged.
     */
    public String getAvatarPath() {
        if (object == null) {
            return "";
        } else if (object instanceof UserObject) {
            String path = ((UserObject) object).getPicture();
            if (TextUtils.isEmpty(path)) {
                path = ((UserObject) object).getPicture2x();
            }
            return path;
        }
        return "";
    }

    /**
     * Gives a fixed code per wrapped class: UserObject 3, UserTeam 7, BizGroupUnit 5, LocalContact
     * 1, GoogleContact 2; null or any other class gives 0.
     */
    public int getContactType() {
        if (object == null) {
            return 0;
        } else if (object instanceof UserObject) {
            return 3;
        } else if (object instanceof UserTeam) {
            return 7;
        } else if (object instanceof BizGroupUnit) {
            return 5;
        } else if (object instanceof LocalContact) {
            return 1;
        } else if (object instanceof GoogleContact) {
            return 2;
        }
        return 0;
    }

    /**
     * Same dispatch as getFirstName, except that a UserObject uses UserNameUtil.getDisplayName;
     * this is the name getInitials reads.
     */
    public String getDisplayName() {
        if (object == null) {
            return "";
        } else if (object instanceof UserObject) {
            return UserNameUtil.getDisplayName((UserObject) object);
        } else if (object instanceof UserTeam) {
            return ((UserTeam) object).getName();
        } else if (object instanceof BizGroupUnit) {
            return ((BizGroupUnit) object).getName();
        } else if (object instanceof LocalContact) {
            return ((LocalContact) object).getName();
        } else if (object instanceof GoogleContact) {
            return ((GoogleContact) object).getName();
        }
        return object.toString();
    }

    public boolean isTeam() {
        if (object == null) {
            return false;
        } else if (object instanceof UserTeam) {
            return true;
        }
        return false;
    }

    public String getInitials() {
        String name = getDisplayName();
        if(!TextUtils.isEmpty(name)) {
            String result = name.substring(0, 1).toUpperCase();
            if (result.matches("[A-Z]"))
                return result.toUpperCase();
            if (result.matches("[\u4e00-\u9fa5]+")) {
                return UserNameUtil.getChineseSortLetters(result);
            }
        }
        return "#";
    }

    /**
     * A null input gives an empty list; otherwise one Invitee is added per element, in order. VO
     * wrappers are converted to UserObject, UserTeam or BizGroupUnit, while LocalContact and
     * GoogleContact are stored as they are. An element of any other class, or null, still yields
     * an Invitee whose object is null, so it reports empty names and type 0.
     */
    public static List<Invitee>convert(final List<Object> objList) {
        List<Invitee> invitees = new ArrayList<>();
        if (objList == null) return invitees;
        for (Object obj : objList) {
            Invitee invitee = new Invitee();
            if (obj instanceof UserObjectVO) {
                invitee.setObject(((UserObjectVO) obj).toUserObject());
            } else if (obj instanceof UserTeamVO) {
                invitee.setObject(((UserTeamVO) obj).toUserTeam());
            } else if (obj instanceof BizGroupUnitVO) {
                invitee.setObject(((BizGroupUnitVO) obj).toBizGroupUnit());
            } else if (obj instanceof LocalContact) {
                invitee.setObject(obj);
            } else if (obj instanceof GoogleContact) {
                invitee.setObject(obj);
            }
            invitees.add(invitee);
        }

        return invitees;
    }
}
