/*
 * Holds an object id and item id pair whose equality and hash code are both built from the two
 * fields, so instances work as map keys or set members.
 */
package com.belrazo.binder.ui.vo;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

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

        // EqualsBuilder compares the strings null-safely, so two instances with both ids null are
        // equal.
        return new EqualsBuilder().append(objectId, that.objectId).append(itemId, that.itemId).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping the two consistent; 17 and 37
        // are the builder's seed and multiplier.
        return new HashCodeBuilder(17, 37).append(objectId).append(itemId).toHashCode();
    }
}
