package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BizGroupMember;

public class BizGroupMemberVO extends EntityVO {
    public static final String KEY = "BizGroupMemberVO";

    public void copyFrom(BizGroupMember entity) {
        setObjectId(entity.getObjectId());
        setItemId(entity.getId());
    }

    public BizGroupMember toBizGroupMember() {
        BizGroupMember entity = new BizGroupMember();
        entity.setObjectId(getObjectId());
        entity.setId(getItemId());
        return entity;
    }
}
