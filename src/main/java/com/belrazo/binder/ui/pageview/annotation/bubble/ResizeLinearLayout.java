/*
 * A LinearLayout that passes each size change to one optional listener, so a screen can react when
 * its available area changes.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeLinearLayout extends LinearLayout {
    /**
     * Only one listener is held: a later setOnResizeListener call replaces it, and null stops
     * notifications.
     */
    private OnResizeListener listener;

    public ResizeLinearLayout(Context context) {
        super(context);
    }

    public ResizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnResizeListener(OnResizeListener l) {
        listener = l;
    }

    public interface OnResizeListener {
        void OnResize(int w, int h, int oldw, int oldh);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The listener runs after the superclass handler and receives the new width and height
        // first, then the old ones.
        if (listener != null) {
            listener.OnResize(w, h, oldw, oldh);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
