package com.belrazo.binder.ui.vo;

/**
 * A contact to be added: the ids and the name and email that the add request sends.
 */
public class UserContactVO extends EntityVO {
    public static final String KEY = "UserContactVO";

    private String email;
    private String firstName;
    private String lastName;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
