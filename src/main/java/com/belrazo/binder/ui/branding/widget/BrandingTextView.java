/*
 * Supplies BrandableTextView with a normal text color and a color filter taken from OrgBranding,
 * while an explicitly set text color takes priority.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.base.BrandableTextView;

/**
 * The brandable TextView in general cases
 *
 */
public class BrandingTextView extends BrandableTextView {

    /**
     * Set by setTextColor(int) and never cleared; until that call, the branding color is reported
     * as the normal color.
     */
    private boolean textColorSet;
    private int textColor;

    public BrandingTextView(Context context) {
        super(context);
    }

    public BrandingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getNormalTextColor() {
        if (textColorSet) {
            return textColor;
        }
        return OrgBranding.getInstance().getBrandingColor();
    }

    @Override
    public void setTextColor(@ColorInt int textColor) {
        super.setTextColor(textColor);
        textColorSet = true;
        this.textColor = textColor;
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return OrgBranding.getInstance().getBrandingColorFilter();
    }
}
