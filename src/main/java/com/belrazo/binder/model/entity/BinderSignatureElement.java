/*
 * Extends a page element with signing data: the signee read from the element_signature_signee
 * property, and a locally signed flag that only this object holds.
 */
package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

public class BinderSignatureElement extends BinderPageElement {
    private BinderSignee signee;
    /**
     * Flag whether this signature element has been signed locally.
     */
    private boolean localSigned;

    @Deprecated
    public boolean isAssignedToMe() {
        return super.getPropertyBoolValue("is_assigned_to_me");
    }

    /**
     * Caches the BinderSignee and rebuilds it only when the signee id changes; an empty id clears
     * the cache and returns null.
     */
    public BinderSignee getSignee() {
        String pid = super.getProperty("element_signature_signee");
        if (!StringUtils.isEmpty((CharSequence) pid)) {
            if (null == signee || !StringUtils.equals(signee.getId(), pid)) {
                signee = new BinderSignee();
                signee.setId(pid);
                signee.setObjectId(mObjectId);
            }
        } else {
            signee = null;
        }
        return signee;
    }

    public boolean isSigned() {
        return super.getPropertyBoolValue("is_signed");
    }

    public boolean isLocalSigned() {
        return localSigned;
    }

    /**
     * Only sets the field; nothing here sends it to the SDK or changes isSigned.
     */
    public void setLocalSigned(boolean localSigned) {
        this.localSigned = localSigned;
    }
}
