package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderPage;

public class BinderPageVO extends EntityVO {
    public static final String KEY = "BinderPageVO";

    public void copyFrom(BinderPage entity) {
        setObjectId(entity.getObjectId());
        setItemId(entity.getId());
    }

    public BinderPage toBinderPage() {
        BinderPage entity = new BinderPage();
        entity.setObjectId(getObjectId());
        entity.setId(getItemId());
        return entity;
    }
}
