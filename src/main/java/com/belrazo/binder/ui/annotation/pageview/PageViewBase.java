package com.belrazo.binder.ui.annotation.pageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.annotation.pageview.common.RotationGestureDetector;
import com.belrazo.binder.ui.annotation.pageview.layer.ILayer;

import java.util.ArrayList;
import java.util.List;

/**
 * A page made of layers. Pinch, rotation, scroll and taps are detected here and handed to every
 * layer; in edit mode the subclass decides which gestures it lets through.
 */
public abstract class PageViewBase extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener,
        RotationGestureDetector.OnRotationGestureListener {
    protected final List<ILayer> mLayers = new ArrayList<>();
    protected boolean mEditMode = false;
    private float mScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private RotationGestureDetector mRotationDetector;
    private GestureDetector mGestureDetector;

    public PageViewBase(Context context) {
        super(context);
        init();
    }

    public PageViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PageViewBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mScaleDetector = new ScaleGestureDetector(getContext(), this);
        mRotationDetector = new RotationGestureDetector(this);
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                for (ILayer layer : mLayers) {
                    layer.scrollBy(-distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                boolean handled = false;
                for (ILayer layer : mLayers) {
                    handled |= layer.doubleTap(e.getX(), e.getY());
                }
                return handled;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (ILayer layer : mLayers) {
                    if (layer.onSingleTapConfirmed(e.getX(), e.getY())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleTouchEvent(event);
    }

    /** Feeds the pinch and rotation detectors. */
    public boolean handleTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mRotationDetector.onTouchEvent(event);
        return true;
    }

    /** Feeds the scroll and tap detector, unless a pinch is going on. */
    protected void detectGeneralGesture(MotionEvent event) {
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        for (ILayer layer : mLayers) {
            layer.onScaleBegin();
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        mScale = Math.max(1f, Math.min(8f, mScale * detector.getScaleFactor()));
        for (ILayer layer : mLayers) {
            layer.scaleTo(mScale, detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        for (ILayer layer : mLayers) {
            layer.onScaleEnd();
        }
    }

    @Override
    public void OnRotation(RotationGestureDetector rotationDetector) {
        for (ILayer layer : mLayers) {
            layer.rotate((int) rotationDetector.getAngle());
        }
    }
}
