package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFolder;

public class BinderFolderVO extends EntityVO {
    public static final String KEY = "BinderFolderVO";

    public void copyFrom(BinderFolder entity) {
        setObjectId(entity.getObjectId());
        setItemId(entity.getId());
    }

    public BinderFolder toBinderFolder() {
        BinderFolder entity = new BinderFolder();
        entity.setObjectId(getObjectId());
        entity.setId(getItemId());
        return entity;
    }
}
