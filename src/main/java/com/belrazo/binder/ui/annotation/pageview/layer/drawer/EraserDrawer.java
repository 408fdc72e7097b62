package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.view.MotionEvent;

import com.annotation.svg.SvgElement;

/**
 * Erases the elements that the finger passes over.
 */
public class EraserDrawer extends DrawerBase<SvgElement> {

    @Override
    public TouchResult onTouchEvent(MotionEvent ev) {
        mTouchResult.mIsHandled = false;
        mTouchResult.mIsDrawRequired = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (isPointValid(ev) && mSelectCallback != null) {
                    mSelectCallback.eraseElementByXY(ev.getX(), ev.getY());
                    mTouchResult.mIsHandled = true;
                }
                break;
        }
        return mTouchResult;
    }
}
