/*
 * Resources subclass built over the same assets, display metrics and configuration as the
 * resources it wraps. Its string and text lookups pass their results through
 * OrgBranding.getBrandingString, while getOrigString returns the unbranded text.
 */
package com.belrazo.binder.ui.base;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belrazo.binder.ui.branding.OrgBranding;

public class MXResources extends Resources {


    public MXResources(Resources resources) {
        super(resources.getAssets(),resources.getDisplayMetrics(), resources.getConfiguration());
    }

    /**
     * Reads through super.getText, bypassing the branding override below, and returns plain String
     * text.
     */
    public String getOrigString(int id) throws NotFoundException {
        CharSequence charSequence = super.getText(id);
        if(charSequence == null) {
            throw new NotFoundException("String resource ID #0x" + Integer.toHexString(id));
        }
        return charSequence.toString();
    }

    @NonNull
    @Override
    public String getString(int id) throws NotFoundException {
        return OrgBranding.getInstance().getBrandingString(super.getString(id));
    }

    @NonNull
    @Override
    public String getString(int id, Object... formatArgs) throws NotFoundException {
        return OrgBranding.getInstance().getBrandingString(super.getString(id, formatArgs));
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {

        CharSequence charSequence = super.getText(id);

        // Null or empty text is returned as is. Otherwise the branded String replaces the
        // CharSequence, so any styling spans from the resource are lost.
        if(TextUtils.isEmpty(charSequence)) {
            return charSequence;
        }

        return OrgBranding.getInstance().getBrandingString(charSequence.toString());
    }

    @Override
    public CharSequence getText(int id, CharSequence def) {

        // When the ID is missing, def comes back from super and is branded too if it is not empty.
        CharSequence charSequence = super.getText(id, def);

        if(TextUtils.isEmpty(charSequence)) {
            return charSequence;
        }

        return OrgBranding.getInstance().getBrandingString(charSequence.toString());
    }
}
