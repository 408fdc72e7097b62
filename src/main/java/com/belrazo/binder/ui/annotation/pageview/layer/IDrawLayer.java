package com.belrazo.binder.ui.annotation.pageview.layer;

import com.annotation.svg.SvgElement;
import android.view.MotionEvent;
import java.util.List;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.MovableCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;

/**
 * The layer where the current tool draws.
 */
public interface IDrawLayer extends ILayer {
    void setDrawCallback(DrawCallback callback);

    void setSelectCallback(SelectCallback callback);

    void setMovableCallback(MovableCallback callback);

    void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle);

    void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle, boolean fromDoubleTap);

    ShapeDrawStyle getShapeDrawTool();

    void setStrokeColor(Integer color);

    void setStrokeWidth(float width);

    void setFillColor(Integer color);

    void setFontSize(float fontSize);

    void editSelectedElement(SvgElement svgElement);

    void editSelectedElement(List<SvgElement> elements);

    void clear();

    void setPageControl(IPageControl pageControl);

    void resetDrawer();

    void addImage(String imgPath);

    SvgElement getCurrentSvgElement();

    List<SvgElement> getCurrentSvgElements();

    boolean isSupportGestureDetect();

    boolean handleTouchEvent(MotionEvent event);

    void onAudioBubbleSaved(BubbleTagData bubbleTagData);

    void setTextTagData(TextTagData textTagData);

    void addSignField(int signatureFieldType, int left, int top);
}
