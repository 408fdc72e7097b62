/*
 * Wraps contact-like entities (users, teams, org units, org members, local and Google contacts) in
 * one generic holder so one list can show them together. The static wrap overloads set the type
 * code and the letter used for alphabetical grouping, and for org units and members an order
 * number. The instance getters branch on the wrapped object's runtime type to read names, email,
 * phones and ids, giving an empty string, null or false when that type has no such field.
 * getDisplayName caches its first result, and static getInitials helpers build initials from users
 * and rosters.
 */
package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.BizGroupUnit;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.util.UserNameUtil;

@SuppressWarnings("unchecked")
public class ContactInfo<T> implements Cloneable{
    /**
     * Type codes stored in type. NONE equals the int default, so an instance made with the
     * constructor alone reports it until setType is called.
     */
    public static final int CONTACT_TYPE_NONE = 0;
    public static final int CONTACT_TYPE_LOCAL = 1;
    public static final int CONTACT_TYPE_GOOGLE = 2;
    public static final int CONTACT_TYPE_BELRAZO = 3;
    public static final int CONTACT_TYPE_ORG_MEMBER = 4;
    public static final int CONTACT_TYPE_ORG = 5;
    public static final int CONTACT_TYPE_TEAM_MEMBER = 6;
    public static final int CONTACT_TYPE_TEAM = 7;

    private T userObject;
    private int type;
    /**
     * Holds the grouping letter: an uppercase A-Z letter, the pinyin initial for a leading Chinese
     * character, "#" for anything else or for no name, and an empty string for org units.
     */
    private String sortLetters;  //显示数据拼音的首字母
    /**
     * Selection state set by callers; no wrap method touches it.
     */
    private boolean checked;
    /**
     * Stays at Float.MAX_VALUE for wrappers that never set it, which is greater than any finite
     * order number copied from an org unit or member.
     */
    private float orderNumber = Float.MAX_VALUE;
    /**
     * Cache for getDisplayName; setting it directly overrides the computed name.
     */
    private String displayName;

    /**
     * Sets only the wrapped object; type, sort letters and order number keep their defaults unless
     * a wrap method or setter fills them.
     */
    public ContactInfo(T user) {
        this.setUserObject(user);
    }

    /**
     * Dispatches on runtime type to the UserObject, BizGroupUnit or UserTeam overload. A null
     * entity or any other type yields null.
     */
    public static ContactInfo wrap(EntityBase entity) {
        if (entity == null)
            return null;
        if (entity instanceof UserObject) {
            return ContactInfo.wrap((UserObject) entity);
        } else if (entity instanceof BizGroupUnit) {
            return ContactInfo.wrap((BizGroupUnit) entity);
        } else if (entity instanceof UserTeam) {
            return ContactInfo.wrap((UserTeam) entity);
        }
        return null;
    }

    /**
     * Example: the name alice gives sort letter A, and a name starting with 3 gives #. When both
     * name and email are null or empty, the last branch also gives #.
     */
    public static ContactInfo<UserObject> wrap(UserObject user) {
        ContactInfo<UserObject> wrappedUser = new ContactInfo(user);
        String sort = "";
        String name = user.getName();
        // Falls back to the email so users without a name still group under a letter.
        if (TextUtils.isEmpty(name)) {
            name = user.getEmail();
        }
        if (!TextUtils.isEmpty(name)) {
            // Only the first character decides the group. Uppercasing it first lets lowercase
            // names match the A-Z pattern.
            sort = name.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sort.matches("[A-Z]")) {
                wrappedUser.setSortLetters(sort.toUpperCase());
            } else if (sort.matches("[\\u4e00-\\u9fa5]+")) {
                wrappedUser.setSortLetters(getChineseSortLetters(sort));
            } else {
                // 其它情况归为 # 这一栏
                wrappedUser.setSortLetters("#");
            }
        } else {
            wrappedUser.setSortLetters("#");
        }
        wrappedUser.setType(CONTACT_TYPE_BELRAZO);

        return wrappedUser;
    }

    /**
     * Org units get no grouping letter, only the type code and the org's order number.
     */
    public static ContactInfo<BizGroupUnit> wrap(BizGroupUnit org) {
        ContactInfo<BizGroupUnit> wrappedOrg = new ContactInfo(org);
        wrappedOrg.setSortLetters("");
        wrappedOrg.setType(CONTACT_TYPE_ORG);
        wrappedOrg.setOrderNumber(org.getOrderNumber());
        return wrappedOrg;
    }

    /**
     * Same letter rules as the user overload but with no email fallback. It also copies the
     * member's order number.
     */
    public static ContactInfo<BizGroupMember> wrap(BizGroupMember user) {
        ContactInfo<BizGroupMember> wrappedUser = new ContactInfo(user);
        String sort = "";
        String name = user.getName();

        if (!TextUtils.isEmpty(name)) {
            sort = name.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sort.matches("[A-Z]")) {
                wrappedUser.setSortLetters(sort.toUpperCase());
            } else if (sort.matches("[\\u4e00-\\u9fa5]+")) {
                wrappedUser.setSortLetters(getChineseSortLetters(sort));
            } else {
                // 其它情况归为 # 这一栏
                wrappedUser.setSortLetters("#");
            }
        } else {
            wrappedUser.setSortLetters("#");
        }
        wrappedUser.setType(CONTACT_TYPE_ORG_MEMBER);
        wrappedUser.setOrderNumber(user.getOrderNumber());
        return wrappedUser;
    }

    /**
     * Same letter rules with no email fallback; the order number keeps its default.
     */
    public static ContactInfo<UserTeam> wrap(UserTeam team) {
        ContactInfo<UserTeam> wrappedContact = new ContactInfo(team);
        String name = team.getName();

        if (!TextUtils.isEmpty(name)) {
            String sort = name.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sort.matches("[A-Z]")) {
                wrappedContact.setSortLetters(sort.toUpperCase());
            } else if (sort.matches("[\\u4e00-\\u9fa5]+")) {
                wrappedContact.setSortLetters(getChineseSortLetters(sort));
            } else {
                // 其它情况归为 # 这一栏
                wrappedContact.setSortLetters("#");
            }
        } else {
            wrappedContact.setSortLetters("#");
        }
        wrappedContact.setType(CONTACT_TYPE_TEAM);
        return wrappedContact;
    }

    /**
     * Same letter rules, tagged as a local contact.
     */
    public static ContactInfo<LocalContact> wrap(LocalContact user) {
        ContactInfo<LocalContact> wrappedUser = new ContactInfo(user);
        String name = user.getName();
        if (!TextUtils.isEmpty(name)) {
            String sort = name.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sort.matches("[A-Z]")) {
                wrappedUser.setSortLetters(sort.toUpperCase());
            } else if (sort.matches("[\\u4e00-\\u9fa5]+")) {
                wrappedUser.setSortLetters(getChineseSortLetters(sort));
            } else {
                // 其它情况归为 # 这一栏
                wrappedUser.setSortLetters("#");
            }
        } else {
            wrappedUser.setSortLetters("#");
        }
        wrappedUser.setType(CONTACT_TYPE_LOCAL);

        return wrappedUser;
    }

    public static ContactInfo<GoogleContact> wrap(GoogleContact user) {
        ContactInfo<GoogleContact> wrappedUser = new ContactInfo(user);
        String name = user.getName();
        if (!TextUtils.isEmpty(name)) {
            String sort = name.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sort.matches("[A-Z]")) {
                wrappedUser.setSortLetters(sort.toUpperCase());
            } else if (sort.matches("[\\u4e00-\\u9fa5]+")) {
                wrappedUser.setSortLetters(getChineseSortLetters(sort));
            } else {
                // 其它情况归为 # 这一栏
                wrappedUser.setSortLetters("#");
            }
        } else {
            wrappedUser.setSortLetters("#");
        }
        wrappedUser.setType(CONTACT_TYPE_GOOGLE);

        return wrappedUser;
    }

    /**
     * Returns the wrapped object only when it is a UserObject. Any other type, or a null wrapped
     * object, gives null.
     */
    public UserObject toUserObject() {
        if (userObject instanceof UserObject)
            return (UserObject)userObject;
        return null;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Computes once and caches, so later calls return the stored value even after setUserObject.
     * The exception is when the chosen getName returned null: the cache stays null and the name is
     * recomputed on each call. A null wrapped object caches an empty string.
     */
    public String getDisplayName() {
        if (displayName != null) {
            return displayName;
        }
        if (userObject == null) {
            displayName = "";
            return displayName;
        }

        if (userObject instanceof UserObject) {
            displayName = UserNameUtil.getDisplayName((UserObject) userObject);
        } else if (userObject instanceof UserTeam) {
            displayName = ((UserTeam) userObject).getName();
        } else if (userObject instanceof BizGroupUnit) {
            displayName = ((BizGroupUnit) userObject).getName();
        } else if (userObject instanceof LocalContact) {
            displayName = ((LocalContact) userObject).getName();
        } else if (userObject instanceof GoogleContact) {
            displayName = ((GoogleContact) userObject).getName();
        } else {
            displayName = userObject.toString();
        }

        return displayName;
    }

    /**
     * Not cached, unlike getDisplayName. For users it takes the first name from UserNameUtil;
     * every other type returns its whole name.
     */
    public String getFirstName() {
        if (userObject == null) {
            return "";
        }

        if (userObject instanceof UserObject) {
            return UserNameUtil.getActorFirstName((UserObject) userObject);
        } else if (userObject instanceof UserTeam) {
            return ((UserTeam) userObject).getName();
        } else if (userObject instanceof BizGroupUnit) {
            return ((BizGroupUnit) userObject).getName();
        } else if (userObject instanceof LocalContact) {
            return ((LocalContact) userObject).getName();
        } else if (userObject instanceof GoogleContact) {
            return ((GoogleContact) userObject).getName();
        } else {
            return userObject.toString();
        }
    }

    /**
     * Only users, local and Google contacts carry an email here. Teams, org units and a null
     * wrapped object give an empty string.
     */
    public String getEmail() {
        if (userObject instanceof UserObject) {
            return ((UserObject) userObject).getEmail();
        } else if (userObject instanceof LocalContact) {
            return ((LocalContact) userObject).getEmail();
        } else if (userObject instanceof GoogleContact) {
            return ((GoogleContact) userObject).getEmail();
        }
        return "";
    }

    /**
     * Only users and local contacts carry a phone number here; other types give an empty string.
     */
    public String getPhoneNum() {
        if (userObject instanceof UserObject) {
            return ((UserObject) userObject).getPhoneNum();
        } else if (userObject instanceof LocalContact) {
            return ((LocalContact) userObject).getPhoneNum();
        }
        return "";
    }

    /**
     * Work and extension numbers exist only for users; other types give an empty string.
     */
    public String getWorkPhoneNum() {
        if (userObject instanceof UserObject) {
            return ((UserObject) userObject).getWorkPhoneNum();
        }
        return "";
    }

    public String getExtPhoneNum() {
        if (userObject instanceof UserObject) {
            return ((UserObject) userObject).getExtPhoneNum();
        }
        return "";
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean isChecked) {
        checked = isChecked;
    }

    public T getUserObject() {
        return userObject;
    }

    public void setUserObject(T userObject) {
        this.userObject = userObject;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    /**
     * 获取汉字的拼音首字母
     */
    public static String getChineseSortLetters(String text) {
        // Called by the wrap overloads for names that start with a Chinese character; delegates to
        // UserNameUtil.
        return UserNameUtil.getChineseSortLetters(text);
    }

    /**
     * 得到Initials
     */
    public static String getInitials(String firstNameorEmail, String lastName) {
        return UserNameUtil.getInitials(firstNameorEmail, lastName);
    }

    /**
     * 得到UserObject的Initials
     */
    public static String getInitials(UserObject user) {
        // Uses first and last name when either is present. When both are empty, the email goes in
        // as the first argument with a null last name. A null user yields null.
        if (user == null)
            return null;
        String firstName = user.getFirstName();
        String lastName = user.getLastName();
        if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
            return getInitials(user.getEmail(),null);
        }
        return getInitials(firstName,lastName);
    }

    /**
     * 得到SessionRoster的Initials
     */
    public static String getInitials(SessionRoster roster) {
        // Falls back in order: first and last name, then the full name, then the email. Each
        // fallback is passed with a null last name.
        if (roster == null)
            return null;
        String firstName = roster.getFirstName();
        String lastName = roster.getLastName();
        String name = roster.getName();

        if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
            if (TextUtils.isEmpty(name)) {
                return getInitials(roster.getEmail(),null);
            }
            return getInitials(name, null);
        }
        return getInitials(firstName, lastName);
    }

    public void setOrderNumber(float order) {
        this.orderNumber = order;
    }

    public float getOrderNumber() {
        return orderNumber;
    }

    /**
     * Users, teams and org units are copied into newly created VO objects through copyFrom. Local
     * and Google contacts are returned as the same instance. Any other type, or a null wrapped
     * object, gives null.
     */
    public Object toObject() {
        if (userObject == null) {
            return null;
        }

        if (userObject instanceof UserObject) {
            UserObjectVO userObjectVO = new UserObjectVO();
            userObjectVO.copyFrom((UserObject)userObject);
            return userObjectVO;
        } else if (userObject instanceof UserTeam) {
            UserTeamVO userTeamVO = new UserTeamVO();
            userTeamVO.copyFrom((UserTeam)userObject);
            return userTeamVO;
        } else if (userObject instanceof BizGroupUnit) {
            BizGroupUnitVO bizGroupUnitVO = new BizGroupUnitVO();
            bizGroupUnitVO.copyFrom((BizGroupUnit)userObject);
            return bizGroupUnitVO;
        } else if (userObject instanceof LocalContact) {
            return (LocalContact)userObject;
        } else if (userObject instanceof GoogleContact) {
            return (GoogleContact)userObject;
        }

        return null;
    }

    public String getUserId() {
        if (userObject == null) {
            return null;
        }

        // Checked first, so a BinderMember that is a team resolves to its team's id ahead of the
        // UserObject branch. Types matched by no branch give null.
        if ((userObject instanceof BinderMember) && ((BinderMember)userObject).isTeam()) {
            return ((BinderMember)userObject).getTeam().getTeamId();
        } else if (userObject instanceof UserObject) {
            return ((UserObject)userObject).getUserId();
        } else if (userObject instanceof UserTeam) {
            return ((UserTeam)userObject).getTeamId();
        }

        return null;
    }

    /**
     * Unique id, org id and isMyself read from users only; other types give null or false.
     */
    public String getUniqueId() {
        if (userObject instanceof UserObject) {
            return ((UserObject)userObject).getUniqueId();
        }

        return null;
    }

    public String getOrgId() {
        if (userObject instanceof UserObject) {
            return ((UserObject)userObject).getOrgId();
        }
        return null;
    }

    public boolean isMyself() {
        if (userObject instanceof UserObject)
            return ((UserObject)userObject).isMyself();

        return false;
    }

    /**
     * Shallow copy through Object.clone: the wrapped object is shared with the original, and the
     * other fields are copied field by field. Because the class implements Cloneable, super.clone
     * does not throw here.
     */
    @Override
    public Object clone() {
        ContactInfo<?>  contactInfo = null ;
        try{
            contactInfo = (ContactInfo<?>)super.clone();
        }catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return contactInfo ;
    }
}
