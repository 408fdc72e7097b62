/*
 * Places, drags, resizes and rotates one image element, leaving the concrete element type and the
 * request for a new image to subclasses. A down event on the image grabs it and single-finger
 * moves drag it. An up event away from it finishes the image, may ask the select callback for the
 * element under a tap, and calls addNewImage. addImage sizes a chosen file to fit a quarter of the
 * drawable area and centers it on the last tap, or on the area's center when no tap was recorded.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.annotation.svg.SvgElement;
import com.annotation.svg.SvgImageElement;

import org.apache.commons.io.FilenameUtils;

public abstract class ImageDrawerBase<T extends SvgImageElement> extends DrawerBase<T> {

    /**
     * An x of -1 means no drag origin has been recorded.
     */
    private PointF mLastDragPoint = new PointF(-1f, -1f);
    /**
     * Stays at (0,0) until an up event asks for selection; addImage treats (0,0) as no tap.
     */
    private PointF mTouchPoint = new PointF();

    private boolean mIsSelectedByTouch = false;

    @Override
    public void drawSelectedSvgElement(SvgElement e) {
        super.drawSelectedSvgElement(e);
        mIsSelectedByTouch = true;
    }

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        mTouchResult.mIsHandled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mSvgElement != null && mSvgElement.getBounds()
                        .contains(event.getX(), event.getY())) {
                    mSvgElement.setHidden(true);
                    mIsSelectedByTouch = true;
                    mTouchResult.mIsShowSelectContextMenu = true;
                    drawRequired();
                    mapPoint(mLastDragPoint, event);
                } else {
                    mIsSelectedByTouch = false;
                    mTouchResult.mIsShowSelectContextMenu = false;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mSvgElement != null && !mSvgElement.getBounds()
                        .contains(event.getX(), event.getY())) {
                    mDrawCallback.onDrawFinished();
                }
                if (isPointValid(event) && !mIsSelectedByTouch) {
                    mTouchPoint.x = event.getX();
                    mTouchPoint.y = event.getY();
                    mSelectCallback.selectElementByXY(event.getX(), event.getY());
                }
                // Add image should not overlap with existing shape
                if (mSvgElement == null || (!mSvgElement.getBounds()
                        .contains(event.getX(), event.getY()) && !mIsSelectedByTouch)) {
                    // How the new image is obtained is left to the subclass.
                    addNewImage();
                }

                if (mSvgElement != null) {
                    mTouchResult.mIsShowSelectContextMenu = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mIsSelectedByTouch && event.getPointerCount() == 1
                        && mLastDragPoint.x != -1f) {
                    // Drags by the offset from the last recorded point, then records the current
                    // point as the new origin.
                    mSvgElement.moveWithinBounds((event.getX() - mLastDragPoint.x),
                            (event.getY() - mLastDragPoint.y));
                    mapPoint(mLastDragPoint, event);
                    mTouchResult.mIsShowSelectContextMenu = false;
                    drawRequired();
                }
                break;
        }
        return mTouchResult;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mSvgElement != null) {
            mSvgElement.draw(canvas);
        }
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    protected abstract void addNewImage();

    @Override
    public boolean isSupportGestureDetect() {
        return mSvgElement != null;
    }

    @Override
    public boolean scrollBy(float scrollX, float scrollY) {
        // Scrolls are reported as handled whenever an image exists, without moving it.
        return mSvgElement != null;
    }

    @Override
    public boolean scaleTo(float scaleX, float scaleY, float pivotX, float pivotY) {
        mSvgElement.resize(pivotY);
        // A step that leaves the drawable area is undone by the reciprocal factor, for example
        // 1.25 followed by 0.8.
        if (!mSvgElement.isWithinDrawableArea()) {
            mSvgElement.resize(1 / pivotY); // resize back just the step
        }
        return true;
    }

    @Override
    public boolean rotate(int angle) {
        mSvgElement.setIndex(angle);
        // A rotation step that leaves the drawable area is undone by applying the negated value.
        if (!mSvgElement.isWithinDrawableArea()) {
            mSvgElement.setIndex(-angle); // set back the rotation angle change.
        }
        return true;
    }

    public void addImage(String imageFilePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image dimensions are read, and no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFilePath, options);

        int imgHeight = options.outHeight;
        int imgWidth = options.outWidth;
        float widthScale = mDrawableRectF.width() / 4 / imgWidth;
        float heightScale = mDrawableRectF.height() / 4 / imgHeight;
        float scale;

        // The smaller scale keeps the aspect ratio and fits both dimensions: area 1000x800 and
        // image 500x100 give scales 0.5 and 2, so the image becomes 250x50.
        scale = Math.min(heightScale, widthScale);
        float width = imgWidth * scale;
        float height = imgHeight * scale;

        mSvgElement = newSvgElementInstance();
        initSvgElement(mSvgElement);
        if (mTouchPoint.x == 0f && mTouchPoint.y == 0f) {
            mTouchPoint.x = (mDrawableRectF.left + mDrawableRectF.right) / 2;
            mTouchPoint.y = (mDrawableRectF.top + mDrawableRectF.bottom) / 2;
        }
        // The coordinates are the top-left corner, offset by half the size so the image is
        // centered on the tap.
        mSvgElement.setX(mTouchPoint.x - width / 2);
        mSvgElement.setY(mTouchPoint.y - height / 2);
        mSvgElement.setWidth(width);
        mSvgElement.setHeight(height);
        mSvgElement.setFilePath(imageFilePath);
        mSvgElement.setHref(FilenameUtils.getName(imageFilePath));
        // The new image starts hidden and grabbed, with the context menu requested, as if it had
        // just been touched.
        mSvgElement.setHidden(true);
        mIsSelectedByTouch = true;
        mTouchResult.mIsShowSelectContextMenu = true;
    }

    protected abstract T newSvgElementInstance();
}
