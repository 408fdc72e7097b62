/*
 * Hosts an annotation page as a stack of full-size layers: a background image, a committed SVG
 * layer, a draw layer for the element being edited, a movable layer for text entry, a
 * position-comment layer, and four mask views around the page. The background layer owns the
 * display matrix and pushes every change to the other layers and to this view, which keeps the
 * matrix and its inverse for point mapping and resizes the masks. Editing moves an element out of
 * the SVG layer: it is hidden there and handed to the draw layer. Committing reverses this,
 * passing the element back to the SVG layer and clearing the draw layer. Undo history, the page
 * control and signing state live in shared singletons (UndoRedoManager, AnnotationDataMgr), so
 * calls here also change state that other pages see.
 */
package com.belrazo.binder.ui.annotation.pageview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.annotation.svg.SVGTextareaElement;
import com.annotation.svg.SvgBubble;
import com.annotation.svg.SvgCheckboxElement;
import com.annotation.svg.SvgElement;
import com.annotation.svg.SvgImageElement;
import com.annotation.svg.SvgSignatureElement;
import com.annotation.svg.TextState;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.BackgroundLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.DrawLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.ILayer;
import com.belrazo.binder.ui.annotation.pageview.layer.MovableLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.SvgLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.MovableCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.SignDrawer;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.annotation.pageview.undo.Undoable;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoableAction;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.util.Log;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Implements the layer callbacks itself, so the draw, movable and SVG layers report drawing,
 * moving and selection back here, and the background layer reports matrix changes here.
 */
public class AnnotationView extends PageViewBase implements IAnnotationView, ILayer.MatrixListener, DrawCallback, MovableCallback, SelectCallback {

    private final static String TAG = "AnnotationView";
    /**
     * True once a second pointer goes down in the current gesture; while it is set, touches are
     * not forwarded to the draw layer, so a pinch does not also draw a stroke.
     */
    private boolean pointerDown = false;
    private BackgroundLayer backgroundLayer;
    private SvgLayer svgLayer;
    private View leftMask;
    private View rightMask;
    private View topMask;
    private View bottomMask;
    private MovableLayer movableLayer;
    private DrawLayer drawLayer;
    /**
     * Keys 1, 2 and 3 map to the SVG, draw and movable layers, filled once in initView.
     */
    private Map<Integer, Undoable> layersById = new HashMap<>();
    private IPageControl pageControl;
    private float pageWidth;
    private float pageHeight;
    private float layerWidth;
    private float layerHeight;
    /**
     * Page-to-screen matrix, null until the background layer first reports a matrix;
     * getBitmapSizeForPDFRender dereferences it without a check, so it must not be called before
     * that.
     */
    private Matrix displayMatrix;
    /**
     * Starts as identity, so screen-to-page mapping passes points through unchanged until the
     * first matrix change.
     */
    private Matrix inverseMatrix = new Matrix();
    private IAnnotationView.EraseCallback eraseCallback = null;
    private IAnnotationView.MatrixChangedCallback matrixChangedCallback = null;
    /**
     * Soft references to every background bitmap handed to the background layer through these
     * methods; onDetachedFromWindow recycles whichever are still reachable.
     */
    private List<SoftReference<Bitmap>> bitmapReferences = new ArrayList<>();
    private PositionCommentLayer positionCommentLayer;
    /**
     * Id of the element last opened for editing while the sign stage is 2; getCurrentElementId
     * falls back to it once the draw layer no longer holds an element.
     */
    private String signElementId;

    public AnnotationView(Context context) {
        super(context);
        initView();
    }

    public AnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AnnotationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(21)
    public AnnotationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Children added later are drawn on top, so the stack from bottom to top is background, SVG,
     * draw, movable, position comments, then the four masks. The draw and movable layers start
     * GONE and are shown only when editing starts.
     */
    protected void initView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        backgroundLayer = new BackgroundLayer(this.getContext());
        addView(backgroundLayer, params);

        svgLayer = new SvgLayer(this.getContext());
        addView(svgLayer, params);

        drawLayer = new DrawLayer(this.getContext());
        drawLayer.setVisibility(GONE);
        addView(drawLayer, params);

        movableLayer = new MovableLayer(this.getContext());
        movableLayer.setVisibility(GONE);
        addView(movableLayer, params);

        positionCommentLayer = new PositionCommentLayer(this.getContext());
        addView(positionCommentLayer, params);

        // Each mask starts with zero thickness along its free axis; onDisplayMatrixChanged later
        // sizes it to the gap between the view edge and the mapped page.
        FrameLayout.LayoutParams leftMaskParams = new FrameLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        leftMaskParams.gravity = Gravity.LEFT;

        FrameLayout.LayoutParams rightMaskParams = new FrameLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        rightMaskParams.gravity = Gravity.RIGHT;

        FrameLayout.LayoutParams topMaskParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        topMaskParams.gravity = Gravity.TOP;

        FrameLayout.LayoutParams bottomMaskParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        bottomMaskParams.gravity = Gravity.BOTTOM;

        leftMask = new View(this.getContext());
        addView(leftMask, leftMaskParams);

        rightMask = new View(this.getContext());
        addView(rightMask, rightMaskParams);

        topMask = new View(this.getContext());
        addView(topMask, topMaskParams);

        bottomMask = new View(this.getContext());
        addView(bottomMask, bottomMaskParams);

        layersById.put(1, svgLayer);
        layersById.put(2, drawLayer);
        layersById.put(3, movableLayer);

        // The background layer is the single source of the display matrix; each listener
        // registered here, this view included, receives its changes.
        backgroundLayer.addMatrixListener(svgLayer);
        backgroundLayer.addMatrixListener(drawLayer);
        backgroundLayer.addMatrixListener(movableLayer);
        backgroundLayer.addMatrixListener(positionCommentLayer);
        backgroundLayer.addMatrixListener(this);
        // mLayers is the list that setPageSize and showBackground iterate to pass the page size to
        // every layer.
        mLayers.add(drawLayer);
        mLayers.add(svgLayer);
        mLayers.add(backgroundLayer);
        mLayers.add(movableLayer);
        if (positionCommentLayer != null) {
            mLayers.add(positionCommentLayer);
        }

        svgLayer.setSelectCallback(this);
        movableLayer.setSelectCallback(this);
    }

    /**
     * In edit mode the event is consumed (returns true) and, with a single pointer, goes to the
     * draw layer; pan and zoom gestures run only if the draw layer allows gesture detection.
     * Outside edit mode gestures always run and false is returned, so the event can still reach
     * other handlers.
     */
    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        // ACTION_DOWN starts a new gesture, so the multi-touch flag is cleared here and set again
        // only on a pointer-down action.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pointerDown = false;
        } else if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN || event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN) {
            pointerDown = true;
        }
        if (mEditMode) {
            if (drawLayer.isSupportGestureDetect()) {
                super.handleTouchEvent(event);
                detectGeneralGesture(event);
            }
            if (!pointerDown && drawLayer != null) {
                return drawLayer.handleTouchEvent(event);
            }
            return true;
        } else {
            super.handleTouchEvent(event);
            detectGeneralGesture(event);
            return false;
        }
    }

    @Override
    public void setPrimary(boolean isPrimary) {
        if (isPrimary && svgLayer != null) {
            svgLayer.invalidate();
        }
    }

    /**
     * With is2Display true, points go from page to screen through displayMatrix; with false, they
     * go from screen to page through the inverse. The array is changed in place. In the
     * page-to-screen direction, points are left unchanged while displayMatrix is still null.
     */
    @Override
    public void mapPoint(float[] points, boolean is2Display) {
        Matrix dm = displayMatrix;
        if (dm != null && is2Display) {
            dm.mapPoints(points);
        }
        Matrix im = inverseMatrix;
        if (im != null && !is2Display) {
            im.mapPoints(points);
        }
    }

    /**
     * Maps the full layer rectangle through the display matrix to get the on-screen pixel size.
     * For example, a 600 by 800 layer under a uniform scale of 2 gives {1200, 1600}; the casts
     * truncate any fraction.
     */
    @Override
    public int[] getBitmapSizeForPDFRender() {
        int[] result = new int[2];
        RectF rectF = new RectF(0, 0, layerWidth, layerHeight);
        displayMatrix.mapRect(rectF);
        result[0] = (int) rectF.width();
        result[1] = (int) rectF.height();
        return result;
    }

    /**
     * Resets the layer size to the unrotated page size; a later showBackground with a rotation of
     * 90 or 270 swaps the two again.
     */
    @Override
    public void setPageSize(float width, float height) {
        Log.d(TAG, "setPageSize: " + width + ", " + height);
        pageWidth = width;
        pageHeight = height;
        layerWidth = pageWidth;
        layerHeight = pageHeight;
        for (ILayer layer : mLayers) {
            layer.setPageSize(layerWidth, layerHeight);
        }
    }

    /**
     * Arrow lines get the color as both fill and stroke, presumably so the arrow head is filled;
     * every other tool gets only a stroke, and its fill is cleared to null.
     */
    @Override
    public void setColor(int color) {
        if (drawLayer != null) {
            if (drawLayer.getShapeDrawTool() == ShapeDrawStyle.ArrowLine) {
                drawLayer.setFillColor(color);
                drawLayer.setStrokeColor(color);
            } else {
                drawLayer.setStrokeColor(color);
                drawLayer.setFillColor(null);
            }
        }
    }

    @Override
    public void showBackground(String filePath) {
        // With no file, and only when the page size is known and non-zero, a page-sized ARGB_8888
        // bitmap is created and used as the background without decoding anything.
        if (TextUtils.isEmpty(filePath)) {
            if (pageWidth != 0 && pageHeight != 0) {
                Bitmap whiteBitmap = Bitmap.createBitmap((int) pageWidth, (int) pageHeight, Bitmap.Config.ARGB_8888);
                backgroundLayer.setImageBitmapResetBase(whiteBitmap, true);
            }
        } else {
            // The decoded bitmap is downsampled toward 1024 by 1024 and may be null if decoding
            // fails or runs out of memory.
            backgroundLayer.setImageBitmapResetBase(decodeScaledBitmap(filePath, 1024,
                            1024, true),
                    true);
        }
    }

    @Override
    public void showBackground(String filePath, int rotation, boolean isGif, boolean hd) {
        Log.d(TAG, "showBackground() called with: path = [" + filePath + "], rotation = [" + rotation + "]], isGif = [" + isGif + "]");
        // A quarter turn swaps the layer's width and height. For example, a 600 by 800 page with
        // rotation 90 or 270 gives an 800 by 600 layer; rotation 0 or 180 keeps 600 by 800.
        if (rotation % 180 != 0) {
            layerWidth = pageHeight;
            layerHeight = pageWidth;
        } else {
            layerWidth = pageWidth;
            layerHeight = pageHeight;
        }
        for (ILayer layer : mLayers) {
            layer.setPageSize(layerWidth, layerHeight);
        }
        // For a GIF, only the bounds are read. A blank ALPHA_8 bitmap of the downsampled size is
        // installed so the background layer gets its geometry and rotation, and then Glide loads
        // the animation into that layer at the same size.
        if (isGif) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, opts);
            int w, h;
            // If the bounds cannot be read (out sizes not positive), the page size is used
            // instead. Otherwise, for a 2048 by 2048 GIF the sample size works out to 2, giving
            // 1024 by 1024.
            if (opts.outWidth > 0 && opts.outHeight > 0) {
                int insampleSize = AnnotationView.calculateInSampleSize2(opts.outWidth, opts.outHeight,
                        1024,
                        1024);
                w = opts.outWidth / insampleSize;
                h = opts.outHeight / insampleSize;
            } else {
                w = (int) pageWidth;
                h = (int) pageHeight;
            }
            Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
            bitmapReferences.add(new SoftReference<Bitmap>(bm));
            backgroundLayer.setImageBitmapResetBase(bm, true, rotation);
            showBackgroundAsGif(filePath, w, h);
        } else {
            Bitmap bm;
            // hd decodes the full-resolution image and hides the SVG and comment layers, so only
            // the page is shown. The normal path decodes a downsampled image and makes both layers
            // visible again.
            if (hd) {
                bm = decodeBitmap(filePath);
                if (svgLayer != null) {
                    svgLayer.setVisibility(GONE);
                }
                if (positionCommentLayer != null) {
                    positionCommentLayer.setVisibility(View.GONE);
                }
            } else {
                bm = decodeScaledBitmap(filePath, 1024, 1024, true);
                if (svgLayer != null) {
                    svgLayer.setVisibility(VISIBLE);
                }
                if (positionCommentLayer != null) {
                    positionCommentLayer.setVisibility(View.VISIBLE);
                }
            }

            bitmapReferences.add(new SoftReference<Bitmap>(bm));
            backgroundLayer.setImageBitmapResetBase(bm, true, rotation);
        }

        // If an element was being edited, or in sign stage 2 one was last opened, it is reopened
        // so that its edit state is rebuilt over the new background.
        if (!TextUtils.isEmpty(getCurrentElementId())) {
            if (svgLayer != null) {
                editElement(svgLayer.getElementById(getCurrentElementId()));
            }
        }
    }

    @Override
    public void showBackground(InputStream inputStream) {
        Bitmap bm = BitmapFactory.decodeStream(inputStream);
        backgroundLayer.setImageBitmapResetBase(bm, true);
    }

    @Override
    public void showBackground(Bitmap bitmap) {
        bitmapReferences.add(new SoftReference<Bitmap>(bitmap));
        backgroundLayer.setImageBitmapResetBase(bitmap, true);
    }

    @Override
    public void showBackground(Bitmap bitmap, boolean resetBase) {
        bitmapReferences.add(new SoftReference<Bitmap>(bitmap));
        backgroundLayer.setImageBitmapResetBase(bitmap, resetBase);
    }

    @Override
    public void showBackground(Bitmap bitmap, int rotation, boolean resetBase) {
        bitmapReferences.add(new SoftReference<Bitmap>(bitmap));
        backgroundLayer.setImageBitmapResetBase(bitmap, resetBase, rotation);
    }

    /**
     * The pending element is committed before the tool switch so that an element half-edited with
     * the old tool is not left in the draw layer.
     */
    @Override
    public void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle) {
        Log.d(TAG, "setShapeDrawTool() called with: shapeDrawStyle = [" + shapeDrawStyle + "]");
        onDrawFinished();
        if (pageControl != null) {
            pageControl.hideSelectContextMenu();
        }
        drawLayer.setShapeDrawTool(shapeDrawStyle);
    }

    /**
     * Requires an element in the draw layer; ele is used without a null check. In Select mode the
     * draw tool first switches to the element's own style, so the following dispatch edits it with
     * the matching tool.
     */
    @Override
    public void editSelectedElement() {
        if (pageControl != null) {
            pageControl.hideSelectContextMenu();
        }
        SvgElement ele = drawLayer.getCurrentSvgElement();
        if (drawLayer.getShapeDrawTool() == ShapeDrawStyle.Select) {
            drawLayer.setShapeDrawTool(ele.getDrawStyle());
            pageControl.setShapeDrawTool(ele.getDrawStyle());
            drawLayer.editSelectedElement(ele);
        }
        if (ele.getDrawStyle() == ShapeDrawStyle.Text) {
            startEditText((SVGTextareaElement) ele);
        } else if (ele.getDrawStyle() == ShapeDrawStyle.Signature) {
            pageControl.editSignature();
        } else if (ele.getDrawStyle() == ShapeDrawStyle.AudioBubble) {
            pageControl.editAudioBubble(((SvgBubble) ele).toBubbleTagData());
        } else if (ele.getDrawStyle() == ShapeDrawStyle.Sign) {
            // Sign elements are dispatched on their handle count: 60 opens signature editing, 70
            // opens initials editing, 90 opens text editing, 80 writes today's date formatted by
            // the page control, and 100 toggles a checkbox.
            int handleCount = ele.getHandleCount();
            if (handleCount == 60) {
                pageControl.editSignature();
            } else if (handleCount == 70) {
                pageControl.editInitials();
            } else if (handleCount == 90) {
                startEditText((SVGTextareaElement) ele);
            } else if (handleCount == 80) {
                String date = pageControl.formatDate(new Date());
                ((TextState) ele).setText(date);
                drawLayer.invalidate(ele.getHitRect());
                // After the element's value changes in place, the action bar button is refreshed,
                // because the page may now count as fully signed.
                pageControl.showActionBarRightButton(isAllElementSigned());
            } else if (handleCount == 100) {
                SvgCheckboxElement svgCheckbox = (SvgCheckboxElement) ele;
                svgCheckbox.setChecked(!svgCheckbox.isChecked());
                drawLayer.invalidate(ele.getHitRect());
                pageControl.showSelectContextMenu(ele.getBounds(), ele.getDrawStyle(), false);
                pageControl.showActionBarRightButton(isAllElementSigned());
            }
        }
    }

    @Override
    public void setFillColor(Integer color) {
        if (drawLayer != null) {
            drawLayer.setFillColor(color);
        }
    }

    /**
     * ShapeDrawStyle.None keeps whatever tool the draw layer already has; the callbacks are wired
     * before edit mode is switched on, so the first touch in edit mode already reports back here.
     */
    @Override
    public void startAnnotationWithShapeDrawTool(ShapeDrawStyle tool) {
        Log.d(TAG, "startAnnotationWithShapeDrawTool() called with: tool = [" + tool + "]");
        drawLayer.setVisibility(VISIBLE);
        if (tool != ShapeDrawStyle.None) {
            drawLayer.setShapeDrawTool(tool);
        }
        drawLayer.setDrawCallback(this);
        drawLayer.setSelectCallback(this);
        drawLayer.setMovableCallback(this);
        mEditMode = true;
    }

    /**
     * The draw layer is hidden, and the shared undo history is reset whether or not changes are
     * committed, so no undo entry outlives the editing session.
     */
    @Override
    public void stopAnnotation(boolean commitChanges) {
        Log.i(TAG, "stopAnnotation() called with: save = {}", commitChanges);
        if (commitChanges) {
            onDrawFinished();
        }
        drawLayer.setVisibility(GONE);
        UndoRedoManager.getInstance().reset();
        mEditMode = false;
    }

    @Override
    public float getScale() {
        return svgLayer.getScale();
    }

    @Override
    public boolean isMovableLayerVisible() {
        return movableLayer != null && movableLayer.getVisibility() == VISIBLE;
    }

    /**
     * The id is read before onDrawFinished because committing clears the draw layer's current
     * element.
     */
    @Override
    public void bringSelectedElementToFront() {
        String elementId = drawLayer.getCurrentSvgElement().getUniqueId();
        onDrawFinished();
        svgLayer.bringToFront(elementId);
    }

    @Override
    public void setStrokeColor(Integer color) {
    }

    @Override
    public void setFontSize(float fontSize) {
        if (drawLayer != null) {
            drawLayer.setFontSize(fontSize);
        }
    }

    @Override
    public void deleteSelectedElement() {
        // An element without a unique id has never been committed to the SVG layer, so clearing
        // the draw layer is enough. A committed one must also be removed from the SVG layer, where
        // it is only hidden while being edited.
        SvgElement ele = drawLayer.getCurrentSvgElement();
        if (ele != null) {
            if (ele.getUniqueId() == null) {
                drawLayer.clear();
            } else {
                drawLayer.clear();
                svgLayer.removeSvg(ele.getUniqueId());
            }
        } else {
            // No ele is selected or dragging a selection area
            if (drawLayer.getShapeDrawTool() == ShapeDrawStyle.Select) {
                // With no single element, a rectangle selection in Select mode may hold several;
                // they are removed from the SVG layer in one call by their ids.
                List<SvgElement> eles = drawLayer.getCurrentSvgElements();
                if (eles != null && eles.size() > 0) {
                    List<String> ids = new ArrayList<String>(eles.size());
                    for (SvgElement se : eles) {
                        ids.add(se.getUniqueId());
                    }
                    svgLayer.removeSvg(ids);
                }
            }
        }

        pageControl.hideSelectContextMenu();
        drawLayer.resetDrawer();
        // Only in sign stages 1 and 4 does deleting a field change whether the right action bar
        // button should show.
        if (AnnotationDataMgr.getInstance().getSignStage() == 1 || AnnotationDataMgr.getInstance().getSignStage() == 4) {
            pageControl.showActionBarRightButton(isAllElementSigned());
        }
    }

    @Override
    public void doneSelectedElement() {
        onDrawFinished();
        pageControl.hideSelectContextMenu();
        drawLayer.resetDrawer();
        if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
            pageControl.showActionBarRightButton(isAllElementSigned());
        }
    }

    /**
     * Same as the no-argument version, but the callback is passed through commitElement to
     * svgLayer.addSvg for a single element; the multi-element path does not pass it.
     */
    @Override
    public void doneSelectedElement(Interactor.Callback<Void> callback) {
        onDrawFinished(callback);
        pageControl.hideSelectContextMenu();
        drawLayer.resetDrawer();
        if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
            pageControl.showActionBarRightButton(isAllElementSigned());
        }
    }

    /**
     * Propagates the page control to every layer and to the shared undo manager, which keeps it
     * until onDetachedFromWindow sets it back to null.
     */
    @Override
    public void setPageControl(IPageControl pageControl) {
        Log.w(TAG, "setPageControl pageControl=" + pageControl);
        this.pageControl = pageControl;
        drawLayer.setPageControl(this.pageControl);
        svgLayer.setPageControl(this.pageControl);
        movableLayer.setPageControl(this.pageControl);
        positionCommentLayer.setPageControl(pageControl);
        UndoRedoManager.getInstance().setPageControl(pageControl);
    }

    @Override
    public void setModelCallback(ModelCallback callback) {
        svgLayer.setModelCallback(callback);
    }

    /**
     * The undo/redo flag is raised before anything else runs. If the last undo entry belongs to
     * the SVG layer, the element being edited is committed first, so that the undo runs against
     * the SVG layer with that element back in it.
     */
    @Override
    public void undo() {
        Log.d(TAG, "undo() called with: ");
        UndoRedoManager.getInstance().mIsUndoRedoAction = true;
        UndoableAction action = UndoRedoManager.getInstance().getLastUndo();
        if (action != null && action.mLayer == svgLayer) {
            onDrawFinished();
        }
        UndoRedoManager.getInstance().undo();
    }

    @Override
    public void redo() {
        Log.d(TAG, "redo() called with: ");
        UndoRedoManager.getInstance().mIsUndoRedoAction = true;
        // If the next redo belongs to the draw layer and nothing is being edited, the action's new
        // element is hidden in the SVG layer before the redo runs.
        UndoableAction action = UndoRedoManager.getInstance().getLastRedo();
        if (action != null && action.mLayer == drawLayer && drawLayer.getCurrentSvgElement() == null) {
            svgLayer.hideSvg(action.mNewSvgElement.getUniqueId(), true);
        }
        UndoRedoManager.getInstance().redo();
    }

    @Override
    public void addImage(String imagePath) {
        drawLayer.addImage(imagePath);
    }

    /**
     * Acts only when the draw layer holds a signature element. An empty path means the signature
     * was cleared: in sign stage 4 the field is removed, and in stage 2 it is reset to an empty
     * placeholder and committed.
     */
    @Override
    public void onSignatureSaved(String filePath) {
        SvgElement element = drawLayer.getCurrentSvgElement();
        if (element != null && element instanceof SvgSignatureElement) {
            if (TextUtils.isEmpty(filePath)) {
                if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                    String uniqueId = element.getUniqueId();
                    drawLayer.resetDrawer();
                    svgLayer.removeSvg(uniqueId);
                } else if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
                    element.setHidden(false);
                    ((SvgSignatureElement) element).setFilePath(null);
                    ((SvgSignatureElement) element).setHref(null);
                    float width = ((SvgSignatureElement) element).getWidth();
                    float height = ((SvgSignatureElement) element).getHeight();
                    // The larger of the two size ratios keeps the placeholder's aspect ratio at
                    // SIGN_WIDTH:SIGN_HEIGHT while covering the old box. For example, an element 2
                    // times SIGN_WIDTH wide and 1.5 times SIGN_HEIGHT tall gives a ratio of 2, so
                    // it becomes 2 times each constant.
                    float ratio = Math.max((width / SignDrawer.SIGN_WIDTH), (height / SignDrawer.SIGN_HEIGHT));
                    ((SvgSignatureElement) element).setWidth(SignDrawer.SIGN_WIDTH * ratio);
                    ((SvgSignatureElement) element).setHeight(SignDrawer.SIGN_HEIGHT * ratio);
                    element.computeBounds();
                    onDrawFinished();
                }
            } else {
                // Bounds are recomputed from the new file while the element is unhidden; it is
                // then hidden again and stays in the draw layer with its context menu shown,
                // uncommitted.
                element.setHidden(false);
                ((SvgSignatureElement) element).setFilePath(filePath);
                ((SvgSignatureElement) element).setHref(SignUtils.getNameForServer(new File(filePath).getName()));
                element.computeBounds();
                element.setHidden(true);
                drawLayer.invalidate(element.getHitRect());
                pageControl.showSelectContextMenu(drawLayer.getCurrentSvgElement().getBounds(), drawLayer.getCurrentSvgElement().getDrawStyle(), false);
            }
            pageControl.showActionBarRightButton(isAllElementSigned());
        }
    }

    @Override
    public void onAudioBubbleSaved(BubbleTagData bubbleTagData) {
        Log.d(TAG, "onAudioBubbleSaved() called with: bubbleTagData = [" + bubbleTagData + "]");
        drawLayer.onAudioBubbleSaved(bubbleTagData);
        pageControl.showSelectContextMenu(drawLayer.getCurrentSvgElement().getBounds(), drawLayer.getCurrentSvgElement().getDrawStyle(), false);
    }

    @Override
    public void setTextTagData(TextTagData textTagData) {
        // The draw layer receives the new text style first; the movable layer's text editor is
        // refreshed only when an element is actually being edited.
        drawLayer.setTextTagData(textTagData);
        if (drawLayer.getCurrentSvgElement() != null) {
            refreshEditText();
        }
    }

    @Override
    public void doneEditText() {
        // The draw layer was made INVISIBLE by startEditText and is shown again before the text
        // element is committed.
        drawLayer.setVisibility(VISIBLE);
        onDrawFinished();
    }

    @Override
    public boolean isScaled() {
        return backgroundLayer.isScaled();
    }

    @Override
    public void invalidateDrawLayer() {
        if (drawLayer != null) {
            drawLayer.invalidate();
        }
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        if (drawLayer != null) {
            drawLayer.setStrokeWidth(strokeWidth);
        }
    }

    /**
     * Updates both the SVG layer and the undo history, so later undo or redo steps find the
     * element under its new id.
     */
    @Override
    public void idMap(String oldId, String newId) {
        svgLayer.idMap(oldId, newId);
        UndoRedoManager.getInstance().idMap(oldId, newId);
    }

    /**
     * Commits either the single element being edited or, failing that, a non-empty
     * multi-selection; with neither, nothing happens.
     */
    @Override
    public void onDrawFinished() {
        if (drawLayer.getCurrentSvgElement() != null) {
            SvgElement ele = drawLayer.getCurrentSvgElement();
            Log.d(TAG, "onDrawFinished() called with: svgElement = [" + ele + "]");
            commitElement(ele, null);
        } else if (drawLayer.getCurrentSvgElements() != null && drawLayer.getCurrentSvgElements().size() > 0) {
            commitElements(drawLayer.getCurrentSvgElements());
        }

    }

    public void onDrawFinished(Interactor.Callback<Void> callback) {
        if (drawLayer.getCurrentSvgElement() != null) {
            commitElement(drawLayer.getCurrentSvgElement(), callback);
        } else if (drawLayer.getCurrentSvgElements() != null && drawLayer.getCurrentSvgElements().size() > 0) {
            commitElements(drawLayer.getCurrentSvgElements());
        }

    }

    /**
     * Only editable elements go back to the SVG layer, with a random UUID assigned if the element
     * is new. Non-editable ones are dropped, but the draw layer is still reset and cleared and the
     * movable layer's edit ends in every case.
     */
    private void commitElement(SvgElement ele, Interactor.Callback<Void> callback) {
        Log.i(TAG, "onDrawFinished() called with: svgElement = {}, callback = {}", ele, callback);
        if (svgLayer != null) {
            if (ele != null && ele.isEditable()) {
                if (ele.getUniqueId() == null) {
                    ele.setUniqueId(UUID.randomUUID().toString());
                }
                ele.setHidden(false);
                pageControl.hideSelectContextMenu();
                // unapplyMatrix runs before addSvg, so the SVG layer stores the element with its
                // layer matrix removed.
                svgLayer.unapplyMatrix(ele);
                svgLayer.addSvg(ele, callback);
            }
        }
        if (drawLayer != null) {
            drawLayer.resetDrawer();
            drawLayer.clear();
        }
        if (movableLayer != null) {
            movableLayer.doneEdit();
        }
    }

    /**
     * Unlike commitElement, no ids are assigned. The whole list, including any non-editable
     * elements, is passed to the SVG layer in one call; only the editable ones are unhidden and
     * have the matrix removed.
     */
    private void commitElements(List<SvgElement> eles) {
        Log.d(TAG, "onDrawFinished() called with: svgElements = [" + eles + "]");
        if (svgLayer != null) {
            for (SvgElement se : eles) {
                if (se != null && se.isEditable()) {
                    se.setHidden(false);
                    svgLayer.unapplyMatrix(se);
                }
            }
            svgLayer.addSvg(eles);
            pageControl.hideSelectContextMenu();
        }
        if (drawLayer != null) {
            drawLayer.resetDrawer();
            drawLayer.clear();
        }
        if (movableLayer != null) {
            movableLayer.doneEdit();
        }
    }

    /**
     * Shows the draw layer and wires drawing and selection callbacks, but does not set edit mode
     * or a movable callback, unlike startAnnotationWithShapeDrawTool.
     */
    @Override
    public void addSignField(int type, int width, int height) {
        drawLayer.setVisibility(VISIBLE);
        drawLayer.setDrawCallback(this);
        drawLayer.setSelectCallback(this);
        drawLayer.addSignField(type, width, height);
    }

    @Override
    public boolean isElementSelected() {
        if (drawLayer != null) {
            return (drawLayer.getCurrentSvgElement() != null || (drawLayer.getCurrentSvgElements() != null && drawLayer.getCurrentSvgElements().size() > 0));
        }
        return false;
    }

    @Override
    public boolean selectElementByXY(float x, float y) {
        // Hit-testing uses the current draw tool, so the same point may select different elements
        // under different tools.
        SvgElement ele = svgLayer.selectElementByXY(x, y, drawLayer.getShapeDrawTool());
        Log.d(TAG, "selectElementByXY: selected element is " + ele);
        if (ele == null) {
            return false;
        }
        // Any element already in the draw layer is committed before the new one is taken out of
        // the SVG layer, so that only one element is ever being edited.
        onDrawFinished();
        editElement(ele);
        UserObject assignee = AnnotationDataMgr.getInstance().getSignee(ele.getUniqueId());
        // In sign stage 1, tapping a field assigned to another signee makes that signee current
        // and redraws the view.
        if (assignee != null && !assignee.equals(AnnotationDataMgr.getInstance().getAssignee()) && AnnotationDataMgr.getInstance().getSignStage() == 1) {
            AnnotationDataMgr.getInstance().setAssignee(assignee);
            pageControl.updateSigner();
            invalidate();
        }
        return true;
    }

    /**
     * Moves one committed element into editing: it is hidden in the SVG layer with the undo/redo
     * flag raised only around the hideSvg call, then handed to the draw layer.
     */
    private void editElement(SvgElement element) {
        if (element != null) {
            if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
                signElementId = element.getUniqueId();
            }
            UndoRedoManager.getInstance().mIsUndoRedoAction = true;
            svgLayer.hideSvg(element.getUniqueId(), true);
            UndoRedoManager.getInstance().mIsUndoRedoAction = false;
            drawLayer.editSelectedElement(element);
        }
    }

    @Override
    public void selectElementByRect(RectF hitRect) {
        // Same move as editElement for every element inside the rectangle, with the flag raised
        // once around the whole loop; an empty result leaves the draw layer untouched.
        List<SvgElement> eles = svgLayer.selectElementsByRect(hitRect, drawLayer.getShapeDrawTool());
        if (eles != null && !eles.isEmpty()) {
            UndoRedoManager.getInstance().mIsUndoRedoAction = true;
            for (SvgElement element : eles) {
                svgLayer.hideSvg(element.getUniqueId(), true);
            }
            UndoRedoManager.getInstance().mIsUndoRedoAction = false;
            drawLayer.editSelectedElement(eles);
        }
    }

    @Override
    public void eraseElementByXY(float x, float y) {
        SvgElement elem = svgLayer.selectElementByXY(x, y, drawLayer.getShapeDrawTool());
        if (elem != null) {
            svgLayer.removeSvg(elem.getUniqueId());
        }
        // The callback receives page coordinates. For example, under a display matrix that only
        // scales by 2, a touch at (200, 300) is reported as (100, 150). The callback fires even
        // when nothing was hit.
        if (eraseCallback != null) {
            float[] points = new float[]{x, y};
            mapPoint(points, false);
            Log.d(TAG, "eraseElementByXY: " + x + ", " + y + " -> " + points[0] + ", " + points[1]);
            eraseCallback.onPointErased(points[0], points[1]);
        }
    }

    @Override
    public void eraseElementById(String elementId) {
        // Calls the one-argument removeSvg, while deleteSvg passes true as a second argument.
        svgLayer.removeSvg(elementId);
    }

    /**
     * Acts only under the Select tool. If edit mode is off, the draw layer is shown and wired
     * first; any element being edited is committed before the tapped one is hidden in the SVG
     * layer and opened with its own draw style.
     */
    @Override
    public void doubleTapSelect(SvgElement ele) {
        if (drawLayer.getShapeDrawTool() != ShapeDrawStyle.Select) {
            return;
        }
        if (!mEditMode) {
            drawLayer.setVisibility(VISIBLE);
            drawLayer.setDrawCallback(this);
            drawLayer.setSelectCallback(this);
            drawLayer.setMovableCallback(this);
        }
        if (drawLayer.getCurrentSvgElement() != null) {
            onDrawFinished();
        }
        svgLayer.hideSvg(ele.getUniqueId(), true);
        drawLayer.setShapeDrawTool(ele.getDrawStyle(), true);
        drawLayer.editSelectedElement(ele);
        pageControl.setShapeDrawTool(ele.getDrawStyle());
        // Edit mode is switched on through post, so it takes effect on a later turn of the UI
        // loop, after the current touch event has been handled in the non-edit path.
        post(new Runnable() {
            @Override
            public void run() {
                mEditMode = true;
            }
        });
    }

    @Override
    public void startEditText(SVGTextareaElement ele) {
        // A committed element, one that has an id, is hidden in the SVG layer and the draw layer
        // is made INVISIBLE while the movable layer takes over the text. A new element has no SVG
        // copy to hide.
        if (ele.getUniqueId() != null) {
            svgLayer.hideSvg(ele.getUniqueId(), true);
            drawLayer.setVisibility(INVISIBLE);
        }
        movableLayer.setVisibility(VISIBLE);
        movableLayer.setDrawCallback(this);
        pageControl.hideSelectContextMenu();
        movableLayer.startEditText(ele);
    }

    @Override
    public void refreshEditText() {
        movableLayer.refreshEditText();
    }

    /**
     * Negative widths are clamped to 0; this happens when the page extends past the view edge on
     * that side.
     */
    private void setViewWidth(View view, int width) {
        if (width < 0) {
            width = 0;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = width;
        view.setLayoutParams(lp);
        invalidate();
    }

    private void setViewHeight(View view, int height) {
        if (height < 0) {
            height = 0;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
        invalidate();
    }

    // matrix changed callback
    @Override
    public void onDisplayMatrixChanged(Matrix matrix) {
        displayMatrix = matrix;
        matrix.invert(inverseMatrix);
        RectF drawableRect = new RectF();
        RectF bounds = new RectF(0, 0, layerWidth, layerHeight);
        matrix.mapRect(drawableRect, bounds);
        AnnotationDataMgr.getInstance().setDrawableRectF(drawableRect);
        // The masks fill the gaps between the view edges and the mapped page. For example, in a
        // 1080-wide view where the page maps from x 100 to 980, the left and right masks each
        // become 100 wide.
        setViewWidth(leftMask, (int) drawableRect.left);
        setViewWidth(rightMask, (int) (this.getWidth() - drawableRect.right));
        setViewHeight(topMask, (int) drawableRect.top);
        setViewHeight(bottomMask, (int) (this.getHeight() - drawableRect.bottom));
        if (matrixChangedCallback != null) {
            matrixChangedCallback.onMatrixChanged(matrix);
        }
    }

    /**
     * Reads the bounds first, then decodes with a sample size computed against a fixed 1024 by
     * 1024 target into a mutable bitmap. The method returns null if decoding fails or runs out of
     * memory.
     */
    private static Bitmap decodeScaledBitmap(String path, int length, int width, boolean mutable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        final int inSampleSize = AnnotationView.calculateInSampleSize2(options.outWidth, options.outHeight,
                1024,
                1024);
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        options.inMutable = true;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "decodeFile()", e);
        }
        return null;
    }

    private static Bitmap decodeBitmap(String path) {
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "decodeFile()", e);
        }
        return null;
    }

    /**
     * Returns a power of two, at least 1. For example, for 4000 by 3000: the halving loop stops at
     * 2 because 1500/2 is not above 1024. The pixel count is 6000000 against a desired 2097152, so
     * the size doubles to 8 while the count halves to 1500000. That is at most 0.85 times the
     * desired count, so the size steps back to 4.
     */
    private static int calculateInSampleSize2(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        // Images already within 1024 on both sides, including unreadable ones with negative out
        // sizes, keep a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize <<= 1;
            }
            long pixelCount = width * height / inSampleSize;
            long desiredPixelCount = 2 * reqWidth * reqHeight;
            while (pixelCount > desiredPixelCount) {
                inSampleSize <<= 1;
                pixelCount /= 2;
            }
            if (pixelCount <= desiredPixelCount * 0.85) {
                inSampleSize /= 2;
            }
            if (inSampleSize <= 0) {
                inSampleSize = 1;
            }
        }

        Log.d(TAG, "calculateInSampleSize(), inSampleSize=" + inSampleSize);
        return inSampleSize;
    }

    /**
     * Overrides the decode size with the placeholder size computed in showBackground and skips
     * Glide's memory cache; the target is the background layer itself.
     */
    public void showBackgroundAsGif(String path, int width, int height) {
        Glide.with(getContext()).load(path)
                .apply(
                        RequestOptions.overrideOf(width, height)
                                .skipMemoryCache(true)
                )
                .into(backgroundLayer);
    }

    @Override
    public void addSvg(String uniqueId, int svgType, String svgStr) {
        Log.i(TAG, "SVG CRUD: addSvg() called with: id = {}, elementType = {}, svgTag = {}", uniqueId, svgType, svgStr);
        svgLayer.setVisibility(VISIBLE);
        boolean isNew = svgLayer.addSvg(uniqueId, svgType, svgStr);
        Log.i(TAG, "addSvg: newAdded = {} id = {} svgTag = {}", isNew, uniqueId, svgStr);
        if (isNew && SignUtils.isSignElement(svgType) && svgType != 90 && (AnnotationDataMgr.getInstance().getSignStage() == 2
                || AnnotationDataMgr.getInstance().getSignStage() == 4)) {
            selectElementById(uniqueId);
        }
    }

    @Override
    public void deleteSvg(String uniqueId) {
        Log.i(TAG, "SVG CRUD: deleteSvg() called with: id = {}", uniqueId);
        svgLayer.removeSvg(uniqueId, true);
    }

    public void deleteAllSvgs() {
        Log.d(TAG, "SVG CRUD: deleteAllSvgs() called");
        svgLayer.removeAllSvgs();
    }

    /**
     * Recycles every background bitmap still reachable through its soft reference. It then clears
     * the layers and detaches the page control from the shared undo manager, resetting its history
     * before the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (bitmapReferences.size() > 0) {
            for (SoftReference<Bitmap> sr : bitmapReferences) {
                if (sr != null) {
                    Bitmap bm = sr.get();
                    if (bm != null) {
                        bm.recycle();
                    }
                }
            }
            bitmapReferences.clear();
        }
        if (drawLayer != null) {
            drawLayer.clear();
        }
        if (backgroundLayer != null) {
            backgroundLayer.clear();
        }
        UndoRedoManager.getInstance().setPageControl(null);
        UndoRedoManager.getInstance().reset();
        super.onDetachedFromWindow();
    }

    /**
     * The element in the draw layer wins. Without one, only sign stage 2 falls back to the last
     * element opened for editing.
     */
    @Override
    public String getCurrentElementId() {
        if (drawLayer != null && drawLayer.getCurrentSvgElement() != null) {
            return drawLayer.getCurrentSvgElement().getUniqueId();
        } else if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            return signElementId;
        }
        return null;
    }

    @Override
    public void selectElementById(final String uniqueId) {
        if (svgLayer != null) {
            SvgElement ele = svgLayer.getElementById(uniqueId);
            if (ele != null) {
                float offsetX = 0;
                float offsetY = 0;
                // The element's bounds are compared with this view's rectangle in window
                // coordinates. For example, with the window spanning x 0 to 1080 and an element
                // right edge of 1200, offsetX is 120 and the page scrolls by -120.
                RectF elementRect = ele.getBounds();
                int[] location = new int[2];
                getLocationInWindow(location);
                RectF windowRect = new RectF(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
                if (elementRect.left < windowRect.left) {
                    offsetX = elementRect.left - windowRect.left;
                }
                if (elementRect.top < windowRect.top) {
                    offsetY = elementRect.top - windowRect.top;
                }
                // The right and bottom checks run after the left and top ones, so for an element
                // larger than the view the far edges decide the offset.
                if (elementRect.right > windowRect.right) {
                    offsetX = elementRect.right - windowRect.right;
                }
                if (elementRect.bottom > windowRect.bottom) {
                    offsetY = elementRect.bottom - windowRect.bottom;
                }
                if (offsetX != 0 || offsetY != 0) {
                    backgroundLayer.scrollBy(-offsetX, -offsetY);
                }
                editElement(svgLayer.getElementById(uniqueId));
            } else {
                Log.w(TAG, "selectElementById: Can't select element by ID = {}", uniqueId);
            }
        }
    }

    @Override
    public void loadResourceForElement(final String id) {
        if (svgLayer != null) {
            svgLayer.loadResourceForElement(id, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String result) {
                    // The file path is applied only if the element being edited still has the
                    // requested id and is an image, so a selection that changed during the load is
                    // left alone; the draw layer is redrawn for any non-empty result.
                    if (drawLayer != null && !TextUtils.isEmpty(result)) {
                        SvgElement ele = drawLayer.getCurrentSvgElement();
                        if (ele != null && id.equals(ele.getUniqueId()) && ele instanceof SvgImageElement) {
                            ((SvgImageElement) ele).setFilePath(result);
                            ele.computeBounds();
                        }
                        drawLayer.invalidate();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "loadResourceForElement - onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });
        }
    }

    @Override
    public void resetSuppMatrix() {
        backgroundLayer.resetSuppMatrix();
    }

    /**
     * In sign stage 1, any element being edited counts as signed. Otherwise the page control
     * decides, given the current id; when it says yes, an element being edited must also be
     * draggable.
     */
    @Override
    public boolean isAllElementSigned() {
        if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
            if (drawLayer.getCurrentSvgElement() != null) {
                return true;
            }
        }
        String currentId = null;
        if (drawLayer.getCurrentSvgElement() != null) {
            currentId = drawLayer.getCurrentSvgElement().getUniqueId();
        }
        if (pageControl.isAllElementSigned(currentId)) {
            if (drawLayer.getCurrentSvgElement() != null) {
                return drawLayer.getCurrentSvgElement().isDraggable();
            }
            return true;
        }
        return false;
    }

    @Override
    public void invalidateSvgLayer() {
        if (svgLayer != null) {
            svgLayer.invalidate();
        }
    }

    @Override
    public void showPositionComments(final List<BinderPositionComment> list) {
        if (positionCommentLayer != null) {
            // The comments are passed to the layer on a later turn of the UI loop through
            // View.post, not during this call.
            post(new Runnable() {
                @Override
                public void run() {
                    positionCommentLayer.showPositionComments(list);
                }
            });
        }
    }

    @Override
    public void showCreatePositionComment(final float x, final float y) {
        if (positionCommentLayer != null) {
            // The layer is made visible right away, in case an hd background had hidden it, before
            // creation is posted.
            if (positionCommentLayer.getVisibility() != View.VISIBLE) {
                positionCommentLayer.setVisibility(View.VISIBLE);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    positionCommentLayer.showCreatePositionComment(x, y);
                }
            });
        }
    }

    /**
     * Computes the fit scale, then the scale that makes the fitted page cover the whole view. For
     * example, a 1000 by 1000 view and a 500 by 1000 page give a fit of 1 and an image of 500 by
     * 1000. The cover ratio is then 2 and the scaled size 1000 by 2000.
     */
    public void showPositionCommentForPreview(float x, float y) {
        if (displayMatrix == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        float ratio = Math.min(1f * w / pageWidth, 1f * h / pageHeight);
        float imgW = pageWidth * ratio;
        float imgH = pageHeight * ratio;
        ratio = Math.max(1f * w / imgW, 1f * h / imgH);
        float scaleWidth = imgW * ratio;
        float scaleHeight = imgH * ratio;
        backgroundLayer.scaleTo(ratio, imgW / 2, imgH / 2, 0f);
        float[] f = new float[]{x, y};
        displayMatrix.mapPoints(f);
        // Only an axis whose scaled size exceeds the view by more than one pixel is scrolled; in
        // the example above only the vertical axis moves, toward imgH / 2.
        if (scaleWidth > w + 1) {
            backgroundLayer.scrollBy(imgW / 2 - f[0], 0);
        }
        if (scaleHeight > h + 1) {
            backgroundLayer.scrollBy(0, imgH / 2 - f[1]);
        }
    }

    /**
     * Switches the layer to preview mode at once; showing and centering the comment wait 500 ms.
     */
    public void showPositionCommentForPreview(final BinderPositionComment comment) {
        positionCommentLayer.setPreviewMode(true);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showPositionComments(Arrays.asList(comment));
                showPositionCommentForPreview(comment.getX(), comment.getY());
            }
        }, 500);
    }

    public void setEraseCallback(IAnnotationView.EraseCallback callback) {
        this.eraseCallback = callback;
    }

    public void setMatrixChangedCallback(IAnnotationView.MatrixChangedCallback callback) {
        this.matrixChangedCallback = callback;
    }

    public void setPositionCommentDragListener(PositionCommentLayer.PositionCommentDragListener listener) {
        if (positionCommentLayer != null) {
            positionCommentLayer.setPositionCommentDragListener(listener);
        }
    }
}
