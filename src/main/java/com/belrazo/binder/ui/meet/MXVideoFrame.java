/*
 * Frame layout that reports a tap on itself to one optional listener. Every constructor installs
 * the click handler, which reads the listener field at click time, so setOnEventListener can be
 * called later. disableClickListener removes the handler, and nothing in this class installs it
 * again.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MXVideoFrame extends FrameLayout {
    /**
     * Package-private and may be null; a tap with no listener is ignored.
     */
    OnVideoFrameEventsListener eventListener;

    public MXVideoFrame(Context context) {
        super(context);
        setupClickListener();
    }

    public MXVideoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListener();
    }

    public MXVideoFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupClickListener();
    }

    public void disableClickListener() {
        // After this, calling setOnEventListener does not bring tap reporting back.
        setOnClickListener(null);
    }

    public void setFloatMode(boolean floatMode) {
    }

    public void setOnEventListener(OnVideoFrameEventsListener eventListener) {
        this.eventListener = eventListener;
    }

    private void setupClickListener() {
        final MXVideoFrame frame = this;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (frame.eventListener != null) {
                    // The clicked view is this frame, since the handler is set on itself, so the
                    // cast always succeeds.
                    frame.eventListener.onSingleTapped((MXVideoFrame) view);
                }
            }
        });
    }

    public interface OnVideoFrameEventsListener {

        void onSingleTapped(MXVideoFrame mxVideoFrame);
    }
}
