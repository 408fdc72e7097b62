/*
 * A radio button whose text color, compound-drawable tint and label follow the organization
 * branding. Attaching to a window and every setChecked call both reapply the text color and
 * drawable filters, so the look tracks the checked state. Attach also replaces a non-empty label
 * with its branded string from OrgBranding.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.sdk.R;

public class BrandingRadioButton extends AppCompatRadioButton {
    /**
     * Built on first use and then reused, so the branding color is read once per view and later
     * branding changes do not reach an existing list.
     */
    private ColorStateList textColorList;

    public BrandingRadioButton(Context context) {
        super(context);
    }

    public BrandingRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public BrandingRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyTextColor();
        applyCompoundDrawableFilters();
        // Empty text is left alone; otherwise the current text goes through getBrandingString on
        // every attach.
        if (!TextUtils.isEmpty(getText())) {
            setText(OrgBranding.getInstance().getBrandingString(getText().toString()));
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        // Reapplying after super keeps the drawable filters in step with the new checked state.
        applyTextColor();
        applyCompoundDrawableFilters();
    }

    private void applyTextColor() {
        if (textColorList == null) {
            int[] colors = {ApplicationDelegate.getColor(R.color.clr_slide_text),
                    OrgBranding.getInstance().getBrandingColor()};

            // Pairs by position with colors: unchecked gets clr_slide_text and checked gets the
            // branding color.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked}, // unchecked
                    new int[]{android.R.attr.state_checked}, // checked
            };
            textColorList = new ColorStateList(states, colors);
        }

        super.setTextColor(textColorList);
    }

    private void applyCompoundDrawableFilters() {
        // The array holds the left, top, right and bottom drawables; empty slots are null and are
        // skipped below.
        Drawable[] drawables = super.getCompoundDrawables();
        if (drawables == null) return;
        // All four slots get the same choice: the branding filter when checked, the disabled
        // filter when not.
        ColorFilter dimFilter = OrgBranding.getInstance().getBrandingColorFilter();
        ColorFilter disableFilter = OrgBranding.getInstance().getDisabledColorFilter();
        if (drawables != null && drawables.length > 0 && drawables[0] != null) {
            drawables[0].setColorFilter(super.isChecked() ? dimFilter : disableFilter);
        }
        if (drawables != null && drawables.length > 1 && drawables[1] != null) {
            drawables[1].setColorFilter(super.isChecked() ? dimFilter : disableFilter);
        }
        if (drawables != null && drawables.length > 2 && drawables[2] != null) {
            drawables[2].setColorFilter(super.isChecked() ? dimFilter : disableFilter);
        }
        if (drawables != null && drawables.length > 3 && drawables[3] != null) {
            drawables[3].setColorFilter(super.isChecked() ? dimFilter : disableFilter);
        }
    }
}
