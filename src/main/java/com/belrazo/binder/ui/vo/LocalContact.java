/*
 * Holds one address-book contact for the invitation list: a name, an email, a single phone number
 * and whether it was already invited. Instances start empty and are filled through setters, as the
 * parcel wrapper does when restoring them.
 */
package com.belrazo.binder.ui.vo;

import java.util.ArrayList;
import java.util.List;

public class LocalContact {

    private String name;
    private String email;
    private String phoneNum;
    private boolean invited;

    public LocalContact() {
        List<PhonePair> phoneList = new ArrayList<>();
    }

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

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public boolean isInvited() {
        return invited;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }

    /**
     * Pairs a phone string with an int type code, while the enclosing class itself stores only one
     * phone number as a plain string.
     */
    public static class PhonePair {
        public String phone;
        public int type;

        public PhonePair(String phone, int type) {
            this.phone = phone;
            this.type = type;
        }
    }
}
