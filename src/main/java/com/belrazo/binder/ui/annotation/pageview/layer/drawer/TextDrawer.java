/*
 * Places and moves text boxes. A valid down inside the current element selects it for dragging,
 * and a down outside finishes editing. A release that starts no drag either selects the element
 * under the finger or creates a new text area at that point and starts editing it through
 * mMovableCallback. Moves drag the selected element by the offset from the last point. isSelected
 * decides both dragging and whether the full shape is drawn.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.annotation.svg.SVGTextareaElement;

/**
 * This class implements the text drawing
 */
public class TextDrawer extends DrawerBase<SVGTextareaElement> {

    /**
     * While isSelected is true, moves drag the element and a release does not select or create
     * anything.
     */
    private boolean isSelected = false;
    private PointF lastPoint = new PointF();

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isPointValid(event)) {
                    // The anchor is recorded at every valid down, so the first move's delta starts
                    // from here.
                    mapPoint(lastPoint, event);

                    if (mSvgElement != null) {
                        // Check if the point is within the text bounds
                        if (mSvgElement.getBounds().contains(event.getX(), event.getY())) {
                            isSelected = true;
                            mTouchResult.mIsShowSelectContextMenu = true;
                            drawRequired();
                        } else {
                            // A down outside the current text ends editing and clears isSelected.
                            mDrawCallback.onDrawFinished();
                            isSelected = false;
                        }
                    } else {
                        mTouchResult.mIsShowSelectContextMenu = false;
                    }
                } else {
                    isSelected = false;
                    mTouchResult.mIsShowSelectContextMenu = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Runs only when nothing is selected, so releasing over a text just selected or
                // dragged does not create a new one.
                if (isPointValid(event) && !isSelected) {
                    // selectElementByXY updates the selected svg element reference
                    mSelectCallback.selectElementByXY(event.getX(), event.getY());
                    if (mSvgElement == null) {
                        // If no svg element was selected, then create a new svg element and start editing
                        mSvgElement = new SVGTextareaElement();
                        initSvgElement(mSvgElement);
                        if (mTextTagData != null) {
                            mSvgElement.applyTextTagData(mTextTagData);
                        }
                        // The new text area is placed at the raw tap point.
                        mSvgElement.setX(event.getX());
                        mSvgElement.setY(event.getY());

                        mTouchResult.mIsShowSelectContextMenu = false;
                        mMovableCallback.startEditText(mSvgElement);
                    } else {
                        isSelected = true;
                        drawRequired();
                    }
                }

                // Any release while selected shows the context menu again.
                if (isSelected) {
                    mTouchResult.mIsShowSelectContextMenu = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isPointValid(event) && isSelected && mSvgElement != null) {
                    // Move the element by the offset from the last point
                    mSvgElement.moveWithinBounds(event.getX() - lastPoint.x, event.getY() - lastPoint.y);
                    mTouchResult.mIsShowSelectContextMenu = false;
                    drawRequired();

                    // The anchor is refreshed after each step, so a move from (50,50) to (60,55)
                    // shifts the text by (10,5) and the next delta starts at (60,55).
                    mapPoint(lastPoint, event);
                }
                break;
        }

        return mTouchResult;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mSvgElement != null) {
            // The full shape is drawn only while selected; the outline is drawn whenever an
            // element exists.
            if (isSelected) {
                mSvgElement.drawShape(canvas);
            }
            mSvgElement.drawOutline(canvas);
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Clearing isSelected on reset stops the next touch from dragging an old element.
        isSelected = false;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }
}
