package com.belrazo.binder.ui.annotation.pageview.layer.callback;

/**
 * What a drawer asks of the annotation view while it draws.
 */
public interface DrawCallback {
    void onDrawFinished();

    void editSelectedElement();

    float getScale();

    void invalidateDrawLayer();

    boolean isMovableLayerVisible();
}
