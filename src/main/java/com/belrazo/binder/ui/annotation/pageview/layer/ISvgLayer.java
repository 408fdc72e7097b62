package com.belrazo.binder.ui.annotation.pageview.layer;

import android.graphics.RectF;

import com.annotation.svg.SvgElement;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;

import java.util.List;

/**
 * The saved elements of the page, drawn from their SVG.
 */
public interface ISvgLayer extends ILayer {
    void addSvg(SvgElement element);

    void addSvg(List<SvgElement> svgElements);

    boolean addSvg(String uniqueId, int handleCount, String tag);

    void removeSvg(String id);

    void removeSvg(String id, boolean isFromModel);

    void removeSvg(List<String> ids);

    void hideSvg(String id, boolean hidden);

    void hideSvg(List<String> ids, boolean hidden);

    void hideSvgElements(List<SvgElement> elements, boolean hidden);

    SvgElement selectElementByXY(float x, float y, ShapeDrawStyle drawStyle);

    List<SvgElement> selectElementsByRect(RectF rectF, ShapeDrawStyle drawStyle);

    void unapplyMatrix(SvgElement svgElement);

    void setSelectCallback(SelectCallback selectCallback);

    void bringToFront(String id);

    void setPageControl(IPageControl pageControl);

    void setModelCallback(ModelCallback modelCallback);

    void idMap(String oldId, String newId);

    void onSignatureSaved(String filePath);

    SvgElement getElementById(String id);

    float getScale();

    boolean isAllElementSigned();

    void loadResourceForElement(String id, Interactor.Callback<String> callback);
}
