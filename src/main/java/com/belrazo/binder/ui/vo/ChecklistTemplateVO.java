package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.ChecklistTemplate;

public class ChecklistTemplateVO extends EntityVO {
    public static final String KEY = "ChecklistTemplateVO";

    public void copyFrom(ChecklistTemplate entity) {
        setObjectId(entity.getObjectId());
        setItemId(entity.getId());
    }

    public ChecklistTemplate toChecklistTemplate() {
        ChecklistTemplate entity = new ChecklistTemplate();
        entity.setObjectId(getObjectId());
        entity.setId(getItemId());
        return entity;
    }
}
