/*
 * A tab label that shows its branded string and colors its text by selected state. All the work
 * happens on attach: the text goes through getBrandingString, and a two-entry color list is built
 * once and set as the text color.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.sdk.R;

public class BrandingTabTextView extends AppCompatTextView {
    /**
     * Cached after the first attach, so the branding color is read once per view.
     */
    private ColorStateList textColorList;

    public BrandingTabTextView(Context context) {
        super(context);
    }

    public BrandingTabTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
    }

    public BrandingTabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(!TextUtils.isEmpty(getText()))
            setText(OrgBranding.getInstance().getBrandingString(getText().toString()));
        if (textColorList == null) {
            int[] colors = {ApplicationDelegate.getColor(R.color.clr_slide_text),
                    OrgBranding.getInstance().getBrandingColor()};

            // Keyed on selected rather than checked, so the tab's selection drives the change from
            // clr_slide_text to the branding color.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_selected}, // unchecked
                    new int[]{android.R.attr.state_selected}, // checked
            };
            textColorList = new ColorStateList(states, colors);
        }

        super.setTextColor(textColorList);
    }
}
