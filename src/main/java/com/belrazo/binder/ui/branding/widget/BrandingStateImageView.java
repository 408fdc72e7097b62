/*
 * An image view that tints its image by view state, checking activated first, then enabled, then
 * disabled. Each state uses a custom filter from XML attributes or a setter, and falls back to the
 * OrgBranding filter for that state. Filters are chosen in drawableStateChanged, so a color passed
 * to a setter shows only at the next state change.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.sdk.R;

/**
 * This is the branded image view with different image tints in different state.
 */

public class BrandingStateImageView extends AppCompatImageView {
    /**
     * Null means no custom color, so the OrgBranding filter for that state is used instead.
     */
    private ColorFilter defaultColorFilter = null;
    private ColorFilter activateColorFilter = null;
    private ColorFilter disableColorFilter = null;

    public BrandingStateImageView(Context context) {
        super(context);
        loadStyleAttributes(context, null, 0);
    }

    public BrandingStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadStyleAttributes(context, attrs, 0);
    }

    public BrandingStateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadStyleAttributes(context, attrs, defStyleAttr);
    }

    /**
     * private method to load the style attributes from XML.
     */
    private void loadStyleAttributes(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        // Zero doubles as "not set": a color attribute equal to 0, which is transparent black,
        // leaves the matching filter null.
        int defaultColor = 0;
        int activateColor = 0;
        int disableColor = 0;

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BrandingStateImageView, defStyle, 0);
        int count = a.getIndexCount();
        // getIndexCount covers only attributes actually present in the XML or style, so absent
        // ones keep their zero default.
        for (int i = 0; i < count; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.BrandingStateImageView_defaultColor) {
                defaultColor = a.getColor(attr, 0);
            } else if (attr == R.styleable.BrandingStateImageView_activateColor) {
                activateColor = a.getColor(attr, 0);
            } else if (attr == R.styleable.BrandingStateImageView_disableColor) {
                disableColor = a.getColor(attr, 0);
            }
        }
        // The TypedArray must be recycled once it has been read.
        a.recycle();
        if (defaultColor != 0)
            defaultColorFilter = new LightingColorFilter(0xFF000000, defaultColor);
        if (activateColor != 0)
            activateColorFilter = new LightingColorFilter(0xFF000000, activateColor);
        if (disableColor != 0)
            disableColorFilter = new LightingColorFilter(0xFF000000, disableColor);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Activated takes precedence over enabled, so a view that is activated but disabled still
        // gets the activate filter.
        if (super.isActivated()) {
            super.setColorFilter(activateColorFilter == null ? OrgBranding.getInstance().getBrandingColorFilter() : activateColorFilter);
        } else {
            if (super.isEnabled()) {
                super.setColorFilter(defaultColorFilter == null ? OrgBranding.getInstance().getDefaultColorFilter() : defaultColorFilter);
            } else {
                super.setColorFilter(disableColorFilter == null ? OrgBranding.getInstance().getDisabledColorFilter() : disableColorFilter);
            }
        }
    }

    /**
     * API to set the default color.
     */
    public void setDefaultColor(@ColorInt int defaultColor) {
        // Unlike the XML path, 0 is not treated as unset here; it yields a filter that paints the
        // image black.
        defaultColorFilter = new LightingColorFilter(0xFF000000, defaultColor);
    }

    /**
     * API to set the activated default color.
     */
    public void setActivateDefaultColor(@ColorInt int activateColor) {
        activateColorFilter = new LightingColorFilter(0xFF000000, activateColor);
    }

    /**
     * API to set the disabled default color.
     */
    public void setDisableDefaultColor(@ColorInt int disableColor) {
        disableColorFilter = new LightingColorFilter(0xFF000000, disableColor);
    }
}
