/*
 * A WebView that, on every measure pass, tells an optional listener whether the parent is now
 * offering it less height than it currently has. The callback runs before the normal WebView
 * measurement and can repeat the same value across passes.
 */
package com.belrazo.binder.ui.webclip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class MXClipWebView extends WebView {

    public interface OnKeyboardVisibilityListener {
        public void onVisibilityChange(boolean visible);
    }

    private OnKeyboardVisibilityListener listener;

    public MXClipWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MXClipWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MXClipWebView(Context context) {
        super(context);
    }

    public void setListener(OnKeyboardVisibilityListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);
        int actualheight = getHeight();

        // A strictly smaller proposed height reports true; equal or larger reports false, as does
        // the first pass, when getHeight() is still 0. Example: current 1200, proposed 700 gives
        // true.
        if (actualheight > proposedheight) {
            if (listener != null) {
                listener.onVisibilityChange(true);
            }
        } else {
            if (listener != null) {
                listener.onVisibilityChange(false);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
