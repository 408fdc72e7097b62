/*
 * Plain mutable holder for a contact's name, email and invited flag, with no validation and the
 * default identity-based equality.
 */
package com.belrazo.binder.ui.vo;

public class GoogleContact {
    private String name;
    private String email;
    private boolean invited;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isInvited() {
        return invited;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }

}
