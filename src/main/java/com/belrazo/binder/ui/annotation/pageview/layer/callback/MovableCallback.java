package com.belrazo.binder.ui.annotation.pageview.layer.callback;

import com.annotation.svg.SVGTextareaElement;

/**
 * Editing a text element in the movable layer.
 */
public interface MovableCallback {
    void startEditText(SVGTextareaElement ele);

    void refreshEditText();
}
