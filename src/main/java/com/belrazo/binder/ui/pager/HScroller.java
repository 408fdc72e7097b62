/*
 * Scrolls horizontally while deciding whether to take over touch streams from its child views,
 * giving way to an external veto, pinch gestures and taps. A listener set with
 * setOnHScrollListener can block interception; otherwise each intercepted event feeds a scale
 * detector and a gesture detector before the superclass decides. An IllegalArgumentException
 * thrown by the superclass's touch handling is caught and treated as not handled. When the size
 * changes, the first child is laid out to fill the new bounds.
 */
package com.belrazo.binder.ui.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.belrazo.util.Log;

public class HScroller extends HorizontalScrollView {
    private static final String TAG = HScroller.class.getSimpleName();
    protected GestureDetector mGestureDetector;
    private ScaleGestureDetector scaleDetector;
    private OnHScrollListener scrollListener;

    /**
     * Claims single and double taps so that onInterceptTouchEvent leaves them to the child views.
     */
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

    /**
     * Returning true from onScaleBegin lets the detector report a scale in progress, which
     * onInterceptTouchEvent checks to stay out of pinches.
     */
    public class ScaleGestureListener extends
            ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }
    }

    public interface OnHScrollListener {
        boolean canScroll(HScroller view);
    }

    public void setOnHScrollListener(OnHScrollListener listener) {
        scrollListener = listener;
    }

    protected void initScaleGestureDetector(Context context) {
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureListener());
        // Built with a null handler and the ignore-multitouch flag set to true.
        mGestureDetector = new GestureDetector(context, new GestureListener(), null, true);
    }

    public HScroller(Context context) {
        super(context);
        initScaleGestureDetector(context);
    }

    public HScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScaleGestureDetector(context);
    }

    public HScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScaleGestureDetector(context);
    }

    /**
     * Returns null when there is no child; the first child must be a ViewGroup, or the cast throws
     * ClassCastException.
     */
    protected ViewGroup getFirstChid() {
        if (this.getChildCount() == 0)
            return null;
        return (ViewGroup) this.getChildAt(0);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int oldAction = ev.getAction();
        // Checks run in order: the veto first, then the scale detector, then taps, and only then
        // the superclass; each early return leaves the event with the children, and after a veto
        // the detectors never see it.
        if (scrollListener != null && !scrollListener.canScroll(this)) {
            return false;
        }
        // isInProgress limits this to an active pinch, since feeding the event to the detector is
        // needed on every pass.
        if (scaleDetector.onTouchEvent(ev) && scaleDetector.isInProgress()) {
            return false;
        }
        if (mGestureDetector.onTouchEvent(ev)) {
            return false;
        }
        boolean bRet = false;
        // An IllegalArgumentException here leaves bRet false, so the event is not intercepted.
        try {
            bRet = super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
        }
        Log.d(TAG, "MXHScrollView", "ScrollView onInterceptTouchEvent bRet=" + bRet
                + " ev=" + ev.getAction() + " oldAction=" + oldAction);
        return bRet;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean bRet = false;
        // On IllegalArgumentException the error is logged and false is returned.
        try {
            int oldAction = ev.getAction();
            bRet = super.onTouchEvent(ev);
            Log.d(TAG, "MXHScrollView", "ScrollView onTouchEvent bRet=" + bRet
                    + " ev=" + ev.getAction() + " oldAction=" + oldAction);

        } catch (IllegalArgumentException e) {
            Log.e(TAG, "MXHScrollView", "e=" + e.getMessage());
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
        Log.d(TAG, "HScrollView", "onSizeChanged width=" + getWidth() + " height=" + getHeight());
        if (getChildCount() > 0) {
            ViewGroup v = (ViewGroup) getChildAt(0);
            int width = v.getWidth();
            if (width != 0) {
                v.getHeight();
            }
        }
        ViewGroup child = getFirstChid();
        if (child != null) {
            // Forces the first child to the scroller's new width and height at the origin, without
            // a measure pass.
            child.layout(0, 0, w, h);
        }

    }


}
