/*
 * Slides a CoordinatorLayout sideways by a fraction of its own width: setXFraction stores the
 * fraction and sets translationX to width times fraction. While the width is still 0 before
 * layout, it registers one pre-draw listener that removes itself and reapplies the newest stored
 * fraction.
 */
package com.evrizo.mobile.android.ui.slidinglayouts;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

/**
 * {@link CoordinatorLayout} whose horizontal translation can be set as a fraction of its width
 * through {@link SlidingCoordinatorLayout#setXFraction(float)}.
 */
public class SlidingCoordinatorLayout extends CoordinatorLayout {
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

    public SlidingCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingCoordinatorLayout(Context context, AttributeSet attrs, int defStyle) {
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
                        setXFraction(SlidingCoordinatorLayout.this.xFraction);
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
