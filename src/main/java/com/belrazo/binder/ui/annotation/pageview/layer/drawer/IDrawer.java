package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.annotation.svg.SvgElement;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.MovableCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.annotation.pageview.undo.Undoable;

/**
 * One annotation tool: it turns touches into an element.
 */
public interface IDrawer {
    TouchResult onTouchEvent(MotionEvent event);

    void drawSelectedSvgElement(SvgElement e);

    void setStrokeColor(Integer color);

    void setStrokeWidth(float width);

    void setFillColor(Integer color);

    void setFontSize(float size);

    void setDrawableRectF(RectF rectF);

    void setDrawCallback(DrawCallback callback);

    void setSelectCallback(SelectCallback callback);

    void setMovableCallback(MovableCallback callback);

    void setPageControl(IPageControl pageControl);

    void clear();

    SvgElement getCurrentSvgElement();

    void reset();

    void draw(Canvas canvas);

    void setTextTagData(TextTagData textTagData);

    void setUndoable(Undoable undoable);

    void setSignFieldType(int signFieldType);

    boolean scrollBy(float scrollX, float scrollY);

    boolean scaleTo(float scaleX, float scaleY, float pivotX, float pivotY);

    boolean doubleTap(float x, float y);

    boolean rotate(int angle);

    boolean isSelectable();

    void addSignField(int x, int y, int width, int height);

    boolean isSupportGestureDetect();

    boolean isSupportStokeSetting();
}
