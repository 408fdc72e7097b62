package com.belrazo.binder.ui.annotation.pageview.layer.callback;

import android.graphics.RectF;

import com.annotation.svg.SvgElement;

/**
 * Selecting and erasing elements of the page.
 */
public interface SelectCallback {
    boolean isElementSelected();

    boolean selectElementByXY(float x, float y);

    void selectElementByRect(RectF hitRect);

    void eraseElementByXY(float x, float y);

    void eraseElementById(String elementId);

    void doubleTapSelect(SvgElement ele);

    void selectElementById(String uniqueId);

    boolean isAllElementSigned();
}
