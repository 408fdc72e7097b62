/*
 * Draws a badge when the view is attached to a window: the text is set to white and the existing
 * background is filled with the organization branding color. The background from the layout or
 * style must be a GradientDrawable, or the cast throws a ClassCastException.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;

/**
 * Just to override onAttachedToWindow method.
 */

public class BrandingBadgeTextView extends AppCompatTextView {

    public BrandingBadgeTextView(Context context) {
        super(context);
    }

    public BrandingBadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingBadgeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setTextColor(Color.WHITE);
        GradientDrawable drawable = (GradientDrawable) getBackground();
        // Reads the branding color on each attach, so a view that is attached again picks up the
        // current color.
        drawable.setColor(OrgBranding.getInstance().getBrandingColor());
    }
}
