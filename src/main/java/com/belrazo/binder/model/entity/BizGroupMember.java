/*
 * Reads a business-group member's sequence, pending status (status code 30) and order number from
 * the property store, and keeps a local checked flag that is never written back.
 */
package com.belrazo.binder.model.entity;

public class BizGroupMember extends UserObject {

    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }

    public boolean isPending() {
        return super.getPropertyIntValue("status") == 30;
    }

    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public float getOrderNumber() {
        // Falls back to Float.MAX_VALUE when unset, so an unset order is larger than any stored
        // number.
        return super.getPropertyFloatValue("order_number", Float.MAX_VALUE);
    }
}
