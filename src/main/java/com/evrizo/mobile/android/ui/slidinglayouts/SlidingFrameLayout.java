/*
 * Slides a FrameLayout sideways by a fraction of its own width: setXFraction stores the fraction
 * and sets translationX to width times fraction. Before layout, while the width is 0, one
 * self-removing pre-draw listener reapplies the newest stored fraction.
 */
package com.evrizo.mobile.android.ui.slidinglayouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * {@link FrameLayout} whose horizontal translation can be set as a fraction of its width
 * through {@link SlidingFrameLayout#setXFraction(float)}.
 */
public class SlidingFrameLayout extends FrameLayout {
    /**
     * Read by the pending listener at draw time, so only the last value set before layout is
     * applied.
     */
    private float xFraction = 0;
    /**
     * Non-null only while a deferred apply is pending, which keeps repeated calls from stacking
     * listeners.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public SlidingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setXFraction(float xFraction) {
        this.xFraction = xFraction;

        if (getWidth() == 0) {
            // Width not known yet; apply the latest fraction before the next draw.
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The field is cleared before the reapply, so if the width is still 0 a
                        // fresh listener is registered for the next draw.
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                        preDrawListener = null;
                        setXFraction(SlidingFrameLayout.this.xFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        } else {
            // For example, a width of 400 and a fraction of 0.25 give a translationX of 100; -1
            // moves the view one full width left.
            setTranslationX(getWidth() * xFraction);
        }
    }
}
