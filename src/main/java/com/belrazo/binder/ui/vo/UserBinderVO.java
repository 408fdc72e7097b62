/*
 * Value object for a user binder, holding an object id and an item id. It converts both ways with
 * the UserBinder entity, mapping the entity's id to the item id.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserBinder;

public class UserBinderVO extends EntityVO {
    public final static String KEY = "UserBinderVO";
    public UserBinderVO() {
    }

    public UserBinderVO(String objectId, String id) {
        setObjectId(objectId);
        setItemId(id);
    }
    
    /**
     * Overwrites both ids. Calling it with a null entity throws.
     */
    public void copyFrom(UserBinder e) {
        setObjectId(e.getObjectId());
        setItemId(e.getId());
    }

    public UserBinder toUserBinder() {
        UserBinder e = new UserBinder();
        e.setObjectId(getObjectId());
        e.setId(getItemId());
        return e;
    }
}
