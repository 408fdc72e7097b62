package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.EntityBase;

/**
 * A name and value tag of the signed-in user.
 */
public class MxTag extends EntityBase {

    public String getKey() {
        return super.getProperty("name");
    }

    public String getValue() {
        return super.getProperty("string_value");
    }
}
