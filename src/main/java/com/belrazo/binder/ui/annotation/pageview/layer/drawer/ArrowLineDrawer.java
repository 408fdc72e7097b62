/*
 * Builds an arrow line from one touch gesture: a down event inside the drawable area creates a
 * styled SvgArrowLine at the start point, each valid move replaces its end point and requests a
 * redraw, and the up event reports the result through the draw callback.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.annotation.svg.SvgArrowLine;

public class ArrowLineDrawer extends SimpleShapeDrawerBase<SvgArrowLine> {

    @Override
    public TouchResult onTouchEvent(MotionEvent ev) {
        // Cleared on each event so that only the down and up branches that act on the event report
        // it as handled.
        mTouchResult.mIsHandled = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isPointValid(ev)) {
                    mSvgElement = new SvgArrowLine();
                    initSvgElement(mSvgElement);
                    mSvgElement.startPoint = new PointF(ev.getX(), ev.getY());
                    mTouchResult.mIsHandled = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The null check skips moves in a gesture whose down event fell outside the
                // drawable area and so created no arrow.
                if (isPointValid(ev) && mSvgElement != null) {
                    mSvgElement.endPoint = new PointF(ev.getX(), ev.getY());
                    drawRequired();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mSvgElement != null) {
                    mTouchResult.mIsHandled = true;
                    if (mSvgElement.endPoint == null) {
                        mSvgElement = null; // no line when the pen went down without moving
                    }
                    mDrawCallback.onDrawFinished();
                }
                break;
        }
        return mTouchResult;
    }

}
