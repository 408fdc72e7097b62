package com.belrazo.binder.ui.annotation.pageview.layer;

import com.annotation.svg.SVGTextareaElement;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;

/**
 * The layer where a text element is edited in place.
 */
public interface IMovableLayer extends ILayer {
    void setSelectCallback(SelectCallback callback);

    void setDrawCallback(DrawCallback callback);

    void startEditText(SVGTextareaElement textareaElement);

    void refreshEditText();

    void doneEdit();

    void setPageControl(IPageControl pageControl);
}
