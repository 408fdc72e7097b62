package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFlow;

public class BinderFlowVO extends EntityVO {
    public static final String KEY = "BinderFlowVO";

    public void copyFrom(BinderFlow entity) {
        setObjectId(entity.getObjectId());
        setItemId(entity.getId());
    }

    public BinderFlow toBinderFlow() {
        BinderFlow entity = new BinderFlow();
        entity.setObjectId(getObjectId());
        entity.setId(getItemId());
        return entity;
    }
}
