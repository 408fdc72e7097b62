/*
 * Reads a category's name, type, team id, invitation flag and sequence from stored properties. The
 * binder count is held locally and changes only through setBinderCount.
 */
package com.belrazo.binder.model.entity;

public class UserCategory extends EntityBase {
    private int binderCount;

    public String getName() {
        return super.getProperty("name");
    }

    /**
     * Category type 0 is the default, 20 a team and 30 an organization; any other value is none of
     * these three.
     */
    public boolean isDefault() {
        return super.getPropertyIntValue("category_type") == 0;
    }

    public boolean isOrg() {
        return super.getPropertyIntValue("category_type") == 30;
    }

    public boolean isTeam() {
        return super.getPropertyIntValue("category_type") == 20;
    }

    /**
     * The team id is the category's own id property.
     */
    public String getTeamId() {
        return super.getProperty("id");
    }

    public int getBinderCount() {
        return binderCount;
    }

    public void setBinderCount(int count) {
        binderCount = count;
    }

    public boolean isOrgInvited() {
        return super.getPropertyBoolValue("is_org_invited");
    }

    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }
}
