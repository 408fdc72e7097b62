/*
 * Image button that recolors its image with a color filter: on every drawable state change it
 * applies the subclass's normal filter while enabled and the disabled filter otherwise.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.graphics.ColorFilter;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;

public abstract class BrandableImageButton extends AppCompatImageButton {

    public BrandableImageButton(Context context) {
        super(context);

    }

    public BrandableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public BrandableImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isEnabled()) {
            setColorFilter(getNormalColorFilter());
        } else {
            setColorFilter(getDisabledColorFilter());
        }
    }

    protected abstract ColorFilter getNormalColorFilter();

    /**
     * Overridable default that reads the branding singleton on each state change rather than
     * caching the filter.
     */
    protected ColorFilter getDisabledColorFilter() {
        return OrgBranding.getInstance().getDisabledColorFilter();
    }
}
