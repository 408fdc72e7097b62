/*
 * Base for buttons that draw their own backgrounds: subclasses supply normal and pressed drawables
 * and text colors, and refresh combines them into state selectors. Refresh runs on attach and
 * after every setEnabled, using the selector pair when enabled and a fixed disabled background and
 * text color otherwise; it also replaces the label with its branded string.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.R;

public abstract class BrandableBgButton extends AppCompatButton {

    public BrandableBgButton(Context context) {
        super(context);
    }

    public BrandableBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableBgButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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

    protected void refresh() {
        // Empty text is skipped so the branding lookup never runs on a blank label.
        if (!TextUtils.isEmpty(getText())) {
            setText(OrgBranding.getInstance().getBrandingString(getText().toString()));
        }
        // setBackground is available only from API 16, so below that the older call sets the same
        // drawables.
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
        // Selector text colors apply only while enabled; disabled text takes one color resolved
        // through the application context.
        if (isEnabled())
            setTextColor(AndroidUtils.selectorText(getContext(), getNormalFgColor(), getPressedFgColor()));
        else
            setTextColor(ContextCompat.getColor(ApplicationDelegate.getContext(),R.color.button_text_disabled));
    }

    /**
     * Called on every refresh; the shown subclasses build a new drawable on each call.
     */
    protected abstract Drawable getNormalBgDrawable();

    protected abstract Drawable getPressedBgDrawalbe();

    protected abstract int getNormalFgColor();

    protected abstract int getPressedFgColor();

    /**
     * Default disabled look is a flat fill with the shared corner radius and no border; subclasses
     * may override it.
     */
    protected Drawable getDisabledBgDrawable() {
        GradientDrawable brandingDrawalbe = new GradientDrawable();
        brandingDrawalbe.setShape(GradientDrawable.RECTANGLE);
        brandingDrawalbe.setColor(ContextCompat.getColor(getContext(), R.color.mxBg1));
        brandingDrawalbe.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return brandingDrawalbe;
    }
}
