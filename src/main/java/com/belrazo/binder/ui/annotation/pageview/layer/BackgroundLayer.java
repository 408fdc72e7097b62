/*
 * Shows the page bitmap fitted and centred in the view, and lets gesture calls zoom it (never
 * below the fitted size) and pan it (kept inside the view). The fit lives in baseMatrix, built
 * from the page size and the current view size, while the inherited mSuppMatrix carries the user's
 * zoom and pan. Each time getImageViewMatrix runs, baseMatrix followed by mSuppMatrix is pushed to
 * every registered MatrixListener. Until setPageSize is called, both page dimensions are 0, so the
 * page size should be set before layout or before a bitmap is set.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.belrazo.binder.ui.annotation.pageview.common.ImageViewTouchBase;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Background image layer of an annotation page. Fits the page into the view, supports panning and
 * zooming, and notifies listeners whenever the display matrix changes.
 */
public class BackgroundLayer extends ImageViewTouchBase implements IBackgroundLayer {
    private static final String TAG = "BackgroundILayer";

    /**
     * Page size in page units. Combined with the view size to build baseMatrix.
     */
    private float pageWidth;
    private float pageHeight;

    /**
     * Fit-to-view transform. It is rebuilt on layout, on page size change and on each new bitmap.
     */
    private Matrix baseMatrix;
    /**
     * Reused scratch matrix holding baseMatrix followed by mSuppMatrix. Listeners receive this
     * same instance every time, and it is overwritten on the next call, so a listener must copy it
     * to keep it.
     */
    private Matrix suppTempMatrix;
    private List<ILayer.MatrixListener> matrixListeners = new ArrayList<>();
    /**
     * Last zoom requested through scaleTo or doubleTap, always at least 1.
     */
    public float mScale;

    public BackgroundLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseMatrix = new Matrix();
        suppTempMatrix = new Matrix();
    }

    public BackgroundLayer(Context context) {
        super(context);
        baseMatrix = new Matrix();
        suppTempMatrix = new Matrix();
    }

    @Override
    public boolean scaleTo(float scaleFactor, float focusX, float focusY, float deltaFactor) {
        if (mBitmapDisplayed.getBitmap() == null) {
            return false;
        }
        Log.d(TAG, "scaleTo() called with: scaleFactor = [" + scaleFactor + "], focusX = [" + focusX + "], focusY = [" + focusY + "], deltaFactor = [" + deltaFactor + "]");

        // Factors below 1 are raised to 1, so the user can't zoom out past the fitted page; for
        // example 0.6 becomes zoomTo(1.0). deltaFactor is only logged.
        if (scaleFactor >= 1.0) {
            mScale = scaleFactor;
        } else {
            mScale = 1.0f;
        }

        zoomTo(mScale, focusX, focusY);
        return true;
    }

    @Override
    public boolean scrollBy(float scrollX, float scrollY) {
        if (mBitmapDisplayed.getBitmap() == null) {
            return false;
        }
        Log.d(TAG, "scrollBy() called with: dx = [" + scrollX + "], dy = [" + scrollY + "]");
        panBy(scrollX, scrollY);
        return true;
    }

    @Override
    public boolean doubleTap(float focusX, float focusY) {
        if (mBitmapDisplayed.getBitmap() == null) {
            return false;
        }

        // Cycles the zoom 1 → 2 → 4 → 1. A current scale of 3 goes to 4, and a scale of 4 or more
        // returns to 1. The value goes through scaleTo, so its clamp applies.
        if (mScale < 2.0f) {
            mScale = 2.0f;
        } else if (mScale < 4.0f) {
            mScale = 4.0f;
        } else {
            mScale = 1.0f;
        }
        scaleTo(mScale, focusX, focusY, 0);
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(float x, float y) {
        return false;
    }

    @Override
    public void onScaleBegin() {
    }

    @Override
    public void onScaleEnd() {
    }

    @Override
    public boolean rotate(int degree) {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Rebuilt first because getWidth and getHeight now report the new bounds.
        getProperBaseMatrix(pageWidth, pageHeight, baseMatrix);
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void setPageSize(float pageWidth, float pageHeight) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        getProperBaseMatrix(this.pageWidth, this.pageHeight, baseMatrix);
    }

    /**
     * Scales uniformly by the smaller axis ratio, each capped at mMaxScale, then centres the page.
     * Example: view 1080x1920 and page 612x792 give ratios 1.765 and 2.424, so scale 1.765. The
     * scaled height is 1397.6, giving translate (0, 261.2).
     */
    protected void getProperBaseMatrix(float pageWidth, float pageHeight, Matrix matrix) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        matrix.reset();
        final float widthScale = Math.min(viewWidth / pageWidth, mMaxScale);
        final float heightScale = Math.min(viewHeight / pageHeight, mMaxScale);

        float scale = Math.min(widthScale, heightScale);

        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - (pageWidth * scale)) / 2.0f, (viewHeight - (pageHeight * scale)) / 2.0f);
    }

    @Override
    protected float maxZoom() {

        return 8.0f;
    }

    /**
     * Apply panning to the image, clamped so the image does not leave the view.
     */
    @Override
    protected void panBy(float dx, float dy) {
        float offsetX = getValue(mDisplayMatrix, Matrix.MTRANS_X);
        float offsetY = getValue(mDisplayMatrix, Matrix.MTRANS_Y);
        float scale = getValue(mDisplayMatrix, Matrix.MSCALE_X);

        float scaledWidth = mBitmapDisplayed.getWidth() * scale;
        float scaledHeight = mBitmapDisplayed.getHeight() * scale;

        // When the scaled image fits in an axis, any movement along that axis is dropped.
        if (mThisWidth >= scaledWidth) {
            dx = 0;
        } else {
            // The limits keep the edges outside the view. For view width 1000, scaled width 1500
            // and offset -200: minX = -300 and maxX = 200. A dx of -400 becomes -300, leaving the
            // right edge exactly at 1000.
            float minX = mThisWidth - scaledWidth - offsetX;
            float maxX = -offsetX;
            if (dx < minX) {
                dx = minX;
            }
            if (dx > maxX) {
                dx = maxX;
            }
        }

        if (mThisHeight >= scaledHeight) {
            dy = 0;
        } else {
            float minY = mThisHeight - scaledHeight - offsetY;
            float maxY = -offsetY;
            if (dy < minY) {
                dy = minY;
            }
            if (dy > maxY) {
                dy = maxY;
            }
        }

        super.panBy(dx, dy);
    }

    @Override
    protected Matrix getImageViewMatrix() {
        // The superclass result is discarded. Listeners get the base-plus-user matrix, and the
        // method returns the inherited mDisplayMatrix.
        super.getImageViewMatrix();

        suppTempMatrix.set(baseMatrix);
        suppTempMatrix.postConcat(mSuppMatrix);
        // Runs on every call, whether or not the matrix changed.
        for (ILayer.MatrixListener listener : matrixListeners) {
            listener.onDisplayMatrixChanged(suppTempMatrix);
        }

        return mDisplayMatrix;
    }

    public void resetSuppMatrix() {
        // Drops the user zoom and pan. Reapplying the matrix also notifies listeners through
        // getImageViewMatrix.
        mSuppMatrix.reset();
        setImageMatrix(getImageViewMatrix());
    }

    @Override
    public void addMatrixListener(ILayer.MatrixListener listener) {
        // No duplicate check, so a listener added twice is notified twice.
        matrixListeners.add(listener);
    }

    @Override
    public boolean isScaled() {
        // The 0.01 margin keeps float drift near 1 from counting as zoomed.
        return getScale(mSuppMatrix) > 1.01;
    }

    @Override
    public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupp, int rotation) {
        // Rebuilt in case the view or page size changed since the last layout.
        getProperBaseMatrix(pageWidth, pageHeight, baseMatrix);
        super.setImageBitmapResetBase(bitmap, resetSupp, rotation);
    }
}
