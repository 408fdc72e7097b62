package com.belrazo.binder.model.entity;

/**
 * A contact of the signed-in user, read from the user's "contacts" list.
 */
public class UserContact extends UserObject {

    public UserContact() {
    }

    public UserContact(String objectId, String id) {
        super(objectId, id);
    }
}
