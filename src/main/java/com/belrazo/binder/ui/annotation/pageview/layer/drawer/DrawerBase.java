/*
 * Holds the state and defaults shared by drawers that turn touch events into one SvgElement.
 * Subclasses create or take over mSvgElement, style it with initSvgElement from the stroke, fill
 * and font values pushed in through the setters, and call drawRequired so the reused TouchResult
 * carries the dirty area back to the caller. The draw callback receives finished drawings and the
 * select callback receives selection requests. Gesture hooks default to returning false, and
 * subclasses that support a gesture override it.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.annotation.svg.SVGTextareaElement;
import com.annotation.svg.SvgBubble;
import com.annotation.svg.SvgElement;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.MovableCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.annotation.pageview.undo.Undoable;

public abstract class DrawerBase<T extends SvgElement> implements IDrawer {
    /**
     * The element being drawn or edited; null when nothing is in progress.
     */
    protected T mSvgElement;
    /**
     * When set, its hit rect is merged into the dirty area so the place it occupied is redrawn
     * too.
     */
    protected SvgElement mOldSvgElement;
    protected Integer mStrokeColor = Color.BLUE;
    protected Integer mFillColor = null;
    protected float mStrokeWidth = 3;
    protected float mFontSize;
    protected TextTagData mTextTagData;
    protected RectF mDrawableRectF;
    protected DrawCallback mDrawCallback;
    protected SelectCallback mSelectCallback;
    protected MovableCallback mMovableCallback;
    /**
     * One instance is returned for every event; any flag a subclass does not clear keeps its value
     * from the previous event.
     */
    protected TouchResult mTouchResult = new TouchResult();
    protected IPageControl mPageControl;
    protected Undoable mUndoable;
    protected boolean mIsFirstTimeSelected = true;
    protected int mSignFieldType = -1;

    @Override
    public void drawSelectedSvgElement(SvgElement e) {
        // Bounds are computed before the element becomes current so the next touch tests against
        // its present geometry.
        e.computeBounds();
        // An element already in progress is finished before it is replaced.
        if (mSvgElement != null && mDrawCallback != null) {
            mDrawCallback.onDrawFinished();
        }
        // Unchecked cast: callers must pass an element of the drawer's type, or a
        // ClassCastException appears later where that type is used.
        mSvgElement = (T) e;
    }

    protected boolean isPointValid(MotionEvent ev) {
        // setDrawableRectF must be called before any touch event; raw event coordinates are tested
        // against it.
        return mDrawableRectF.contains(ev.getX(), ev.getY());
    }

    @Override
    public void setStrokeColor(Integer color) {
        this.mStrokeColor = color;
    }

    @Override
    public void setStrokeWidth(float width) {
        this.mStrokeWidth = width;
    }

    @Override
    public void setFillColor(Integer color) {
        this.mFillColor = color;
    }

    @Override
    public void setFontSize(float size) {
        this.mFontSize = size;
    }

    @Override
    public void setDrawableRectF(RectF rectF) {
        this.mDrawableRectF = rectF;
    }

    @Override
    public void setDrawCallback(DrawCallback callback) {
        this.mDrawCallback = callback;
    }

    @Override
    public void setSelectCallback(SelectCallback callback) {
        this.mSelectCallback = callback;
    }

    @Override
    public void setMovableCallback(MovableCallback callback) {
        this.mMovableCallback = callback;
    }

    @Override
    public void setPageControl(IPageControl pageControl) {
        this.mPageControl = pageControl;
    }

    @Override
    public void clear() {
        this.mSvgElement = null;
    }

    @Override
    public SvgElement getCurrentSvgElement() {
        return this.mSvgElement;
    }

    @Override
    public void reset() {
        // Unlike clear, this also restores the first-time-selected flag.
        mSvgElement = null;
        mIsFirstTimeSelected = true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mSvgElement != null) {
            // Bounds are recomputed before each draw so shape changes made by touch are reflected.
            mSvgElement.computeBounds();
            mSvgElement.drawShape(canvas);
        }
    }

    protected void drawRequired() {
        mTouchResult.mIsDrawRequired = true;
        mTouchResult.mIsHandled = true;
        if (mSvgElement != null) {
            // The dirty area is the element's hit rect, widened by the old element's hit rect when
            // there is one; with no element it keeps its previous value.
            mTouchResult.mDirtyRect = mSvgElement.getHitRect();
            if (mOldSvgElement != null) {
                mTouchResult.mDirtyRect.union(mOldSvgElement.getHitRect());
            }
        }
    }

    protected void initSvgElement(SvgElement e) {
        e.setStrokeColor(mStrokeColor);
        e.setStrokeWidth(mStrokeWidth);
        e.setFillColor(mFillColor);
        // Only text areas take the font size directly, and bubbles adjust their size from it.
        if (e instanceof SVGTextareaElement) {
            ((SVGTextareaElement) e).setFontSize(mFontSize);
        }
        if (e instanceof SvgBubble) {
            ((SvgBubble) e).adjustSize(mFontSize);
        }
    }

    protected void mapPoint(PointF p, MotionEvent ev) {
        p.x = ev.getX();
        p.y = ev.getY();
    }

    @Override
    public void setTextTagData(TextTagData textTagData) {
        this.mTextTagData = textTagData;
    }

    @Override
    public void setUndoable(Undoable undoable) {
        this.mUndoable = undoable;
    }

    @Override
    public void setSignFieldType(int signFieldType) {
        this.mSignFieldType = signFieldType;
    }

    /**
     * The gesture hooks below return false to mean the gesture was not handled.
     */
    @Override
    public boolean scrollBy(float scrollX, float scrollY) {
        return false;
    }

    @Override
    public boolean scaleTo(float scaleX, float scaleY, float pivotX, float pivotY) {
        return false;
    }

    @Override
    public boolean doubleTap(float x, float y) {
        return false;
    }

    @Override
    public boolean rotate(int angle) {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public void addSignField(int docId, int pageNo, int mFileType, int type) {
    }

    @Override
    public boolean isSupportGestureDetect() {
        return false;
    }

    @Override
    public boolean isSupportStokeSetting() {
        return false;
    }

    // element types: 90 text, 80 date, 70 initials, 60 signature
    protected String getLabelBySvgElementType(int type) {
        // Any type not listed above yields an empty label.
        String result = "";
        switch (type) {
            case 90:
                result = AnnotationDataMgr.getInstance().getLabelText();
                break;
            case 80:
                result = AnnotationDataMgr.getInstance().getLabelDate();
                break;
            case 70:
                result = AnnotationDataMgr.getInstance().getLabelInitials();
                break;
            case 60:
                result = AnnotationDataMgr.getInstance().getLabelSignature();
                break;
        }
        return result;
    }

}
