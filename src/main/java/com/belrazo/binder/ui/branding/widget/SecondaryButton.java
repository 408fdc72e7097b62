/*
 * Gray button with fixed colors that ignore organization branding: it only supplies light and dark
 * gray rounded backgrounds and a dark gray text color to BrandableBgButton, which builds the
 * pressed-state selector and the disabled look.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.widget.base.BrandableBgButton;
import com.belrazo.sdk.R;

public class SecondaryButton extends BrandableBgButton {
    public SecondaryButton(Context context) {
        super(context);
    }

    public SecondaryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SecondaryButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Drawable getNormalBgDrawable() {
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setShape(GradientDrawable.RECTANGLE);
        normalDrawable.setColor(0xffcccccc);
        // Corner radius comes from the same dimension resource the other buttons in this package
        // use.
        normalDrawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return normalDrawable;
    }

    @Override
    protected Drawable getPressedBgDrawalbe() {
        GradientDrawable brandingDrawalbe = new GradientDrawable();
        brandingDrawalbe.setShape(GradientDrawable.RECTANGLE);
        brandingDrawalbe.setColor(0xff999999);
        brandingDrawalbe.setCornerRadius(3.0f);
        return brandingDrawalbe;
    }

    @Override
    protected int getNormalFgColor() {
        // Normal and pressed text colors are equal, so only the background changes while pressed.
        return 0xff333333;
    }

    @Override
    protected int getPressedFgColor() {
        return 0xff333333;
    }
}
