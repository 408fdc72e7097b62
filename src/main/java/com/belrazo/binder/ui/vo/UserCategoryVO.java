package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserCategory;

public class UserCategoryVO extends EntityVO {
    public static final String KEY = "UserCategoryVO";

    public void copyFrom(UserCategory entity) {
        setObjectId(entity.getObjectId());
        setItemId(entity.getId());
    }

    public UserCategory toUserCategory() {
        UserCategory entity = new UserCategory();
        entity.setObjectId(getObjectId());
        entity.setId(getItemId());
        return entity;
    }
}
