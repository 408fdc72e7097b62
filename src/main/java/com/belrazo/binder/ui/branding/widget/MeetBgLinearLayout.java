/*
 * A linear layout whose background is tinted with the meet color from OrgBranding through
 * AndroidUtils.tint.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;

/**
 * This linearLayout will use the main meet color as its background.
 */
public class MeetBgLinearLayout extends LinearLayout {
    public MeetBgLinearLayout(Context context) {
        super(context);
    }

    public MeetBgLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetBgLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs on every drawable state change and reapplies the current meet color. The state
        // itself does not change the tint, since enabled, pressed and disabled all get the same
        // color.
        AndroidUtils.tint(this.getBackground(), OrgBranding.getInstance().getMeetColor());
    }
}
