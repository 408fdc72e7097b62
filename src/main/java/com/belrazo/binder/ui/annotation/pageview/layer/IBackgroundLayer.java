package com.belrazo.binder.ui.annotation.pageview.layer;

import android.graphics.Bitmap;

/**
 * The page's picture, which pans and zooms.
 */
public interface IBackgroundLayer extends ILayer {
    void addMatrixListener(ILayer.MatrixListener listener);

    boolean isScaled();

    void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp, int rotation);
}
