/*
 * A relative layout that tints its background with the meet color while enabled and with the
 * OrgBranding disabled color otherwise.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;

/**
 * This relativeLayout as the meet background with different disabled color.
 *
 */

public class MeetBgRelativeLayout extends RelativeLayout {
    public MeetBgRelativeLayout(Context context) {
        super(context);
    }

    public MeetBgRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetBgRelativeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Checked in drawableStateChanged, so setEnabled triggers the change between the two
        // tints. Pressed or selected states do not affect it.
        if (super.isEnabled()) {
            AndroidUtils.tint(this.getBackground(), OrgBranding.getInstance().getMeetColor());
        } else {
            AndroidUtils.tint(this.getBackground(), OrgBranding.getInstance().getDisabledColor());
        }
    }
}
