/*
 * Supplies BrandableBgButton's hooks with the meet color from OrgBranding. It uses a rounded
 * rectangle filled with that color, a pressed version darkened by ColorUtils.darker with factor
 * 0.15, and white text in both states.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.utils.ColorUtils;
import com.belrazo.binder.ui.branding.widget.base.BrandableBgButton;
import com.belrazo.sdk.R;

/**
 * The button with Meet color as background color and White color as its text.
 *
 */
public class MeetBgButton extends BrandableBgButton {
    public MeetBgButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MeetBgButton(Context context) {
        super(context);
    }

    public MeetBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Drawable getNormalBgDrawable() {
        // Built fresh on each call, so the fill is the meet color current at that call.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(OrgBranding.getInstance().getMeetColor());
        shape.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return shape;
    }

    @Override
    protected Drawable getPressedBgDrawalbe() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // Only the fill differs from the normal shape; the corner radius uses the same
        // brandable_button_corner dimension.
        shape.setColor(ColorUtils.darker(OrgBranding.getInstance().getMeetColor(), 0.15f));
        shape.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return shape;
    }

    @Override
    protected int getNormalFgColor() {
        return Color.WHITE;
    }

    @Override
    protected int getPressedFgColor() {
        // Normal and pressed text are both white, so pressing changes only the background.
        return Color.WHITE;
    }
}
