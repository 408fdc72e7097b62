/*
 * Extends UserObject with binder-membership fields, mapping numeric codes read from properties to
 * boolean checks. The type code marks team (1), org (2) and org member (3), and access_type marks
 * viewer (100), editor (200) and owner (300).
 */
package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

public class BinderMember extends UserObject {
    /**
     * Cached team, rebuilt by getTeam whenever the group id changes.
     */
    private UserTeam team;

    /**
     * Get the member status
     */
    public int getStatus() {
        return getPropertyIntValue("status");
    }

    public boolean isBot() {
        // Login type 100 is the value this class treats as a bot; BinderObject.getMembers filters
        // on the same value.
        return 100 == getLoginType();
    }

    public boolean isOrg() {
        return 2 == getType();
    }

    public boolean isTeam() {
        return 1 == getType();
    }

    public boolean isOrgMember() {
        return 3 == getType();
    }

    public boolean isPersonal() {
        // Any type other than 1 or 2 counts as personal, so an org member (type 3) is personal
        // too.
        return !isTeam() && !isOrg();
    }

    public String getTeamName() {
        return getProperty("team_name");
    }

    @Override
    public String getOrgId() {
        // Type 4 reads org_id; every other type falls back to board_user_group_id.
        if (super.getType() == 4) {
            return super.getProperty("org_id");
        } else {
            return super.getProperty("board_user_group_id");
        }
    }

    public long getAccessedTime() {
        return getPropertyLongValue("accessed_time");
    }

    public long getCreateTime() {
        return getPropertyLongValue("created_time");
    }

    public boolean isDelegate() {
        return getPropertyBoolValue("is_owner_delegate");
    }

    public UserTeam getTeam() {
        String teamId = getProperty("group");
        if (!StringUtils.isEmpty(teamId)) {
            if (team == null || !StringUtils.equals(team.getId(), teamId)) {
                team = new UserTeam();
                team.setId(teamId);
                // The team is addressed by the signed-in user's id from the SDK, not by this
                // member's object id.
                team.setObjectId(mBinderSdk.getUserId());
            }
        } else {
            team = null;
        }

        return team;
    }

    public int getNotificationLevel() {
        return getPropertyIntValue("push_notification_level");
    }

    public long getPictureSequence() {
        return getPropertyLongValue("picture_sequence");
    }

    public long getPicture2xSequence() {
        return getPropertyLongValue("picture2x_sequence");
    }

    public boolean isViewer() {
        // The three access checks compare against distinct codes, so at most one is true, and any
        // other code makes all three false.
        return 100 == getPropertyIntValue("access_type");
    }

    public boolean isEditor() {
        return 200 == getPropertyIntValue("access_type");
    }

    public boolean isOwner() {
        return 300 == getPropertyIntValue("access_type");
    }
}
