package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BizGroupUnit;

public class BizGroupUnitVO extends EntityVO {
    public static final String KEY = "BizGroupUnitVO";

    public void copyFrom(BizGroupUnit entity) {
        setObjectId(entity.getObjectId());
        setItemId(entity.getId());
    }

    public BizGroupUnit toBizGroupUnit() {
        BizGroupUnit entity = new BizGroupUnit();
        entity.setObjectId(getObjectId());
        entity.setId(getItemId());
        return entity;
    }
}
