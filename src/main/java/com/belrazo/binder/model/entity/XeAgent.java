package com.belrazo.binder.model.entity;

/**
 * A desktop agent of the user, which shares the folders of its computer.
 */
public class XeAgent extends Entry {

    public String getAgentId() {
        return super.getProperty("agent_id");
    }

    public String getOsType() {
        return super.getProperty("os_type");
    }

    public boolean isOnline() {
        return super.getPropertyBoolValue("is_online");
    }

    public boolean isPasswordProtected() {
        return super.getPropertyBoolValue("is_password_protected");
    }
}
