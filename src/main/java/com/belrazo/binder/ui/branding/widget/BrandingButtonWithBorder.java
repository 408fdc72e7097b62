/*
 * Gives a BrandingButton an outlined look that depends on its state. Each time the drawable state
 * changes, the background is replaced by a new StateListDrawable made of three rounded rectangles,
 * each with a 1dp border. When pressed, the button has a filled background with a branding-colored
 * border. When disabled, both fill and border use one background color. Otherwise the fill is
 * transparent and the border uses the branding color.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

public class BrandingButtonWithBorder extends BrandingButton {

    public BrandingButtonWithBorder(Context context) {
        super(context);
    }

    public BrandingButtonWithBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingButtonWithBorder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // setBackground exists only from API 16; older devices use setBackgroundDrawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // A new drawable is built on every state change, so the current branding color is read
            // again each time.
            setBackground(createStateDrawable());
        } else {
            setBackgroundDrawable(createStateDrawable());
        }
    }

    private GradientDrawable createBorderedDrawable(int bgColor, int stokeColor) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(getResources().getDimension(R.dimen.mx_button_corner));
        gradientDrawable.setColor(bgColor);
        // The border width is 1dp, converted to pixels for the current screen density.
        gradientDrawable.setStroke(UIDevice.dip2px(getContext(), 1.0f), stokeColor);
        return gradientDrawable;
    }

    private StateListDrawable createStateDrawable() {
        // A StateListDrawable uses the first entry that matches. The pressed entry therefore wins
        // over the disabled one, and the empty state set must come last, because an empty set
        // matches every state.
        StateListDrawable stateDrawable = new StateListDrawable();

        // pressed state
        stateDrawable.addState(new int[]{ android.R.attr.state_pressed },
                createBorderedDrawable(ContextCompat.getColor(getContext(), R.color.mxCommon6), OrgBranding.getInstance().getBrandingColor()));
        // disabled state
        stateDrawable.addState(new int[]{-android.R.attr.state_enabled},
                createBorderedDrawable(ContextCompat.getColor(getContext(), R.color.mxBg1), ContextCompat.getColor(getContext(), R.color.mxBg1)));
        // enabled, but not pressed state
        stateDrawable.addState(new int[]{}, createBorderedDrawable(Color.TRANSPARENT, OrgBranding.getInstance().getBrandingColor()));
        return stateDrawable;
    }
}
