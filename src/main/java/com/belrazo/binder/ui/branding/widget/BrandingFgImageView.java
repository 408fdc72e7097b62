/*
 * Colors the image with the branding foreground color filter and dims it when disabled. refresh
 * applies the filter and sets image alpha to 255 when enabled and 150 when disabled.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageView;

public class BrandingFgImageView extends BrandableImageView {

    public BrandingFgImageView(Context context) {
        super(context);
    }

    public BrandingFgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingFgImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        // Reads the branding singleton on each call, so every refresh uses the current foreground
        // filter.
        return OrgBranding.getInstance().getBrandingForegroundColorFilter();
    }

    @Override
    protected void refresh() {
        setColorFilter(getNormalColorFilter());
        if (isEnabled()) {
            setAlpha(255);
        } else {
            // 150 out of 255 leaves a disabled image at about 59 percent opacity.
            setAlpha(150);
        }
    }
}
