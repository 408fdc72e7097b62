/*
 * Value object for a user object's item id and object id, converted to and from the UserObject
 * entity, whose id maps to the item id.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserObject;

public class UserObjectVO extends EntityVO {
    public final static String KEY = "UserObjectVO";

    public UserObject toUserObject() {
        UserObject e = new UserObject();
        e.setId(getItemId());
        e.setObjectId(getObjectId());
        return e;
    }

    public void copyFrom(UserObject e) {
        setObjectId(e.getObjectId());
        setItemId(e.getId());
    }
}
