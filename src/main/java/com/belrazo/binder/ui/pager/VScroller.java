/*
 * Vertical scroll container that lets every touch reach its children and still scrolls itself
 * alongside them. onInterceptTouchEvent always returns false, so children get each event.
 * dispatchTouchEvent then passes handled events to onTouchEvent as well, unless shouldIntercept
 * vetoes it. shouldIntercept feeds the event to a pinch detector and a tap detector, and vetoes
 * scrolling while a pinch is in progress, on a reported tap, or when the optional
 * OnVScrollListener refuses. Each constructor builds both detectors before any event can arrive.
 */
package com.belrazo.binder.ui.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.belrazo.util.Log;

/**
 * ScrollView that runs touches through scale and gesture detectors and never intercepts them.
 *
 */
public class VScroller extends ScrollView {
    private static final String TAG = VScroller.class.getSimpleName();

    /**
     * Optional; when null, shouldIntercept skips this check and scrolling is allowed.
     */
    private OnVScrollListener vScrollListener;

    public void setOnVScrollListener(OnVScrollListener listener) {
        vScrollListener = listener;
    }

    private ScaleGestureDetector scaleGestureDetector;
    /**
     * Its listener returns true for single tap up and double tap, so those make shouldIntercept
     * veto the scroll for that event.
     */
    protected GestureDetector mGestureDetector;

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.d(TAG, "", "VScrollView onSingleTapUp");
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.d(TAG, "", "VScrollView onDoubleTap");
            return true;
        }
    }

    public class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector start the pinch, so isInProgress turns true and
            // scrolling is held back until the pinch ends.
            return true;
        }
    }

    /**
     * VScroller with context
     *
     * @param context
     */
    public VScroller(Context context) {
        super(context);
        initScaleGestureDetector(context);
    }

    protected void initScaleGestureDetector(Context context) {
        // Called from every constructor; shouldIntercept uses both detectors without a null check,
        // so a subclass override must still create them.
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
        mGestureDetector = new GestureDetector(context, new GestureListener(), null, true);
    }

    /**
     * VScroller with context and AttributeSet
     *
     * @param context
     * @param attrs
     */
    public VScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScaleGestureDetector(context);
    }


    /**
     * VScroller with context, AttributeSet, defStyle
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public VScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScaleGestureDetector(context);
    }

    protected ViewGroup getFirstChid() {
        if (getChildCount() == 0)
            return null;

        // Assumes the first child is a ViewGroup; any other view type makes this cast throw.
        return (ViewGroup) getChildAt(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean bRet = true;
        // An IllegalArgumentException from ScrollView's own handling is caught and reported as not
        // handled, so it does not propagate.
        try {
            bRet = super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            bRet = false;
        }
        Log.d(TAG, "MXScrollView", "ScrollView onTouchEvent bRet=" + bRet);
        return bRet;
    }

    /*
     * * @see
     * android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Called only to feed the detectors; its result is ignored and this method returns false
        // whatever super decides, so children keep receiving the touch stream. Super still runs so
        // ScrollView keeps its drag state.
        shouldIntercept(ev);
        boolean bRet = super.onInterceptTouchEvent(ev);
        Log.d(TAG, "MXScrollView", "ScrollView onInterceptTouchEvent bRet=" + bRet + " ev=" + ev.getAction());
        return false;
    }

    /**
     * Returns true when the scroller may act on this event. Checks run in order and stop at the
     * first veto, so when the listener refuses, the detectors do not see the event. During a
     * two-finger pinch the scale detector returns true and isInProgress is true, giving false.
     */
    private boolean shouldIntercept(MotionEvent ev) {
        if (vScrollListener != null && !vScrollListener.canScroll(this)) {
            return false;
        }
        if (scaleGestureDetector.onTouchEvent(ev) && scaleGestureDetector.isInProgress()) {
            return false;
        }

        if (mGestureDetector.onTouchEvent(ev)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean bRet = super.dispatchTouchEvent(ev);
        Log.d(TAG, "MXScrollView", "ScrollView dispatchTouchEvent bRet=" + bRet + " ev=" + ev.getAction());
        // Only events the view tree reported as handled are re-sent, and onTouchEvent is called
        // directly so the scroller moves even after a child consumed the touch.
        if (bRet && shouldIntercept(ev)) {
            this.onTouchEvent(ev);
        }
        return bRet;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "VScrollView", "onSizeChanged width=" + getWidth() + " height=" + getHeight());

        Log.d(TAG, "VScrollView", "onSizeChanged w:h=(" + w + ":" + h + ") oldwh=(" + oldw + ":" + oldh);
        // After a resize the first child is laid out at once to exactly the new size, for example
        // 0,0,1080,1920 for a 1080 by 1920 scroller; with no child nothing happens.
        ViewGroup parent = getFirstChid();
        if (null != parent) {
            parent.layout(0, 0, w, h);
        }
    }


    /**
     * Lets the host block vertical scrolling per event; returning false stops the extra
     * onTouchEvent call from dispatchTouchEvent.
     */
    public interface OnVScrollListener {
        /**
         * check whether the layout can be scrolled vertically
         *
         * @param v the scroller asking
         * @return whether scroll vertical is possible on the view.
         */
        boolean canScroll(VScroller v);
    }
}
