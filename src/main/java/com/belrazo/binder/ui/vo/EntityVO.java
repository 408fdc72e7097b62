package com.belrazo.binder.ui.vo;

import org.apache.commons.c.a.b_2;
import org.apache.commons.c.a.d;

public class EntityVO {

    private String objectId;

    private String itemId;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        EntityVO that = (EntityVO) o;

        // Equality and hashCode both use objectId and itemId, so any new field must be added to
        // both to keep them consistent.
        return new b_2().d(objectId, that.objectId).d(itemId, that.itemId).b();
    }

    @Override
    public int hashCode() {
        return new d(17, 37).a(objectId).a(itemId).a();
    }
}
