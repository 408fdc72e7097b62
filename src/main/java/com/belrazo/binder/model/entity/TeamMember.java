package com.belrazo.binder.model.entity;

/**
 * A member of a team: a user read through the team's "group_users" list.
 */
public class TeamMember extends UserObject {

    public String getTeamId() {
        return super.getProperty("group_id");
    }

    public boolean isOwner() {
        return super.getPropertyBoolValue("is_owner");
    }

    public String getTeamName() {
        return super.getProperty("group_name");
    }
}
