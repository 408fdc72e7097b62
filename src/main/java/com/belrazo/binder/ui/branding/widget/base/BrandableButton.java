/*
 * Base for buttons whose text color switches between enabled and disabled and whose compound
 * drawables are tinted to match the text. A ColorStateList built from the subclass's normal color
 * and the disabled color is set as text color at construction and reused to tint each present
 * compound drawable whenever the drawable state changes; on attach the label is replaced by its
 * branded string.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.R;

public abstract class BrandableButton extends AppCompatButton {

    /**
     * Built on first use and then kept for the life of the view, so later changes to the normal or
     * disabled color are not picked up.
     */
    private ColorStateList textColorStates;

    public BrandableButton(Context context) {
        super(context);

        applyTextColor();
    }

    public BrandableButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyTextColor();
    }

    public BrandableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyTextColor();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!TextUtils.isEmpty(getText())) {
            setText(OrgBranding.getInstance().getBrandingString(getText().toString()));
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Indexes 0 to 3 are the left, top, right and bottom drawables; empty slots are skipped.
        Drawable[] drawables = super.getCompoundDrawables();
        if (drawables == null) {
            return;
        }
        if (drawables != null && drawables.length > 0 && drawables[0] != null) {
            AndroidUtils.tint(drawables[0], getTextColorStates());
        }
        if (drawables != null && drawables.length > 1 && drawables[1] != null) {
            AndroidUtils.tint(drawables[1], getTextColorStates());
        }
        if (drawables != null && drawables.length > 2 && drawables[2] != null) {
            AndroidUtils.tint(drawables[2], getTextColorStates());
        }
        if (drawables != null && drawables.length > 3 && drawables[3] != null) {
            AndroidUtils.tint(drawables[3], getTextColorStates());
        }
    }

    protected abstract ColorFilter getNormalColorFilter();

    protected abstract int getNormalTextColor();

    protected int getDisabledTextColor() {
        return ContextCompat.getColor(getContext(), R.color.mxCommon5);
    }

    private void applyTextColor() {
        super.setTextColor(getTextColorStates());
    }

    private ColorStateList getTextColorStates() {
        if (textColorStates == null) {
            int[] colors = {getNormalTextColor(), getDisabledTextColor()};
            // ColorStateList takes the first matching state set: an enabled view matches
            // {state_enabled} and gets the normal color, and anything else falls through to the
            // empty set, which matches every state, and gets the disabled color.
            int[][] states = {
                    new int[]{android.R.attr.state_enabled},
                    new int[]{}
            };
            textColorStates = new ColorStateList(states, colors);
        }
        return textColorStates;
    }
}
