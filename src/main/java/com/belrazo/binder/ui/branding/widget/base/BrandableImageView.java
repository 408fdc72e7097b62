/*
 * Image view that, on every drawable state change, filters its image with the subclass's normal
 * color filter while enabled or with the branding disabled filter otherwise.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.graphics.ColorFilter;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;

public abstract class BrandableImageView extends AppCompatImageView {

    public BrandableImageView(Context context) {
        super(context);

    }

    public BrandableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public BrandableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        refresh();
    }

    /**
     * Protected so subclasses can reapply the filter without waiting for a state change; the
     * disabled filter here cannot be overridden.
     */
    protected void refresh() {
        if (isEnabled()) {
            setColorFilter(getNormalColorFilter());
        } else {
            setColorFilter(OrgBranding.getInstance().getDisabledColorFilter());
        }
    }

    protected abstract ColorFilter getNormalColorFilter();
}
