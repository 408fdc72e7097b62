/*
 * Supplies BrandableBgButton with backgrounds and text colors taken from the organization
 * branding. The normal background is a rounded rectangle in the branding color. The pressed
 * background is the same shape with the color darkened by 15 percent. Both states use the branding
 * foreground color for text. Each call builds a new drawable and reads the branding singleton
 * again.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.utils.ColorUtils;
import com.belrazo.binder.ui.branding.widget.base.BrandableBgButton;
import com.belrazo.sdk.R;

public class BrandingBgButton extends BrandableBgButton {

    public BrandingBgButton(Context context) {
        super(context);
    }

    public BrandingBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingBgButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Drawable getNormalBgDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(OrgBranding.getInstance().getBrandingColor());
        // The corner radius comes from a dimension resource, so the normal and pressed shapes stay
        // the same size.
        gradientDrawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));

        return gradientDrawable;
    }

    @Override
    protected Drawable getPressedBgDrawalbe() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // darker multiplies each RGB channel by 0.85 and keeps alpha; for example, red 200 becomes
        // 170.
        gradientDrawable.setColor(ColorUtils.darker(OrgBranding.getInstance().getBrandingColor(), 0.15f));
        gradientDrawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return gradientDrawable;
    }

    @Override
    protected int getNormalFgColor() {
        return OrgBranding.getInstance().getBrandingForegroundColor();
    }

    @Override
    protected int getPressedFgColor() {
        // Returns the same color as getNormalFgColor, so the text color does not change on press.
        return OrgBranding.getInstance().getBrandingForegroundColor();
    }
}
