/*
 * Draws an ellipse inscribed in the box spanned by the point where the drag started and the
 * current point. Move and up events both reshape it, and the up event also reports the finished
 * drawing.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.annotation.svg.SvgEllipse;

public class EllipseDrawer extends SimpleShapeDrawerBase<SvgEllipse> {

    /**
     * Opposite corners of the bounding box, reused across events.
     */
    private PointF mStartPoint = new PointF();
    private PointF mEndPoint = new PointF();

    @Override
    public TouchResult onTouchEvent(MotionEvent ev) {
        mTouchResult.mIsHandled = false;
        mTouchResult.mIsDrawRequired = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isPointValid(ev)) {
                    mapPoint(mStartPoint, ev);
                    mSvgElement = new SvgEllipse();
                    initSvgElement(mSvgElement);
                    mTouchResult.mIsHandled = true;
                } else {
                    mTouchResult.mIsHandled = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (isPointValid(ev) && mSvgElement != null) {
                    mapPoint(mEndPoint, ev);
                    // The center is the midpoint and each radius is half the span: start (10,20)
                    // and end (50,80) give center (30,50), rx 20 and ry 30; abs lets the drag go
                    // in any direction.
                    mSvgElement.setCx((mStartPoint.x + mEndPoint.x) / 2);
                    mSvgElement.setCy((mStartPoint.y + mEndPoint.y) / 2);
                    mSvgElement.setRx(Math.abs(mStartPoint.x - mEndPoint.x) / 2);
                    mSvgElement.setRy(Math.abs(mStartPoint.y - mEndPoint.y) / 2);
                    drawRequired();
                }
                // The drawing is finished even if the up point lies outside the area, keeping the
                // last valid shape.
                if (ev.getAction() == MotionEvent.ACTION_UP && mSvgElement != null) {
                    mDrawCallback.onDrawFinished();
                }
                break;
        }
        return mTouchResult;
    }
}
