/*
 * Fills in the four hooks of BrandableBgButton with fixed colors. It uses a rounded rectangle in
 * mxCommon8, the same shape darkened by ColorUtils.darker with factor 0.15 when pressed, black
 * text normally and white text when pressed.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.utils.ColorUtils;
import com.belrazo.binder.ui.branding.widget.base.BrandableBgButton;
import com.belrazo.sdk.R;

/**
 * The Button with mxCommon8 color as background color and B/W color as its text.
 *
 */

public class Common8BgButton extends BrandableBgButton {
    public Common8BgButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Common8BgButton(Context context) {
        super(context);
    }

    public Common8BgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Drawable getNormalBgDrawable() {
        // Each call builds a new shape, and its corners use the brandable_button_corner dimension
        // shared with the pressed shape.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // mxCommon8 is read from resources on each call and is not cached.
        shape.setColor(ApplicationDelegate.getColor(R.color.mxCommon8));
        shape.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return shape;
    }

    @Override
    protected Drawable getPressedBgDrawalbe() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // The shape and corner radius match the normal drawable, so only the fill differs between
        // the two states.
        shape.setColor(ColorUtils.darker(ApplicationDelegate.getColor(R.color.mxCommon8), 0.15f));
        shape.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return shape;
    }

    @Override
    protected int getNormalFgColor() {
        return Color.BLACK;
    }

    @Override
    protected int getPressedFgColor() {
        return Color.WHITE;
    }
}
