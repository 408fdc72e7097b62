package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageButton;
import com.belrazo.sdk.R;

/**
 * An image button tinted with the branding color filter. The disabled filter can be set through
 * the disableColor styled attribute. Each constructor reads that attribute after the superclass
 * constructor has run. If a nonzero color is found, getDisabledColorFilter returns a
 * LightingColorFilter that turns every pixel's RGB into that color; otherwise it uses the base
 * class's disabled filter.
 */
public class BrandingImageButton extends BrandableImageButton {

    private LightingColorFilter disabledColorFilter;

    public BrandingImageButton(Context context) {
        super(context);
        // With no attribute set, disableColor can come only from defaults, not from layout
        // attributes.
        loadStyleAttributes(context, null, 0);
    }

    public BrandingImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadStyleAttributes(context, attrs, 0);
    }

    public BrandingImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadStyleAttributes(context, attrs, defStyleAttr);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getBrandingColorFilter();
    }

    @Override
    protected ColorFilter getDisabledColorFilter() {
        if (disabledColorFilter == null) {
            return super.getDisabledColorFilter();
        } else {
            return disabledColorFilter;
        }
    }

    private void loadStyleAttributes(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BrandingImageButton, defStyle, 0);
        int N = a.getIndexCount();
        int disableColor = 0;
        // Loops only over the attributes that are actually present, and keeps just disableColor.
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.BrandingImageButton_disableColor) {
                disableColor = a.getColor(attr, 0);
            }
        }
        // The TypedArray must be recycled once it has been read and must not be used afterwards.
        a.recycle();

        // A color of 0 counts as unset, so an explicit transparent black also falls back to the
        // base filter.
        if (disableColor != 0) {
            // Multiplying by black sets every RGB channel to 0, and adding disableColor then gives
            // each pixel exactly that RGB. Alpha is not changed.
            disabledColorFilter = new LightingColorFilter(Color.BLACK, disableColor);
        }
    }
}
