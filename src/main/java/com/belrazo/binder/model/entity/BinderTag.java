package com.belrazo.binder.model.entity;

/**
 * A name and value tag of a binder.
 */
public class BinderTag extends EntityBase {

    public String getName() {
        return super.getProperty("name");
    }

    public String getValue() {
        return super.getProperty("string_value");
    }
}
