package com.evrizo.mobile.android.ui.slidinglayouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/**
 * {@link LinearLayout} whose horizontal translation can be set as a fraction of its width
 * through {@link SlidingLinearLayout#setXFraction(float)}.
 */
public class SlidingLinearLayout extends LinearLayout {
    /**
     * Last fraction requested. It is read again when the deferred listener fires, so the newest
     * value applies.
     */
    private float xFraction = 0;
    private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public SlidingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setXFraction(float xFraction) {
        this.xFraction = xFraction;

        // The width stays 0 until layout, which would make any translation 0. Only one listener is
        // pending at a time.
        if (getWidth() == 0) {
            // Width not known yet; apply the latest fraction before the next draw.
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself so it runs once, then reapplies the latest
                        // stored fraction.
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                        preDrawListener = null;
                        setXFraction(SlidingLinearLayout.this.xFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        } else {
            // Example: with width 200 and fraction -1, translationX is -200, one full width to the
            // left.
            setTranslationX(getWidth() * xFraction);
        }
    }
}
