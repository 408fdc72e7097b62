/*
 * Routes touches and gestures to the current drawing tool (an IDrawer chosen by shape style),
 * repaints the area the tool reports, and shows or hides the selection context menu through
 * IPageControl. Stroke colour and width, fill colour, font size, the callbacks and the page
 * control are stored here. Each setter updates its field and the current tool, and
 * replayDrawerSettings copies all of them onto every newly created tool. As a MatrixListener it
 * maps the page rectangle into view coordinates and passes it to the tool as the drawable area. As
 * the undo target, modify steps reselect copies of the stored elements. Add and remove steps are
 * only logged.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.annotation.svg.SVGTextareaElement;
import com.annotation.svg.SvgElement;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.MovableCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.AudioBubbleDrawer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.DrawerFactory;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.IDrawer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.ImageDrawerBase;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.SelectDrawer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.SignDrawer;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.TouchResult;
import com.belrazo.binder.ui.annotation.pageview.undo.Undoable;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DrawLayer extends View implements IDrawLayer, ILayer.MatrixListener, Undoable {
    private static final String TAG = "DrawLayer";

    /**
     * Null means no tool (ShapeDrawStyle.None). Gestures and touches then return false and nothing
     * is drawn.
     */
    private IDrawer drawer;
    /**
     * Settings are kept here so they outlive tool replacement. fillColor starts null.
     */
    private Integer strokeColor = Color.BLUE;
    private float strokeWidth = 3;
    private Integer fillColor;

    private float fontSize;
    private ShapeDrawStyle shapeDrawStyle;

    private DrawCallback drawCallback;
    private SelectCallback selectCallback;
    private MovableCallback movableCallback;
    private IPageControl pageControl;
    private float pageWidth;
    private float pageHeight;
    /**
     * Page rectangle in view coordinates, rewritten on each display matrix change. It starts
     * empty.
     */
    private RectF drawableRectF = new RectF();
    private StringBuilder textBuilder = new StringBuilder();

    public DrawLayer(Context context) {
        super(context);
    }

    public DrawLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DrawLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean scaleTo(float scaleFactor, float focusX, float focusY, float endRatio) {
        // Only tools that report gesture support take part. After a successful change, only the
        // current element's hit rectangle is repainted.
        if (drawer != null && drawer.isSupportGestureDetect()) {
            final boolean retValue = drawer.scaleTo(scaleFactor, focusX, focusY, endRatio);
            if (retValue && drawer.getCurrentSvgElement() != null) {
                invalidate(drawer.getCurrentSvgElement().getHitRect());
            }

            return retValue;
        }
        return false;
    }

    @Override
    public boolean scrollBy(float scrollX, float scrollY) {
        if (drawer != null && drawer.isSupportGestureDetect()) {
            final boolean retValue = drawer.scrollBy(scrollX, scrollY);
            if (retValue && !(drawer instanceof SelectDrawer)) {
                invalidate(drawer.getCurrentSvgElement().getHitRect());
            }
            return retValue;
        }
        return false;
    }

    @Override
    public boolean doubleTap(float focusX, float focusY) {
        if (drawer != null && drawer.isSupportGestureDetect()) {
            final boolean retValue = drawer.doubleTap(focusX, focusY);
            if (retValue) {
                invalidate(drawer.getCurrentSvgElement().getHitRect());
            }
            return retValue;
        }
        return false;
    }

    @Override
    public boolean rotate(int degree) {
        if (drawer != null && drawer.isSupportGestureDetect()) {
            final boolean retValue = drawer.rotate(degree);
            if (retValue) {
                invalidate(drawer.getCurrentSvgElement().getHitRect());
            }
            return retValue;
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(float x, float y) {
        // Consumes the tap whenever the layer is visible, without passing it to the tool.
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void onScaleBegin() {
        // The menu is hidden while a pinch runs and shown again by onScaleEnd at the element's new
        // bounds.
        if (drawer != null && drawer.isSupportGestureDetect() && drawer.getCurrentSvgElement() != null) {
            pageControl.hideSelectContextMenu();
        }
    }

    @Override
    public void onScaleEnd() {
        if (drawer != null && drawer.isSupportGestureDetect() && drawer.getCurrentSvgElement() != null) {
            showSelectContextMenu();
        }
    }

    @Override
    public void setPageSize(float pageWidth, float pageHeight) {
        // Only stored. It takes effect at the next onDisplayMatrixChanged.
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawer != null) {
            drawer.draw(canvas);
        }
    }

    @Override
    public void setDrawCallback(DrawCallback callback) {
        // The same pattern holds for every setter: store the value for later tools, and apply it
        // to the current tool if there is one.
        this.drawCallback = callback;
        if (drawer != null) {
            drawer.setDrawCallback(this.drawCallback);
        }
    }

    @Override
    public void setSelectCallback(SelectCallback callback) {
        this.selectCallback = callback;
        if (drawer != null) {
            drawer.setSelectCallback(this.selectCallback);
        }
    }

    @Override
    public void setMovableCallback(MovableCallback callback) {
        this.movableCallback = callback;
        if (drawer != null) {
            drawer.setMovableCallback(this.movableCallback);
        }
    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle) {
        Log.d(TAG, "setShapeDrawTool() called with: shapeDrawStyle = [" + shapeDrawStyle + "]");

        setShapeDrawTool(shapeDrawStyle, false);
    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle, boolean fromDoubleTap) {
        Log.d(TAG, "setShapeDrawTool() called with: shapeDrawStyle = [" + shapeDrawStyle + "], isDoubleTapTriggered = [" + fromDoubleTap + "]");

        // Choosing None clears the tool but leaves shapeDrawStyle unchanged, so getShapeDrawTool
        // still returns the previous style.
        if (shapeDrawStyle == ShapeDrawStyle.None) {
            drawer = null;
            return;
        }

        this.shapeDrawStyle = shapeDrawStyle;
        // The current tool is replaced by whatever the factory returns, and all stored settings
        // are replayed onto it.
        drawer = DrawerFactory.getDrawer(this.shapeDrawStyle);
        replayDrawerSettings();

        if (drawer.isSupportStokeSetting()) {
            if (pageControl != null) {
                pageControl.showStrokeSettingButton(strokeColor, strokeWidth);
            }
        }

        // Choosing the Image tool opens the image picker at once, unless the switch came from a
        // double tap. pageControl is used here without a null check.
        if (!fromDoubleTap && shapeDrawStyle == ShapeDrawStyle.Image) {
            pageControl.pickImage();
        }
    }

    @Override
    public ShapeDrawStyle getShapeDrawTool() {
        return shapeDrawStyle;
    }

    @Override
    public void setStrokeColor(Integer color) {
        this.strokeColor = color;
        if (drawer != null) {
            drawer.setStrokeColor(this.strokeColor);
        }
    }

    @Override
    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        if (drawer != null) {
            drawer.setStrokeWidth(width);
        }
    }

    @Override
    public void setFillColor(Integer color) {
        this.fillColor = color;
        if (drawer != null) {
            drawer.setFillColor(fillColor);
        }
    }

    @Override
    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
        if (drawer != null) {
            drawer.setFontSize(this.fontSize);
        }
    }

    @Override
    public void editSelectedElement(SvgElement svgElement) {
        Log.d(TAG, "editSelectedElement() called with: svgElement = [" + svgElement + "]");

        setVisibility(View.VISIBLE);
        // Sign elements are prepared for editing before the tool takes them.
        if (svgElement != null && SignUtils.isSignElement(svgElement.getHandleCount())) {
            svgElement.prepareForEdit();
        }
        if (drawer != null) {
            drawer.drawSelectedSvgElement(svgElement);
        }
        if (pageControl != null) {
            showSelectContextMenu();
        }
        invalidate(svgElement.getHitRect());
    }

    @Override
    public void editSelectedElement(List<SvgElement> elements) {
        // Multiple selection works only with SelectDrawer. Any other tool logs a warning and
        // ignores the list.
        if (drawer instanceof SelectDrawer) {
            setVisibility(View.VISIBLE);
            ((SelectDrawer) drawer).setSvgElements(elements);
            invalidate();
        } else {
            Log.w(TAG, "The multiple selection can only apply to Select tool");
        }
    }

    @Override
    public void clear() {
        // With no tool, nothing happens, including no reset of textBuilder.
        if (drawer != null) {
            drawer.clear();
            textBuilder.setLength(0);
            invalidate();
        }
    }

    @Override
    public void setPageControl(IPageControl pageControl) {
        this.pageControl = pageControl;
        if (drawer != null) {
            drawer.setPageControl(pageControl);
        }
    }

    @Override
    public void resetDrawer() {
        if (drawer != null) {
            drawer.reset();
        }
        // Repaints even when there is no tool.
        invalidate();
    }

    @Override
    public void addImage(String imgPath) {
        Log.d(TAG, "addImage() called with: path = [" + imgPath + "]");

        // The Sign tool takes the path as its resource and shows no menu. Any other style is
        // handled as an image tool that adds the image and then shows the menu. Both casts assume
        // the tool matches shapeDrawStyle.
        if (shapeDrawStyle == ShapeDrawStyle.Sign) {
            ((SignDrawer) drawer).setResourcePath(imgPath);
            invalidate();
        } else {
            ((ImageDrawerBase) drawer).addImage(imgPath);
            invalidate();
            showSelectContextMenu();
        }
    }

    @Override
    public SvgElement getCurrentSvgElement() {
        return drawer != null ? drawer.getCurrentSvgElement() : null;
    }

    @Override
    public List<SvgElement> getCurrentSvgElements() {
        if (drawer instanceof SelectDrawer) {
            return ((SelectDrawer) drawer).getSvgElements();
        }
        return null;
    }

    @Override
    public boolean isSupportGestureDetect() {
        return drawer != null && drawer.isSupportGestureDetect();
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        if (drawer != null) {
            // The tool reports whether a redraw is needed. When there is a selection (a current
            // element or a non-empty SelectDrawer list) and the tool is selectable, the menu is
            // shown or hidden as the result says. Then the dirty rectangle, or the whole view if
            // none is given, is repainted. A null result counts as not handled.
            TouchResult touchResult = drawer.onTouchEvent(event);
            if (touchResult != null && touchResult.mIsDrawRequired) {
                if (drawer.getCurrentSvgElement() != null ||
                        (drawer instanceof SelectDrawer && ((SelectDrawer) drawer).getSvgElements() != null && ((SelectDrawer) drawer).getSvgElements().size() > 0)) {
                    if (pageControl != null && drawer.isSelectable()) {
                        if (touchResult.mIsShowSelectContextMenu) {
                            showSelectContextMenu();
                        } else {
                            pageControl.hideSelectContextMenu();
                        }
                    }
                }

                if (touchResult.mDirtyRect != null) {
                    invalidate(touchResult.mDirtyRect);
                } else {
                    invalidate();
                }
            }
            return touchResult != null && touchResult.mIsHandled;
        }
        return false;
    }

    @Override
    public void onAudioBubbleSaved(BubbleTagData bubbleTagData) {
        // Decodes the bubble icon and writes it as a PNG to a cache file named with the current
        // milliseconds. PNG is lossless, so the quality value 100 is ignored. A failed write is
        // only logged, and the path is still passed on.
        Bitmap audioBubbleImage = BitmapFactory.decodeResource(getResources(), bubbleTagData.mResId);

        String cacheFile = getContext().getCacheDir() + "/audio_bubble_" + System.currentTimeMillis() + ".png";
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(cacheFile);
            audioBubbleImage.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (Exception e) {
            Log.e(TAG, "Error when save picture.", e);
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        if (drawer != null) {
            ((AudioBubbleDrawer) drawer).updateBubble(bubbleTagData, cacheFile, audioBubbleImage.getWidth(), audioBubbleImage.getHeight());
        }
        // Recycled only after its width and height have been read. The bitmap is not used again.
        audioBubbleImage.recycle();
        invalidate();
    }

    @Override
    public void setTextTagData(TextTagData textTagData) {
        // Passed to the tool. With the Text tool, it is also applied to the current element, which
        // is cast to a text area.
        if (drawer != null) {
            drawer.setTextTagData(textTagData);
        }
        if (drawer != null && drawer.getCurrentSvgElement() != null && shapeDrawStyle == ShapeDrawStyle.Text) {
            ((SVGTextareaElement) drawer.getCurrentSvgElement()).applyTextTagData(textTagData);
        }
    }

    @Override
    public void addSignField(int signatureFieldType, int left, int top) {
        // Switches to the Sign tool, so a new tool receives the replayed settings.
        setShapeDrawTool(ShapeDrawStyle.Sign);
        drawer.setSignFieldType(signatureFieldType);

        drawer.setDrawCallback(drawCallback);

        float fontSize = 12;
        // Goes through setFontSize, so 12 is also stored for later tools.
        setFontSize(fontSize);

        // Fixed sizes are used for the new field.
        if (signatureFieldType == 100) {
            drawer.addSignField(left, top, 18, 18);
        } else if (signatureFieldType == 60 || signatureFieldType == 70) {
            drawer.addSignField(left, top, SignDrawer.SIGN_WIDTH, SignDrawer.SIGN_HEIGHT);
        } else {
            drawer.addSignField(left, top, 100, 18);
        }
    }

    @Override
    public void onDisplayMatrixChanged(Matrix matrix) {
        // Maps the page rectangle through the display matrix. For page 612x792 with scale 1.765
        // and translate (0, 261.2), this gives (0, 261.2, 1080, 1658.8). The rectangle is updated
        // even with no tool and is replayed onto the next one.
        RectF dimensionRect = new RectF(0, 0, pageWidth, pageHeight);
        matrix.mapRect(drawableRectF, dimensionRect);
        if (drawer != null) {
            drawer.setDrawableRectF(drawableRectF);
        }
    }

    private void reselectElement(SvgElement svgElement) {
        // Hides the menu, resets the current tool, selects the element, repaints, and shows the
        // menu at the element's bounds. pageControl and drawer must be set.
        pageControl.hideSelectContextMenu();

        drawer.reset();
        drawer.drawSelectedSvgElement(svgElement);
        invalidate();
        showSelectContextMenu();
    }

    /** Gives a new drawer every stored setting, callback, the undo target and the drawable area. */
    private void replayDrawerSettings() {
        drawer.setDrawCallback(drawCallback);
        drawer.setSelectCallback(selectCallback);
        drawer.setMovableCallback(movableCallback);
        drawer.setStrokeColor(strokeColor);
        drawer.setStrokeWidth(strokeWidth);
        drawer.setFillColor(fillColor);
        drawer.setPageControl(pageControl);
        drawer.setFontSize(fontSize);
        drawer.setUndoable(this);

        if (drawableRectF != null) {
            drawer.setDrawableRectF(drawableRectF);
        }
    }

    /**
     * Switches to a SelectDrawer if needed, then replaces its selection with the given elements
     * and shows the menu for the group.
     */
    private void reselectElements(List<SvgElement> newElements) {
        pageControl.hideSelectContextMenu();

        if (!(drawer instanceof SelectDrawer)) {
            // The replacement SelectDrawer gets the stored settings, callbacks, page control,
            // undo target and drawable area.
            drawer = DrawerFactory.getDrawer(ShapeDrawStyle.Select);
            replayDrawerSettings();
        }

        drawer.reset();
        ((SelectDrawer) drawer).setSvgElements(newElements);
        invalidate();
        showSelectContextMenu();
    }

    /**
     * Builds a new list of element copies, so the caller's list is never changed here.
     */
    private static List<SvgElement> cloneElements(List<SvgElement> elements) {
        List<SvgElement> newElements = new ArrayList<>(elements.size());
        for (SvgElement element : elements) {
            newElements.add(element.copy());
        }

        return newElements;
    }

    // Types 0 and 1 are add and remove, type 2 is modify.
    @Override
    public void undo(int type, SvgElement svgElement) {
        // Add and remove are logged and ignored, and unknown types fall through silently. Modify
        // reselects a copy of the given state.
        switch (type) {
            case 0:
            case 1:
                Log.e(TAG, "undo: Unsupported type ADD or REMOVE");
                break;

            case 2:
                reselectElement(svgElement.copy());
                break;
        }
    }

    @Override
    public void undo(int type, List<SvgElement> svgElements) {
        // Same rules as the single-element undo, applied to a whole selection through copies.
        switch (type) {
            case 0:
            case 1:
                Log.e(TAG, "undo: Unsupported type ADD or REMOVE");
                break;

            case 2:
                reselectElements(cloneElements(svgElements));
                break;
        }
    }

    @Override
    public void redo(int type, SvgElement svgElement) {
        // Mirrors undo: the passed element is the state to show.
        switch (type) {
            case 0:
            case 1:
                Log.e(TAG, "undo: Unsupported type ADD or REMOVE");
                break;

            case 2:
                reselectElement(svgElement.copy());
                break;
        }
    }

    @Override
    public void redo(int type, List<SvgElement> svgElements) {
        // Mirrors the list undo: the passed elements are copied and reselected.
        switch (type) {
            case 0:
            case 1:
                Log.e(TAG, "undo: Unsupported type ADD or REMOVE");
                break;

            case 2:
                reselectElements(cloneElements(svgElements));
                break;
        }
    }

    private void showSelectContextMenu() {
        // A single element whose bounds are all zero gets no menu. Otherwise the element is
        // recorded in AnnotationDataMgr, and the menu is hidden and shown again at its bounds with
        // its style and flag false. A multiple selection uses SelectDrawer's rectangle with flag
        // true.
        if (pageControl != null && drawer != null) {
            if (drawer.getCurrentSvgElement() != null) {
                RectF rectf = drawer.getCurrentSvgElement().getBounds();
                if (rectf.left == 0 && rectf.top == 0
                        && rectf.right == 0 && rectf.bottom == 0)
                    return;
                AnnotationDataMgr.getInstance().setCurrentElement(drawer.getCurrentSvgElement());
                pageControl.hideSelectContextMenu();
                pageControl.showSelectContextMenu(drawer.getCurrentSvgElement().getBounds(), drawer.getCurrentSvgElement().getDrawStyle(), false);
            } else if (drawer instanceof SelectDrawer) {
                pageControl.showSelectContextMenu(((SelectDrawer) drawer).getDrawRectF(), ShapeDrawStyle.Select, true);
            }
        }
    }
}
