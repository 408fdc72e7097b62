/*
 * An avatar variant whose presence indicator keeps its wrap-content size and only gets new
 * margins. It places the indicator's center on the avatar's edge at the 45° point toward the
 * bottom-right, as the base class does. The difference is that it measures the indicator by its
 * drawable's intrinsic width and applies the params back to the view.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class MXRosterAvatarView extends MXAvatarImageView {

    public MXRosterAvatarView(Context context) {
        super(context);
    }

    public MXRosterAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set online type
     */
    @Override
    protected void setOnlineType() {
        int w = super.getMeasuredWidth();
        int h = super.getMeasuredHeight();
        w = Math.min(w, h);

        if (mIndicatorView != null) {
            int radius = w / 2;
            LayoutParams layoutParams = (LayoutParams) mIndicatorView.getLayoutParams();
            int halfIndicatorWidth;
            Drawable drawable = mIndicatorView.getDrawable();
            if (drawable != null) {
                // Using the intrinsic width avoids relying on a measure that may not have happened
                // yet. For example, a 24px drawable on a 60px avatar gives 30 - 21 - 12 = -3,
                // which pushes it slightly past the edge.
                halfIndicatorWidth = drawable.getIntrinsicWidth() / 2;
            } else {
                // Falls back to the measured width when no drawable is set.
                halfIndicatorWidth = mIndicatorView.getMeasuredWidth() / 2;
            }
            //center the indicator on the avatar's edge at 45 degrees toward the bottom-right corner
            int right = radius - (int) (radius * Math.cos(Math.PI / 4)) - halfIndicatorWidth;
            int bottom = radius - (int) (radius * Math.sin(Math.PI / 4)) - halfIndicatorWidth;
            layoutParams.setMargins(0, 0, right, bottom);
            // setLayoutParams requests a new layout so that the changed margins get applied.
            mIndicatorView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void showPresence(boolean show) {
        if (mIndicatorView != null) {
            mIndicatorView.setVisibility(show ? VISIBLE : GONE);
        }
    }
}
