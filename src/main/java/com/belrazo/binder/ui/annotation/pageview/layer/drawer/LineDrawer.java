/*
 * Draws a straight line from the down point to the last valid move or up point. Unlike the other
 * shape drawers here, it marks each event as handled and clears that flag only when it does
 * nothing.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.view.MotionEvent;

import com.annotation.svg.SvgLine;

public class LineDrawer extends SimpleShapeDrawerBase<SvgLine> {

    @Override
    public TouchResult onTouchEvent(MotionEvent ev) {
        mTouchResult.mIsHandled = true;
        mTouchResult.mIsDrawRequired = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isPointValid(ev)) {
                    mSvgElement = new SvgLine();
                    initSvgElement(mSvgElement);
                    mSvgElement.setStartX(ev.getX());
                    mSvgElement.setStartY(ev.getY());
                    // Nothing is drawn on down; the line first shows at the first valid move.
                    mTouchResult.mIsDrawRequired = false;
                } else {
                    mTouchResult.mIsHandled = false;
                    mTouchResult.mIsDrawRequired = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSvgElement != null && isPointValid(ev)) {
                    mSvgElement.setEndX(ev.getX());
                    mSvgElement.setEndY(ev.getY());
                    drawRequired();
                } else {
                    mTouchResult.mIsHandled = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mSvgElement != null) {
                    // An up outside the drawable area keeps the end point from the last move, but
                    // the drawing is still finished.
                    if (isPointValid(ev)) {
                        mSvgElement.setEndX(ev.getX());
                        mSvgElement.setEndY(ev.getY());
                        drawRequired();
                    }
                    // The callback is null-checked here, so a line can be drawn before a callback
                    // is set.
                    if (mDrawCallback != null) {
                        mDrawCallback.onDrawFinished();
                    }
                } else {
                    mTouchResult.mIsHandled = false;
                }
                break;
        }
        return mTouchResult;
    }
}
