package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFeed;

public class BinderFeedVO extends EntityVO {
    public static final String KEY = "BinderFeedVO";

    public void copyFrom(BinderFeed entity) {
        setObjectId(entity.getObjectId());
        setItemId(entity.getId());
    }

    public BinderFeed toBinderFeed() {
        BinderFeed entity = new BinderFeed();
        entity.setObjectId(getObjectId());
        entity.setId(getItemId());
        return entity;
    }
}
