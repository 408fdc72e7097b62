/*
 * Records a highlight stroke as a series of touch points: down starts a new marker, moves inside
 * the drawable area append points and request a redraw, and up reports the finished stroke.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.view.MotionEvent;

import com.annotation.svg.SvgMarker;

public class MarkerDrawer extends SimpleShapeDrawerBase<SvgMarker> {
    @Override
    public TouchResult onTouchEvent(MotionEvent ev) {
        // No touch result flags are cleared here; only drawRequired sets them.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isPointValid(ev)) {
                    mSvgElement = new SvgMarker();
                    initSvgElement(mSvgElement);
                    mSvgElement.addPoint(ev.getX(), ev.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Points outside the drawable area are dropped rather than clamped.
                if (isPointValid(ev) && mSvgElement != null) {
                    mSvgElement.addPoint(ev.getX(), ev.getY());
                    drawRequired();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mSvgElement != null) {
                    mDrawCallback.onDrawFinished();
                }
                break;

        }
        return mTouchResult;
    }
}
