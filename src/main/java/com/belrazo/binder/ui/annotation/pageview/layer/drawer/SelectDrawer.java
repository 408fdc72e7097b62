/*
 * Runs the select tool in two modes, chosen by mIsFirstTimeSelected. In selection mode a short tap
 * asks mSelectCallback for the element under the finger. A drag past 20 pixels shows a translucent
 * blue rubber band, and on release the rect goes to the callback to select what lies inside it.
 * The outcome is then read back from either mSvgElement (one element) or selectedElements
 * (several). In manipulation mode a down on a single element's handle starts a resize and a down
 * inside it starts a move. A group is only moved, by dragging inside its union bounds. State is
 * snapshotted at ACTION_DOWN, and on ACTION_UP before and after copies go onto the undo stack. A
 * down that hits nothing clears everything and is replayed as the start of a new selection.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.annotation.svg.SvgElement;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoableAction;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements the drawing actions for select element.
 */
public class SelectDrawer extends SimpleShapeDrawerBase<SvgElement> {

    /**
     * -1 means no move origin was recorded; the single-element move branch skips any event while
     * lastX is -1.
     */
    private float lastX = -1;
    private float lastY;
    private float currentX;
    private float currentY;

    private boolean isDragging = false;

    /**
     * Holds a multi-selection; the code keeps this list and mSvgElement apart by clearing one
     * whenever the other is chosen.
     */
    private List<SvgElement> selectedElements = new ArrayList<>();

    // Used for undoable actions
    private List<SvgElement> originalElements = new ArrayList<>();

    /**
     * View coordinates with left/top fixed at down and right/bottom following the finger, so the
     * rect may be inverted until sort() runs on release.
     */
    private RectF selectionRect = new RectF();
    private Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isSelecting = false;
    /**
     * Union of the bounds of the selected elements, recomputed by updateBounds; null whenever no
     * group is selected.
     */
    private RectF selectionBounds;

    /**
     * Alpha 64 out of 255 makes both the rubber band and the group bounds a translucent blue
     * overlay.
     */
    public SelectDrawer() {
        selectionPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        selectionPaint.setStrokeWidth(5);
        selectionPaint.setColor(Color.BLUE);
        selectionPaint.setAlpha(64);
    }

    /**
     * Tells a tap from a rubber-band drag by the band's size when the finger lifts.
     */
    private void onSelectEvent(MotionEvent event) {

        mTouchResult.mIsDrawRequired = false;
        mTouchResult.mIsShowSelectContextMenu = false;
        // Keeps a copy of the current single element as the before state for undo.
        mOldSvgElement = null;
        if (mSvgElement != null) {
            mOldSvgElement = mSvgElement.copy();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                selectionRect.left = event.getX();
                selectionRect.top = event.getY();
                selectionRect.right = event.getX();
                selectionRect.bottom = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                selectionRect.right = event.getX();
                selectionRect.bottom = event.getY();
                // RectF width and height are right minus left and bottom minus top, so the band
                // counts only once the size of one of them exceeds 20.
                if (isRubberBandActive()) {
                    isSelecting = true;
                    drawRequired();
                }
                break;
            case MotionEvent.ACTION_UP:
                isSelecting = false;
                // Tap path: a down at (100,100) and an up at (110,105) give a 10 by 5 band, below
                // the threshold, so the point is selected.
                if (!isRubberBandActive()) {
                    mSelectCallback.selectElementByXY(event.getX(), event.getY());
                    if (mSvgElement != null) {
                        mTouchResult.mIsHandled = true;
                    }
                    // The context menu is asked for even when the tap hit nothing; in that case
                    // the break leaves the selection mode on.
                    mTouchResult.mIsShowSelectContextMenu = true;
                    if (mSvgElement == null) {
                        break;
                    }
                    // A single hit replaces any previous group, and the element is marked hidden
                    // while draw() paints it from this drawer.
                    selectedElements.clear();
                    originalElements.clear();
                    selectionRect = new RectF();
                    selectionBounds = null;
                    mTouchResult.mIsHandled = true;
                    mSvgElement.setHidden(true);
                } else {
                    // Makes left <= right and top <= bottom, which a drag up or to the left would
                    // otherwise break before the rect is handed over.
                    selectionRect.sort();
                    mSelectCallback.selectElementByRect(selectionRect);
                    // An empty group result leaves mIsFirstTimeSelected unchanged, so the next
                    // gesture is still a selection.
                    if (selectedElements == null || selectedElements.size() <= 0) {
                        break;
                    }
                    // A group selection drops any single element so that only the list branches
                    // run afterwards.
                    mOldSvgElement = null;
                    mSvgElement = null;
                    updateBounds();
                    mTouchResult.mIsShowSelectContextMenu = true;

                    for (SvgElement e : selectedElements) {
                        e.setHidden(true);
                    }
                }
                // Selection mode ends only after a tap hit an element or a band caught some; later
                // touches go to the move and resize branch.
                mIsFirstTimeSelected = false;
                drawRequired();
                break;
        }
    }

    /**
     * Skipped while UndoRedoManager is replaying. The single-element case needs mOldSvgElement,
     * which is set by snapshotState or onSelectEvent before the gesture.
     */
    private void pushUndoAction() {
        if (!UndoRedoManager.getInstance().mIsUndoRedoAction) {
            if (mSvgElement != null) {
                UndoRedoManager.getInstance().pushUndo(new UndoableAction(mUndoable, 2, mOldSvgElement.copy(),
                        mSvgElement.copy()));
            } else if (selectedElements != null && selectedElements.size() > 0) {
                // Copies are stored so that later drags of the live elements cannot change the
                // recorded undo states.
                List<SvgElement> originals = new ArrayList<>(originalElements.size());

                for (SvgElement e : originalElements) {
                    SvgElement ne = e.copy();
                    originals.add(ne);
                }

                List<SvgElement> newones = new ArrayList<>(selectedElements.size());

                for (SvgElement e : selectedElements) {
                    SvgElement ne = e.copy();
                    newones.add(ne);
                }

                UndoRedoManager.getInstance().pushUndo(new UndoableAction(mUndoable, 2, originals, newones));
            }
        }
    }

    /**
     * Called at each ACTION_DOWN that starts a manipulation, so the before state is the one from
     * the start of the gesture.
     */
    private void snapshotState() {
        if (mSvgElement != null) {
            mOldSvgElement = mSvgElement.copy();
        }

        if (selectedElements != null && selectedElements.size() > 0) {
            originalElements.clear();
            for (SvgElement e : selectedElements) {
                SvgElement ne = e.copy();
                originalElements.add(ne);
            }
        }
    }

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {

        if (mIsFirstTimeSelected) {
            onSelectEvent(event);
        } else {

            mTouchResult.mIsDrawRequired = false;
            // The result defaults to unhandled, and each branch that takes the touch sets it back
            // to handled.
            mTouchResult.mIsHandled = false;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mSvgElement != null) {
                        // A handle hit means resize; lastX is not updated here because resizing
                        // uses absolute points.
                        if (mSvgElement.hitHandle(new PointF(event.getX(), event.getY()))) {
                            isDragging = true;
                            mTouchResult.mIsHandled = true;
                            snapshotState();
                        } else {
                            // Touched within the elements' sensitive rect
                            if (mSvgElement.containsPoint(event.getX(), event.getY())) {
                                lastX = event.getX();
                                lastY = event.getY();
                                snapshotState();
                                mTouchResult.mIsHandled = true;
                            }
                        }
                    } else if (selectedElements != null && selectedElements.size() > 0) {
                        // Relies on selectionBounds having been computed by updateBounds when the
                        // group was selected.
                        if (selectionBounds.contains(event.getX(), event.getY())) {
                            mTouchResult.mIsHandled = true;
                            lastX = event.getX();
                            lastY = event.getY();
                            snapshotState();
                        }
                    }

                    // A down outside the selection finishes any edit, clears all selection state
                    // and feeds the same event to onSelectEvent as the start of a new band.
                    if (!mTouchResult.mIsHandled) {
                        lastX = -1;
                        if (mSvgElement != null) {
                            mDrawCallback.onDrawFinished();
                        } else if (selectedElements != null && selectedElements.size() > 0) {
                            mDrawCallback.onDrawFinished();
                        }
                        mSvgElement = null;
                        mOldSvgElement = null;
                        selectedElements.clear();
                        originalElements.clear();
                        selectionRect = new RectF();
                        selectionBounds = null;

                        onSelectEvent(event);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:

                    // Move and up share one path, so the final up position also applies its delta
                    // before the undo action is pushed.
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        mTouchResult.mIsShowSelectContextMenu = false;
                    }
                    if (mSvgElement != null) {
                        // Dragging the selected element's handle to resize
                        if (isDragging && isPointValid(event)) {
                            // Resizing passes the absolute finger position to the element rather
                            // than a delta.
                            mSvgElement.onMove(event.getX(), event.getY());
                            drawRequired();
                        } else {
                            // Dragging the selected element to move
                            if (isPointValid(event) && lastX != -1) {
                                currentX = event.getX();
                                currentY = event.getY();
                                // Incremental delta: last (200,300) and current (210,295) move by
                                // (10,-5), and then the current point becomes the last one.
                                mSvgElement.moveWithinBounds(currentX - lastX, currentY - lastY);
                                lastX = currentX;
                                lastY = currentY;
                                drawRequired();
                            }
                        }

                        // The end of the gesture shows the menu again, stops resizing and records
                        // the before and after states.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            mTouchResult.mIsShowSelectContextMenu = true;
                            isDragging = false;
                            mTouchResult.mIsHandled = true;

                            pushUndoAction();
                        }
                    } else if (selectedElements != null && selectedElements.size() > 0) {
                        // Only support dragging for now - no support for resize
                        if (isPointValid(event)) {
                            currentX = event.getX();
                            currentY = event.getY();
                            for (SvgElement e : selectedElements) {
                                e.moveWithinBounds(currentX - lastX, currentY - lastY);
                            }
                            lastX = currentX;
                            lastY = currentY;
                            drawRequired();
                        }

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            mTouchResult.mIsShowSelectContextMenu = true;
                            mTouchResult.mIsHandled = true;

                            pushUndoAction();
                        }
                    }
                    break;
            }
        }

        return mTouchResult;
    }

    @Override
    public void draw(Canvas canvas) {

        // The band is painted only while a drag is in progress and past the threshold.
        if (isSelecting && isRubberBandActive()) {
            canvas.drawRect(selectionRect, selectionPaint);
        }

        if (mSvgElement != null) {
            mSvgElement.draw(canvas);
        }

        // Iterate through all the selected elements and draw them
        if (selectedElements != null && selectedElements.size() > 0) {
            // The bounds are recomputed on every draw, so the overlay follows elements that were
            // just moved.
            updateBounds();

            for (SvgElement e : selectedElements) {
                e.draw(canvas);
            }
            canvas.drawRect(selectionBounds, selectionPaint);
        }
    }

    @Override
    public boolean scrollBy(float byX, float byY) {
        // Reports true whatever the selection.
        if (mSvgElement != null) {
            return true;
        }
        return true;
    }

    @Override
    public boolean scaleTo(float scaleX, float scaleY, float pivotX, float pivotY) {

        // Returns true when a single element or a non-empty group is selected, and false
        // otherwise.
        if (mSvgElement != null) {
            return true;
        } else {
            if (selectedElements == null || selectedElements.size() <= 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Returns the live list itself, so callers change this drawer's selection through it.
     */
    public List<SvgElement> getSvgElements() {
        return selectedElements;
    }

    /**
     * Replaces the list reference, so the drawer then works directly on the caller's list.
     */
    public void setSvgElements(List<SvgElement> selectedElements) {
        this.selectedElements = selectedElements;
    }

    /**
     * Null when no group is selected.
     */
    public RectF getDrawRectF() {
        return selectionBounds;
    }

    /**
     * Uses abs because the rect is unsorted during a drag: left 100 and right 70 give width -30,
     * and 30 > 20 counts as active.
     */
    private boolean isRubberBandActive() {
        return Math.abs(selectionRect.width()) > 20 || Math.abs(selectionRect.height()) > 20;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void reset() {
        // Besides the base reset, clears the group, its undo originals and the band so the next
        // touch starts fresh.
        super.reset();
        selectionBounds = null;
        selectedElements.clear();
        originalElements.clear();
        selectionRect = new RectF();
    }

    /**
     * Starts from the first element's bounds and unions each later one in; an empty list leaves
     * the previous bounds unchanged.
     */
    private void updateBounds() {
        if (selectedElements != null && selectedElements.size() > 0) {
            boolean first = true;
            for (SvgElement e : selectedElements) {
                if (first) {
                    selectionBounds = e.getBounds();
                    first = false;
                } else {
                    selectionBounds.union(e.getBounds());
                }
            }
        }
    }

    @Override
    public boolean isSupportGestureDetect() {
        return true;
    }
}
