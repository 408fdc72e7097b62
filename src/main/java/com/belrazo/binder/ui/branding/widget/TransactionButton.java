/*
 * Button whose look comes from a style string: empty or "normal" gives a white background with a
 * thin border, "branding" takes colors from organization branding, and any other value is parsed
 * as a color. applyStyle turns the string into bgColor and fgColor, and refresh turns those into a
 * pressed selector, a disabled background and text colors; setUIStyle runs both in that order.
 * Refresh also runs on attach and after each setEnabled.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.utils.ColorUtils;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

public class TransactionButton extends AppCompatButton {

    /**
     * Writing this field directly does not recompute colors; setUIStyle does. It already holds
     * "normal" when the constructors call applyStyle, because field initializers run before the
     * constructor body.
     */
    public String mUIStyle = "normal";
    /**
     * Resolved from mUIStyle; only applyStyle writes these two colors.
     */
    private int bgColor;
    private int fgColor;

    public TransactionButton(Context context) {
        super(context);
        applyStyle();
    }

    public TransactionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public TransactionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refresh();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        refresh();
    }

    private void applyStyle() {
        if (mUIStyle == null || mUIStyle.length() == 0) {
            bgColor = ApplicationDelegate.getColor(R.color.white);
            fgColor = ApplicationDelegate.getColor(R.color.mxCommon3);
        } else if (TextUtils.equals(mUIStyle, "branding")) {
            bgColor = OrgBranding.getInstance().getBrandingColor();
            fgColor = OrgBranding.getInstance().getBrandingForegroundColor();
        } else if (TextUtils.equals(mUIStyle, "normal")) {
            bgColor = ApplicationDelegate.getColor(R.color.white);
            fgColor = ApplicationDelegate.getColor(R.color.mxCommon3);
        } else {
            // Any other style is taken as a color string; fall back to normal if it can't be parsed
            try {
                // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and some color names: "#ff0000"
                // gives a red background with white text, while "xyz" throws and lands in the
                // catch.
                bgColor = Color.parseColor(mUIStyle);
                fgColor = ApplicationDelegate.getColor(R.color.white);
            } catch (IllegalArgumentException e) {
                bgColor = ApplicationDelegate.getColor(R.color.white);
                fgColor = ApplicationDelegate.getColor(R.color.mxCommon3);
            }
        }
    }

    protected Drawable getNormalBgDrawable() {
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setShape(GradientDrawable.RECTANGLE);
        // The border depends on the style string itself, so an unparseable color string gets
        // normal colors without the border.
        if (TextUtils.isEmpty(mUIStyle) || TextUtils.equals(mUIStyle, "normal"))
            normalDrawable.setStroke(UIDevice.dip2px(getContext(), 1), ContextCompat.getColor(getContext(), R.color.mxCommon6));
        normalDrawable.setColor(bgColor);
        normalDrawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return normalDrawable;
    }

    protected Drawable getPressedBgDrawalbe() {
        GradientDrawable brandingDrawalbe = new GradientDrawable();
        brandingDrawalbe.setShape(GradientDrawable.RECTANGLE);
        // Pressed shade is bgColor passed through ColorUtils.darker with a factor of 0.15.
        brandingDrawalbe.setColor(ColorUtils.darker(bgColor, 0.15f));
        brandingDrawalbe.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return brandingDrawalbe;
    }

    protected int getNormalFgColor() {
        return fgColor;
    }

    protected int getPressedFgColor() {
        return fgColor;
    }

    protected Drawable getDisabledBgDrawable() {
        // The disabled look ignores the style: a gray fill with the same 1dp border for every
        // style.
        GradientDrawable disablediabledBgDrawable = new GradientDrawable();
        disablediabledBgDrawable.setShape(GradientDrawable.RECTANGLE);
        disablediabledBgDrawable.setStroke(UIDevice.dip2px(getContext(), 1), ContextCompat.getColor(getContext(), R.color.mxCommon6));
        disablediabledBgDrawable.setColor(ContextCompat.getColor(getContext(), R.color.mxCommon7));
        disablediabledBgDrawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return disablediabledBgDrawable;
    }

    public void setUIStyle(String uiStyle) {
        this.mUIStyle = uiStyle;
        // Colors must be recomputed first, since refresh reads them through the drawable and color
        // getters.
        applyStyle();
        refresh();
    }

    protected void refresh() {
        if (!TextUtils.isEmpty(getText())) {
            // The current label is replaced by its branded form on every refresh, so the lookup
            // can receive text that was branded before.
            setText(OrgBranding.getInstance().getBrandingString(getText().toString()));
        }
        // setBackground exists only from API 16 (Jelly Bean), so older devices get the same
        // drawables through setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            if (isEnabled())
                setBackgroundDrawable(AndroidUtils.selectorBackgroundDrawable(getNormalBgDrawable(), getPressedBgDrawalbe()));
            else
                setBackgroundDrawable(getDisabledBgDrawable());
        else {
            if (isEnabled())
                setBackground(AndroidUtils.selectorBackgroundDrawable(getNormalBgDrawable(), getPressedBgDrawalbe()));
            else
                setBackground(getDisabledBgDrawable());
        }
        // Disabled text uses one gray for both selector states, so pressing a disabled button
        // leaves its text color unchanged.
        if (isEnabled())
            setTextColor(AndroidUtils.selectorText(getContext(), getNormalFgColor(), getPressedFgColor()));
        else
            setTextColor(AndroidUtils.selectorText(getContext(), ApplicationDelegate.getColor(R.color.mxCommon4), ApplicationDelegate.getColor(R.color.mxCommon4)));
    }
}
