package com.belrazo.binder.ui.annotation.pageview.layer;

import android.graphics.Matrix;

/**
 * One layer of the annotation view; gestures reach every layer.
 */
public interface ILayer {
    boolean scaleTo(float scaleFactor, float focusX, float focusY, float deltaFactor);

    boolean scrollBy(float scrollX, float scrollY);

    boolean doubleTap(float x, float y);

    boolean onSingleTapConfirmed(float x, float y);

    void onScaleBegin();

    void onScaleEnd();

    boolean rotate(int degree);

    void setPageSize(float pageWidth, float pageHeight);

    /** Told the page-to-view matrix whenever it changes. */
    interface MatrixListener {
        void onDisplayMatrixChanged(Matrix matrix);
    }
}
