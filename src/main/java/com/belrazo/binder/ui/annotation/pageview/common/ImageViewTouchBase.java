package com.belrazo.binder.ui.annotation.pageview.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows a bitmap through a base matrix (the bitmap fitted into the view) and
 * a supplementary matrix (the user's zoom and pan).
 */
public abstract class ImageViewTouchBase extends ImageView {
    protected final Matrix mBaseMatrix = new Matrix();
    protected final Matrix mSuppMatrix = new Matrix();
    protected final Matrix mDisplayMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];
    protected final BitmapHolder mBitmapDisplayed = new BitmapHolder();
    protected int mThisWidth = -1;
    protected int mThisHeight = -1;
    protected float mMaxScale;

    public ImageViewTouchBase(Context context) {
        super(context);
        init();
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setScaleType(ScaleType.MATRIX);
        mMaxScale = maxZoom();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mThisWidth = right - left;
        mThisHeight = bottom - top;
        if (changed && mBitmapDisplayed.getBitmap() != null) {
            fitBitmap(mBaseMatrix);
            setImageMatrix(getImageViewMatrix());
        }
    }

    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp, int rotation) {
        mBitmapDisplayed.set(bitmap, rotation);
        super.setImageBitmap(bitmap);
        if (bitmap != null) {
            fitBitmap(mBaseMatrix);
        } else {
            mBaseMatrix.reset();
        }
        if (resetSupp) {
            mSuppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
        mMaxScale = maxZoom();
    }

    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        setImageBitmapResetBase(bitmap, resetSupp, 0);
    }

    public void clear() {
        setImageBitmapResetBase(null, true, 0);
    }

    /** Fits the (rotated) bitmap inside the view, centred. */
    private void fitBitmap(Matrix matrix) {
        matrix.reset();
        float w = mBitmapDisplayed.getWidth();
        float h = mBitmapDisplayed.getHeight();
        if (w <= 0 || h <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = mBitmapDisplayed.getBitmap();
        matrix.postRotate(mBitmapDisplayed.getRotation(), bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        matrix.postTranslate((w - bitmap.getWidth()) / 2f, (h - bitmap.getHeight()) / 2f);
        float scale = Math.min(Math.min(getWidth() / w, getHeight() / h), mMaxScale);
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - w * scale) / 2f, (getHeight() - h * scale) / 2f);
    }

    protected Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    protected float getValue(Matrix matrix, int whichValue) {
        matrix.getValues(mMatrixValues);
        return mMatrixValues[whichValue];
    }

    protected float getScale(Matrix matrix) {
        return getValue(matrix, Matrix.MSCALE_X);
    }

    protected float maxZoom() {
        return 4f;
    }

    /** Zooms to the given scale of the user's matrix, about (centerX, centerY). */
    protected void zoomTo(float scale, float centerX, float centerY) {
        if (scale > maxZoom()) {
            scale = maxZoom();
        }
        float deltaScale = scale / getScale(mSuppMatrix);
        mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
    }

    protected void panBy(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /** The bitmap on show and its rotation; width and height are those of the rotated bitmap. */
    public static class BitmapHolder {
        private Bitmap bitmap;
        private int rotation;

        void set(Bitmap bitmap, int rotation) {
            this.bitmap = bitmap;
            this.rotation = rotation % 360;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public int getRotation() {
            return rotation;
        }

        private boolean isSideways() {
            return (rotation / 90) % 2 != 0;
        }

        public int getWidth() {
            if (bitmap == null) return 0;
            return isSideways() ? bitmap.getHeight() : bitmap.getWidth();
        }

        public int getHeight() {
            if (bitmap == null) return 0;
            return isSideways() ? bitmap.getWidth() : bitmap.getHeight();
        }
    }
}
