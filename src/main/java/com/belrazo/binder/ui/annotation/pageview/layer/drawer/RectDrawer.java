/*
 * Builds a rounded rectangle annotation from one drag gesture. ACTION_DOWN on a valid point
 * creates a new rect element and records the start corner. Each valid move or up takes the finger
 * as the opposite corner and rebuilds the rect from the two corners. ACTION_UP then reports the
 * drawing as finished whenever an element exists.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.annotation.svg.SvgRectElement;

/**
 * This class implements the rect drawing
 */
public class RectDrawer extends DrawerBase<SvgRectElement> {

    /**
     * The start corner is fixed at ACTION_DOWN, and the end corner follows the latest valid move
     * or up point.
     */
    private PointF startPoint = new PointF();
    private PointF endPoint = new PointF();

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {

        // The result is reused for every event: it starts as handled with no redraw, and only a
        // rect update asks for a redraw.
        mTouchResult.mIsDrawRequired = false;
        mTouchResult.mIsHandled = true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isPointValid(event)) {
                    // get start point coordinates
                    mSvgElement = new SvgRectElement();
                    initSvgElement(mSvgElement);
                    // Every new rectangle gets corner radii of 4 on both axes.
                    mSvgElement.setRx(4.0F);
                    mSvgElement.setRy(4.0F);

                    startPoint.x = event.getX();
                    startPoint.y = event.getY();
                } else {
                    mTouchResult.mIsHandled = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no element, for example after a down on an invalid point, is
                // reported as unhandled.
                if (mSvgElement != null && isPointValid(event)) {
                    endPoint.x = event.getX();
                    endPoint.y = event.getY();
                    updateRect();
                    drawRequired();
                } else {
                    mTouchResult.mIsHandled = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isPointValid(event) && mSvgElement != null) {
                    endPoint.x = event.getX();
                    endPoint.y = event.getY();
                    updateRect();
                    drawRequired();
                }

                // The drawing finishes even when the final up point was invalid, as long as a down
                // created an element.
                if (mSvgElement != null) {
                    mDrawCallback.onDrawFinished();
                }
                break;
        }

        return mTouchResult;
    }

    /**
     * Takes min and abs of the two corners, so a drag in any direction gives a positive size;
     * start (100,50) and end (40,80) give x 40, y 50, width 60 and height 30.
     */
    private void updateRect() {
        mSvgElement.setX(Math.min(startPoint.x, endPoint.x));
        mSvgElement.setY(Math.min(startPoint.y, endPoint.y));
        mSvgElement.setWidth(Math.abs(startPoint.x - endPoint.x));
        mSvgElement.setHeight(Math.abs(startPoint.y - endPoint.y));
    }
}
