/*
 * An image view for tab icons whose tint follows the selected state. It uses the branding color
 * filter when selected and the light default filter otherwise, reapplied on every drawable state
 * change.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;

public class BrandingTabIconView extends AppCompatImageView {
    public BrandingTabIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public BrandingTabIconView(Context context) {
        super(context);
    }
    public BrandingTabIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only selection counts; the enabled, pressed and activated states do not change the
        // filter.
        if (super.isSelected()) {
            super.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        } else {

            super.setColorFilter(OrgBranding.getInstance().getLightDefaultColorFilter());
        }
    }
}
