package com.belrazo.binder.model.vo;

import com.belrazo.binder.model.entity.UserObject;

/**
 * A user found by a phone number search, with which of the user's numbers matched.
 */
public class UserContactSearchItem {
    private final UserObject user;
    private boolean phoneNumMatched;
    private boolean workPhoneNumMatched;
    private boolean extPhoneNumMatched;

    public UserContactSearchItem(UserObject user) {
        this.user = user;
    }

    public UserObject getUser() {
        return user;
    }

    public void setIsPhoneNumMatched(boolean matched) {
        phoneNumMatched = matched;
    }

    public void setIsWorkPhoneNumMatched(boolean matched) {
        workPhoneNumMatched = matched;
    }

    public void setIsExtPhoneNumMatched(boolean matched) {
        extPhoneNumMatched = matched;
    }
}
