package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderMember;

public class BinderMemberVO extends EntityVO {
    public static final String KEY = "BinderMemberVO";

    public void copyFrom(BinderMember entity) {
        setObjectId(entity.getObjectId());
        setItemId(entity.getId());
    }

    public BinderMember toBinderMember() {
        BinderMember entity = new BinderMember();
        entity.setObjectId(getObjectId());
        entity.setId(getItemId());
        return entity;
    }
}
