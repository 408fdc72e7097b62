package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderTodo;

public class BinderTodoVO extends EntityVO {
    public static final String KEY = "BinderTodoVO";

    public void copyFrom(BinderTodo entity) {
        setObjectId(entity.getObjectId());
        setItemId(entity.getId());
    }

    public BinderTodo toBinderTodo() {
        BinderTodo entity = new BinderTodo();
        entity.setObjectId(getObjectId());
        entity.setId(getItemId());
        return entity;
    }
}
