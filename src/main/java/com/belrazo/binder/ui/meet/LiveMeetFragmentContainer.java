/*
 * Feeds every touch event to a gesture detector before normal dispatch, so a confirmed single tap
 * reaches the listener even when a child view handles the touch. The detector's result is ignored
 * and dispatch goes on unchanged.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.app.ApplicationDelegate;

/**
 * Frame layout that reports single taps to an onMotionEventListener.
 */
public class LiveMeetFragmentContainer extends FrameLayout {
    private final static String TAG = LiveMeetFragmentContainer.class.getSimpleName();

    public LiveMeetFragmentContainer(Context context) {
        super(context);
    }

    public LiveMeetFragmentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveMeetFragmentContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Built with the application context during field initialization; onSingleTapConfirmed fires
     * only when no second tap follows, so double taps are not reported, and returning false claims
     * nothing.
     */
    private GestureDetectorCompat gestureDetector = new GestureDetectorCompat(ApplicationDelegate.getContext(),
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (motionEventListener != null)
                        motionEventListener.onClickUp();
                    return false;
                }
            });
    /**
     * Null until set, and taps are ignored while it is null.
     */
    private onMotionEventListener motionEventListener;

    final void setMotionEventListener(final onMotionEventListener listener) {
        this.motionEventListener = listener;
    }

    public interface onMotionEventListener {
        void onClickUp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector's return value is dropped, so children still receive every event.
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
