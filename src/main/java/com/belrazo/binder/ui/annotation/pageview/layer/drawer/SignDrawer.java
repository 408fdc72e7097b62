/*
 * Handles sign-field annotations in stages read from AnnotationDataMgr on every event. Stages 1
 * and 4 let fields be selected, moved past a 10-pixel threshold and resized by their handles.
 * Stage 2 fills the field the user taps. Any other stage returns null. Field kinds are identified
 * by getHandleCount codes 60, 70, 80, 90 and 100, which addSignField maps to sign, initials, date,
 * text area and checkbox elements from mSignFieldType. fillSignField fills the field according to
 * that code. After filling a field or adding one, the action bar button is updated from whether
 * every element is signed.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.annotation.svg.SVGTextareaElement;
import com.annotation.svg.SignTextareaElement;
import com.annotation.svg.SvgCheckboxElement;
import com.annotation.svg.SvgDateElement;
import com.annotation.svg.SvgImageElement;
import com.annotation.svg.SvgInitialsElement;
import com.annotation.svg.SvgSignElement;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.util.Log;

import java.util.Date;

import org.apache.commons.io.FilenameUtils;

/**
 * This class implements the drawing actions of sign.
 */
public class SignDrawer extends DrawerBase {

    private static final String TAG = "SignDrawer";

    public static int SIGN_WIDTH = 80;
    public static int SIGN_HEIGHT = 40;

    /**
     * -1 marks that no drag anchor exists; move steps require x != -1, and the anchor is refreshed
     * after each step so deltas stay incremental.
     */
    private PointF downPoint = new PointF(-1, -1);
    private PointF lastPoint = new PointF();

    /**
     * isMoving and isResizing are set at each ACTION_DOWN, and the code never leaves both true at
     * once.
     */
    private boolean isMoving = false;
    private boolean isResizing = false;

    // Stores if an element has been moved.
    private boolean hasMoved = false;

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        // The stage is read on every event, so a stage change takes effect at the next touch.
        int signStage = AnnotationDataMgr.getInstance().getSignStage();
        if (signStage == 1 || isFinalSignStage()) {
            mTouchResult.mIsHandled = false;
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    hasMoved = false;

                    if (mSvgElement != null) {
                        if (mSvgElement.hitHandle(new PointF(event.getX(), event.getY()))) {
                            // A handle hit starts a resize, and the down point is not recorded
                            // because resizing uses absolute points.
                            isResizing = true;
                            isMoving = false;
                            mTouchResult.mIsHandled = true;

                        } else {
                            // Touched within the elements' bounds
                            if (mSvgElement.containsPoint(event.getX(), event.getY())) {
                                // The element is marked hidden while this drawer paints it during
                                // the drag.
                                mSvgElement.setHidden(true);
                                isMoving = true;
                                isResizing = false;
                                mTouchResult.mIsShowSelectContextMenu = true;
                                drawRequired();
                                mapPoint(downPoint, event);
                                mTouchResult.mIsHandled = true;
                            } else {

                                // A tap outside the current element is consumed whether or not it
                                // hits another one.
                                mTouchResult.mIsHandled = true;
                                // Another element was hit: it becomes current and a move starts
                                // from this point.
                                if (mSelectCallback.selectElementByXY(event.getX(), event.getY())) {
                                    mTouchResult.mIsHandled = true;
                                    isMoving = true;
                                    isResizing = false;
                                    mTouchResult.mIsShowSelectContextMenu = true;
                                    mapPoint(downPoint, event);
                                    drawRequired();
                                } else {
                                    // On a miss the current element stays movable, so a drag that
                                    // starts elsewhere still moves it; the exception is a text
                                    // area (code 90) while the movable layer is visible.
                                    isMoving = true;

                                    // Text area fields are not moved while the movable layer is shown
                                    if (mSvgElement.getHandleCount() == 90
                                            && mDrawCallback.isMovableLayerVisible()) {
                                        isMoving = false;
                                        mTouchResult.mIsShowSelectContextMenu = false;
                                    }

                                    mapPoint(downPoint, event);
                                }
                            }
                        }
                    } else {
                        // With no current element the down tries to select one and is left
                        // unhandled if nothing is hit.
                        isMoving = false;
                        isResizing = false;
                        mTouchResult.mIsShowSelectContextMenu = false;
                        mSelectCallback.selectElementByXY(event.getX(), event.getY());
                        if (mSvgElement != null) {

                            mTouchResult.mIsHandled = true;
                            isMoving = true;
                            isResizing = false;
                            mTouchResult.mIsShowSelectContextMenu = true;
                            mapPoint(downPoint, event);
                            drawRequired();
                        } else {
                            mTouchResult.mIsHandled = false;
                        }
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Only single-pointer moves drag, so a two-finger gesture does not move the
                    // field.
                    if (isMoving && event.getPointerCount() == 1 && downPoint.x != -1 && mSvgElement != null) {

                        // Example: with the anchor at (100,100), a move to (106,104) does nothing,
                        // while (112,100) moves the field by (12,0) and the anchor becomes
                        // (112,100).
                        if (Math.abs(event.getX() - downPoint.x) > 10
                                || Math.abs(event.getY() - downPoint.y) > 10) {
                            hasMoved = true;
                            // Move the element by the offset from the last point
                            mSvgElement.moveWithinBounds(event.getX() - downPoint.x, event.getY() - downPoint.y);
                            mapPoint(downPoint, event);
                            mTouchResult.mIsShowSelectContextMenu = false;
                            drawRequired();
                        }
                    }
                    // Resizing passes the absolute finger point to the element.
                    if (mSvgElement != null && isResizing && isPointValid(event)) {
                        mSvgElement.onMove(event.getX(), event.getY());
                        mTouchResult.mIsShowSelectContextMenu = false;
                        drawRequired();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Releasing a resize only ends it and shows the menu again.
                    if (isResizing) {
                        isResizing = false;
                        mTouchResult.mIsShowSelectContextMenu = true;
                    } else {

                        if (mSvgElement != null) {
                            // A tap that ends outside the element without any drag finishes
                            // editing it.
                            if (!mSvgElement.getBounds().contains(event.getX(), event.getY()) && !hasMoved) {
                                mDrawCallback.onDrawFinished();
                            }
                        }

                        // When no move was under way, the release point selects the element under
                        // it, if any.
                        if (isPointValid(event) && !isMoving) {
                            lastPoint.x = event.getX();
                            lastPoint.y = event.getY();
                            mSelectCallback.selectElementByXY(event.getX(), event.getY());
                        }

                        if (mSvgElement != null) {
                            mTouchResult.mIsShowSelectContextMenu = true;
                        }
                    }
                    break;
            }
        } else if (signStage == 2) {
            // In the filling stage every event is consumed, and only ACTION_UP acts.
            mTouchResult.mIsHandled = true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (mSvgElement != null && mSvgElement.containsPoint(new PointF(event.getX(), event.getY()))) {

                        // Checkbox fields are toggled and stay selected
                        if (mSvgElement.getHandleCount() == 100) {
                            fillSignField();
                            mSelectCallback.selectElementByXY(event.getX(), event.getY());
                            mTouchResult.mIsShowSelectContextMenu = true;
                        } else {
                            // A tap inside the current field fills it only when the field is not
                            // draggable.
                            if (!mSvgElement.isDraggable()) {
                                fillSignField();
                            }
                        }
                    } else {
                        // select the field and fill it
                        if (mSelectCallback.selectElementByXY(event.getX(), event.getY()) && mSvgElement != null) {
                            // The code is read before fillSignField runs and decides the menu
                            // afterwards: text areas (90) skip the menu, and other fields are
                            // selected again and show it.
                            int handleCount = mSvgElement.getHandleCount();
                            fillSignField();
                            // Text area fields are edited without the select context menu.
                            if (handleCount == 90) {
                                mTouchResult.mIsShowSelectContextMenu = false;
                            } else {
                                mSelectCallback.selectElementByXY(event.getX(), event.getY());
                                mTouchResult.mIsShowSelectContextMenu = true;
                            }
                        } else {
                            // A tap that selects no field finishes the current one.
                            mDrawCallback.onDrawFinished();
                        }
                    }
                    break;
            }

        } else {
            // Other stages return null instead of a TouchResult, so callers must accept null.
            return null;
        }
        return mTouchResult;
    }

    // Fill field selected
    private void fillSignField() {
        // Fills by type code. Signature (60) and initials (70) take the stored image path, or call
        // the page control's editor when no path exists. Date (80) gets today's date, text area
        // (90) goes to editing, and checkbox (100) toggles.
        switch (mSvgElement.getHandleCount()) {
            case 60: {
                String path = mPageControl.getSignaturePath();
                if (!TextUtils.isEmpty(path)) {
                    SvgSignElement signElement = (SvgSignElement) mSvgElement;
                    signElement.setFilePath(path);
                    // The server href is built from the file name only, passed through
                    // SignUtils.getNameForServer.
                    signElement.setHref(SignUtils.getNameForServer(FilenameUtils.getName(path)));
                    mSvgElement.setHidden(true);

                    mDrawCallback.onDrawFinished();
                    drawRequired();
                } else {
                    mPageControl.editSignature();
                }
                break;
            }
            case 70:
                String path = mPageControl.getInitialsPath();
                if (!TextUtils.isEmpty(path)) {
                    SvgInitialsElement initialsElement = (SvgInitialsElement) mSvgElement;
                    initialsElement.setFilePath(path);
                    initialsElement.setHref(SignUtils.getNameForServer(FilenameUtils.getName(path)));
                    mSvgElement.setHidden(true);

                    mDrawCallback.onDrawFinished();
                    drawRequired();
                } else {
                    mPageControl.editInitials();
                }
                break;
            case 80:
                SvgDateElement dateElement = (SvgDateElement) mSvgElement;
                // The date text is formatted by mPageControl.
                dateElement.setText(mPageControl.formatDate(new Date()));

                mDrawCallback.onDrawFinished();
                drawRequired();
                break;
            case 90:
                // A text area is handed to the edit callback and is not finished here.
                mDrawCallback.editSelectedElement();
                break;
            case 100:
                SvgCheckboxElement checkboxElement = (SvgCheckboxElement) mSvgElement;
                checkboxElement.setChecked(!checkboxElement.isChecked());

                mDrawCallback.onDrawFinished();
                drawRequired();
                break;
            default:
                break;
        }
        // Runs after every case, including a missing path or an unknown code.
        mPageControl.showActionBarRightButton(mSelectCallback.isAllElementSigned());
    }

    /**
     * Assumes the current element is a SvgSignElement; the href here is the bare file name without
     * getNameForServer.
     */
    public void setResourcePath(String path) {
        ((SvgSignElement) mSvgElement).setFilePath(path);
        ((SvgSignElement) mSvgElement).setHref(FilenameUtils.getName(path));
        mSvgElement.setHidden(true);
    }

    @Override
    public void addSignField(int x, int y, int width, int height) {
        // An unknown type only logs an error and leaves mSvgElement as it was.
        switch (mSignFieldType) {
            case 60:
                mSvgElement = new SvgSignElement();
                break;
            case 70:
                mSvgElement = new SvgInitialsElement();
                break;
            case 80:
                mSvgElement = new SvgDateElement();
                break;
            case 90:
                mSvgElement = new SignTextareaElement();
                break;
            case 100:
                mSvgElement = new SvgCheckboxElement();
                break;
            default:
                Log.e(TAG, "addSignField: unknown fieldType: {}", mSignFieldType);
                break;
        }

        // Size and font follow the view scale, but x and y do not: width 80 at scale 1.5 gives
        // 120, and the font becomes 12 * 1.5 = 18.
        int customWidth = (int) (width * mDrawCallback.getScale());
        int customHeight = (int) (height * mDrawCallback.getScale());
        float fontSize = mDrawCallback.getScale() * 12.0f;
        // Image-based and text-area-based fields are sized separately and then clamped into the
        // drawable area.
        if (mSvgElement instanceof SvgImageElement) {
            ((SvgImageElement) mSvgElement).setX(x);
            ((SvgImageElement) mSvgElement).setY(y);
            ((SvgImageElement) mSvgElement).setWidth(customWidth);
            ((SvgImageElement) mSvgElement).setHeight(customHeight);
            ((SvgImageElement) mSvgElement).clampToDrawable();
        }

        if (mSvgElement instanceof SVGTextareaElement) {
            ((SVGTextareaElement) mSvgElement).setX(x);
            ((SVGTextareaElement) mSvgElement).setY(y);
            ((SVGTextareaElement) mSvgElement).setWidth(customWidth);
            ((SVGTextareaElement) mSvgElement).setHeight(customHeight);
            ((SVGTextareaElement) mSvgElement).setFontSize(fontSize);
            ((SVGTextareaElement) mSvgElement).clampToDrawableBounds();

            //Do not draw stroke now!
            mSvgElement.setStrokeWidth(0);
        }

        // New checkbox fields start unchecked
        if (mSvgElement.getHandleCount() == 100) {
            ((SvgCheckboxElement) mSvgElement).setChecked(false);
        }

        if (mSvgElement != null) {
            mSvgElement.onRelease();
            if (mSvgElement.getDecoration() != null) {
                mSvgElement.getDecoration().setFontSize(fontSize);
            }
            // Bounds are computed only after onRelease and the font change, so getBounds below
            // matches the final element.
            mSvgElement.computeBounds();
            drawRequired();
            mDrawCallback.invalidateDrawLayer();
        }

        // In the final stage a new field is filled at once; in other stages it is selected with
        // the context menu at its bounds.
        if (isFinalSignStage()) {
            fillSignField();
        } else {
            mPageControl.showSelectContextMenu(mSvgElement.getBounds(), mSvgElement.getDrawStyle(), false);
        }
        mPageControl.showActionBarRightButton(mSelectCallback.isAllElementSigned());
    }

    @Override
    public void draw(Canvas canvas) {
        if (mSvgElement != null) {
            if (mSvgElement.getDecoration() != null) {
                // The decoration font is reset from the current scale on every draw, so it follows
                // zooming.
                mSvgElement.getDecoration().setFontSize(mDrawCallback.getScale() * 12.0f);
            }
            mSvgElement.draw(canvas);
        }
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    private static boolean isFinalSignStage() {
        return AnnotationDataMgr.getInstance().getSignStage() == 4;
    }

    @Override
    public boolean isSupportGestureDetect() {
        // if mSvgElement == null, we let page view support gesture to detect.
        return mSvgElement == null;
    }
}
