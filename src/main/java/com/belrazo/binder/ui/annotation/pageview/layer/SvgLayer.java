/*
 * Draws a page's SVG annotation elements over the page and keeps them in step with a backing model
 * and an undo stack. Source elements live in svgImage in page coordinates. onDraw copies each
 * selectable one, scales and shifts it by the display values cached in onDisplayMatrixChanged, and
 * keeps those copies in renderedElements and renderedElementMap for hit tests. Local edits through
 * addSvg, removeSvg and hideSvg change svgImage first, report to the ModelCallback, and push an
 * UndoableAction unless UndoRedoManager flags an undo or redo in progress; model errors restore or
 * hide the element. Markup sent by the model enters through addSvg(String, int, String), which
 * also swaps a locally assigned id for the model's id. setModelCallback, setPageControl and
 * setSelectCallback must be called first, since these paths use those objects without null checks.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.annotation.svg.SVGTextareaElement;
import com.annotation.svg.SvgAudio;
import com.annotation.svg.SvgBubble;
import com.annotation.svg.SvgElement;
import com.annotation.svg.SvgGroup;
import com.annotation.svg.SvgImage;
import com.annotation.svg.SvgImageElement;
import com.annotation.svg.SvgPath;
import com.annotation.svg.SvgSignatureElement;
import com.am.svg.parser.SvgDocumentParser;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.annotation.pageview.undo.Undoable;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoableAction;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.core.audio.MediaPlayerHelper;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * svg 画层，所有svg元素在这一层进行展示
 */
public class SvgLayer extends View implements ILayer.MatrixListener, ISvgLayer, Undoable {
    private static final String TAG = "SvgLayer";

    /**
     * 当前layer对应的对象，保存对整体文档进行绘制的信息
     */
    private SvgImage svgImage = new SvgImage();

    /**
     * 渲染结果，绘制结果针对矩阵偏移和选中状态进行处理
     */
    private List<SvgElement> renderedElements = new CopyOnWriteArrayList<>();
    /**
     * Maps a unique id to the single screen-space copy that onDraw reuses for it. It must hold the
     * same objects as renderedElements, which is why every removal path clears both.
     */
    private Map<String, SvgElement> renderedElementMap = new HashMap<>();

    /**
     * Kept for MediaPlayerHelper.getInstance in the tap and detach handlers.
     */
    private Context context;

    /**
     * Only the x scale entry of the display matrix is read, and it is used for both axes when
     * elements are drawn or hit-tested.
     */
    private float scale;
    private Matrix displayMatrix;
    private float translateX, translateY;
    /**
     * Entries taken from the inverted display matrix, used by unapplyMatrix to map screen-space
     * elements back to page coordinates.
     */
    private float inverseScale;
    private float inverseTranslateX, inverseTranslateY;

    /**
     * Maps the markup summary of an element created here to the id it had when it was created.
     * When the model later sends the same markup under its own id, addSvg(String, int, String)
     * uses the entry to drop the old-id element and then removes the entry.
     */
    private Map<String, String> tagToIdMap = new HashMap<>();

    private SelectCallback selectCallback;
    /**
     * Used to show bubble text, the audio play indicator and the action bar's right button, and to
     * hide the selection context menu.
     */
    private IPageControl pageControl;

    /**
     * Receives every create, update and delete that starts in this layer. It is also handed to
     * elements so they can complete their children.
     */
    private ModelCallback modelCallback;

    /**
     * Each constructor stores the context for the shared media player helper.
     */
    public SvgLayer(Context context) {
        super(context);
        this.context = context;
        context.getSystemService(Context.SENSOR_SERVICE);
    }

    public SvgLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        context.getSystemService(Context.SENSOR_SERVICE);
    }

    public SvgLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Hit-tests the screen-space copies from the last onDraw, in draw order. The first Image or
     * AudioBubble element under the point goes to selectCallback. For any other style it returns
     * false, so the tap counts as unhandled.
     */
    @Override
    public boolean doubleTap(float x, float y) {
        for (SvgElement element : renderedElements) {
            if (element.containsPoint(x, y) && (element.getDrawStyle() == ShapeDrawStyle.Image || element.getDrawStyle() == ShapeDrawStyle.AudioBubble)) {
                selectCallback.doubleTapSelect(element);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(float x, float y) {
        // With AudioBubble as the style, selectElementByXY only returns elements of that draw
        // style, and this cast expects them to be SvgBubble instances.
        SvgBubble drawElem = (SvgBubble) selectElementByXY(x, y, ShapeDrawStyle.AudioBubble);
        if (drawElem != null) {
            // The bounds come from a copy that is already scaled and shifted, so they are in
            // screen space. They are captured as final so the listener can place the indicator.
            final RectF bounds = drawElem.getBounds();
            SvgAudio svgAudio = (SvgAudio) drawElem.findChild(SvgAudio.class);
            // Audio plays only when the child has a local path whose file exists. Otherwise
            // control falls through to the textarea check below.
            if (svgAudio != null && svgAudio.getLocalPath() != null && new File(svgAudio.getLocalPath()).exists()) {
                // The tap toggles playback. If the shared player is playing anything, even another
                // bubble's audio, it is stopped and the indicator is hidden instead of starting
                // this clip.
                if (MediaPlayerHelper.getInstance(context).isPlaying()) {
                    MediaPlayerHelper.getInstance(context).cleanUp();
                    pageControl.showBubblePlayIndicator(false, bounds);
                } else {
                    try {
                        // The listener is set before playAudio so that this playback's progress
                        // reaches it. Every progress tick re-shows the indicator at the same
                        // bounds.
                        MediaPlayerHelper.getInstance(context).setOnAudioPlayListener(new MediaPlayerHelper.OnAudioPlayListener() {
                            @Override
                            public void showNormal() {

                            }

                            @Override
                            public void onPlayPositionChanged(float curProgress, float duration) {
                                pageControl.showBubblePlayIndicator(true, bounds);
                            }

                            @Override
                            public void onPlayCompleted() {
                                pageControl.showBubblePlayIndicator(false, bounds);
                            }
                        });
                        MediaPlayerHelper.getInstance(context).playAudio(svgAudio.getLocalPath());
                    } catch (IllegalStateException e) {
                        Log.e("SvgLayer", "onSingleTapConfirmed", e);
                    }
                }
                return true;
            }

            SVGTextareaElement element = (SVGTextareaElement) drawElem.findChild(SVGTextareaElement.class);
            if (element != null) {
                BubbleTagData data = drawElem.toBubbleTagData();
                // Text is shown only when the tag data marks the bubble as neither a bubble nor a
                // voice tag.
                if (!(data.mIsBubble || data.mIsVoice)) {
                    pageControl.showBubbleText(element.getText(), bounds.centerX(), bounds.centerY(), element.getFillColor(), element.getFontSize(), element.getStrokeColor(), element.getStrokeWidth(), data.getTypeface());
                }
            }
        }

        // Showing text does not consume the tap. Only the audio branch returns true.
        return false;
    }

    @Override
    public void onScaleBegin() {
        // Every element is hidden for the length of a pinch, and onScaleEnd turns this off again.
        svgImage.setAllHidden(true);
    }

    @Override
    public void onScaleEnd() {
        svgImage.setAllHidden(false);
    }

    /**
     * This layer never handles gestures itself and returns false. Its transform arrives only
     * through onDisplayMatrixChanged.
     */
    @Override
    public boolean rotate(int degree) {
        return false;
    }

    @Override
    public boolean scrollBy(float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean scaleTo(float focusX, float focusY, float fromSpan, float toSpan) {
        return false;
    }

    /**
     * Android stores the 3x3 matrix row-major in nine floats. Index 0 is the x scale, index 2 the
     * x translation and index 5 the y translation.
     */
    private static float[] getMatrixValues(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Elements that are not selectable are never drawn here and never enter renderedElements,
        // so doubleTap and selectElementsByRect cannot reach them.
        for (SvgElement srcElement : svgImage.getElements()) {
            if (srcElement.isSelectable()) {
                // On the first draw of an id, a copy is made, transformed, drawn and registered
                // for hit tests. Example: with scale 2 and translation (100, 50), an element at
                // page point (10, 10) should land near screen point (120, 70).
                if (!renderedElementMap.containsKey(srcElement.getUniqueId())) {
                    SvgElement pasteElement = srcElement.copy();
                    pasteElement.setScale(scale);
                    pasteElement.moveBy(translateX, translateY, false);
                    pasteElement.drawShape(canvas);
                    // for select shape
                    renderedElementMap.put(srcElement.getUniqueId(), pasteElement);
                    renderedElements.add(pasteElement);
                } else {
                    // On later draws the cached copy is refreshed from the source with copyFrom
                    // before the current scale and translation are applied. This keeps the same
                    // object current for anyone holding it from renderedElements.
                    SvgElement pasteElement = renderedElementMap.get(srcElement.getUniqueId());
                    pasteElement.copyFrom(srcElement);
                    pasteElement.setScale(scale);
                    pasteElement.moveBy(translateX, translateY, false);
                    pasteElement.drawShape(canvas);
                }
            }
        }
    }

    @Override
    public void addSvg(SvgElement element) {
        Log.d(TAG, "addSvg() called with: svgElement = [" +
                element + "], tag = " + element.getSummary());
        addSvg(element, null);
    }

    /**
     * svgImage.indexOf uses SvgElement equality. If an equal element is already present, this
     * becomes an update in place; otherwise the element is appended as new. In both cases callback
     * receives the model's result.
     */
    public void addSvg(final SvgElement element, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "addSvg() called with: svgElement = {}, callback = {}", element, callback);

        // For sign elements, the element's draggable flag is recorded in AnnotationDataMgr under
        // its id.
        if (SignUtils.isSignElement(element.getHandleCount())) {
            AnnotationDataMgr.getInstance().setLocalSignStatus(element.getUniqueId(), element.isDraggable());
        }

        // Restore the bounds of these sign elements
        if (element.isDraggable() && (element.getHandleCount() == 70 || element.getHandleCount() == 60)) {
            ((SvgImageElement) element).restoreBounds();
        }

        final int index = svgImage.getElements().indexOf(element);
        if (index != -1) {
            // The previous version is copied before it is overwritten, so onError can put it back
            // at the same index.
            final SvgElement oldElement = svgImage.getElements().get(index).copy();
            // 已经存在，是更新动作
            Interactor.Callback tmpCallback = new Interactor.Callback() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (callback != null) {
                        callback.onError(errorCode, errorMessage);
                    }
                    // An error code of 400 leaves the local update in place. Any other code
                    // restores oldElement and makes it visible again.
                    if (errorCode == 400) return;

                    svgImage.getElements().set(index, oldElement);
                    hideSvg(oldElement.getUniqueId(), false);
                    invalidate();
                    // In sign stages 1, 2 and 4, the action bar's right button is refreshed from
                    // selectCallback.isAllElementSigned after every model reply, success or
                    // failure. The same check recurs in the other model callbacks.
                    if (AnnotationDataMgr.getInstance().getSignStage() == 1
                            || AnnotationDataMgr.getInstance().getSignStage() == 2
                            || AnnotationDataMgr.getInstance().getSignStage() == 4) {
                        pageControl.showActionBarRightButton(selectCallback.isAllElementSigned());
                    }
                }

                @Override
                public void onCompleted(Object object) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                    if (AnnotationDataMgr.getInstance().getSignStage() == 1
                            || AnnotationDataMgr.getInstance().getSignStage() == 2
                            || AnnotationDataMgr.getInstance().getSignStage() == 4) {
                        pageControl.showActionBarRightButton(selectCallback.isAllElementSigned());
                    }
                }
            };

            // The new version takes the old one's index, so draw order is kept. The hideSvg call
            // then also pushes a show entry onto the undo stack unless an undo or redo is running.
            svgImage.getElements().set(index, element);
            hideSvg(element.getUniqueId(), false);
            // Only resizable elements send resource lists filled by collectResources. The other
            // elements send null for both lists.
            if (element.isResizable()) {
                ArrayList<String> thumbnailList = new ArrayList<>();
                ArrayList<String> draftList = new ArrayList<>();
                element.collectResources(thumbnailList, draftList);
                modelCallback.updateElement(element.getUniqueId(),
                        element.getSummary(),
                        element.getHandleCount(),
                        thumbnailList, draftList, tmpCallback);

            } else {
                modelCallback.updateElement(element.getUniqueId(),
                        element.getSummary(),
                        element.getHandleCount(),
                        null, null, tmpCallback);
            }

            // The view is redrawn before the model replies. The rollback in onError undoes this if
            // the update fails.
            invalidate();
        } else {
            // New elements are appended, so they are drawn last and are found first by
            // selectElementByXY.
            svgImage.addElement(element);
            final String addTag = element.getSummary();
            // Remembers this id under the markup, so the model's echo of the same markup can
            // replace it.
            tagToIdMap.put(addTag, element.getUniqueId());
            // Action 0 records an add. Undo removes the element by id, and redo re-adds a copy.
            if (!UndoRedoManager.getInstance().mIsUndoRedoAction) {
                UndoRedoManager.getInstance().pushUndo(new UndoableAction(SvgLayer.this,
                        0,
                        element.copy(),
                        element.copy()));
            }

            Interactor.Callback tmpCallback = new Interactor.Callback() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (callback != null) {
                        callback.onError(errorCode, errorMessage);
                    }
                    // A failed create hides the element rather than removing it, and this also
                    // pushes a hide entry onto the undo stack.
                    hideSvg(element.getUniqueId(), true);
                    invalidate();
                    if (AnnotationDataMgr.getInstance().getSignStage() == 1
                            || AnnotationDataMgr.getInstance().getSignStage() == 2
                            || AnnotationDataMgr.getInstance().getSignStage() == 4) {
                        pageControl.showActionBarRightButton(selectCallback.isAllElementSigned());
                    }
                }

                @Override
                public void onCompleted(Object object) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                    if (AnnotationDataMgr.getInstance().getSignStage() == 1
                            || AnnotationDataMgr.getInstance().getSignStage() == 2
                            || AnnotationDataMgr.getInstance().getSignStage() == 4) {
                        pageControl.showActionBarRightButton(selectCallback.isAllElementSigned());
                    }
                }
            };
            if (element.isResizable()) {
                ArrayList<String> thumbnailList = new ArrayList<>();
                ArrayList<String> draftList = new ArrayList<>();
                element.collectResources(thumbnailList, draftList);
                modelCallback.createElement(element.getUniqueId(),
                        addTag,
                        element.getHandleCount(),
                        thumbnailList, draftList, tmpCallback);
            } else {
                modelCallback.createElement(element.getUniqueId(),
                        addTag,
                        element.getHandleCount(),
                        null, null, tmpCallback);
            }

            invalidate();
        }
    }

    @Override
    public void addSvg(List<SvgElement> svgElements) {
        Log.d(TAG, "addSvg() called with: svgElements = [" + svgElements + "]");
        List<String> ids = new ArrayList<>();
        List<SvgElement> sigElementList = new ArrayList<>();

        for (SvgElement svgElement : svgElements) {
            int index = svgImage.getElements().indexOf(svgElement);
            if (index != -1) {
                svgImage.getElements().set(index, svgElement);
                ids.add(svgElement.getUniqueId());
                sigElementList.add(svgElement);
            }
        }

        for (SvgElement element : sigElementList) {
            if (element.isResizable()) {
                ArrayList<String> thumbnailList = new ArrayList<>();
                ArrayList<String> draftList = new ArrayList<>();
                element.collectResources(thumbnailList, draftList);
                modelCallback.updateElement(element.getUniqueId(),
                        element.getSummary(),
                        element.getHandleCount(),
                        thumbnailList, draftList, null);

            } else {
                modelCallback.updateElement(element.getUniqueId(),
                        element.getSummary(),
                        element.getHandleCount(),
                        null, null, null);
            }
        }
        hideSvg(ids, false);
    }

    @Override
    public boolean addSvg(String uniqueId, int handleCount, String tag) {
        Log.d(TAG, "addSvg() called with: uniqueId = [" + uniqueId +
                "], elementType = [" + handleCount + "], svgTag = [" + tag + "]");
        boolean isIdMaped = false;
        if (tagToIdMap.containsKey(tag)) {
            String oldId = tagToIdMap.get(tag);
            Log.d(TAG, "Detect svg uniqueId changed from " + oldId + " to " + uniqueId);
            // idMap removes the old-id element as a model-side removal, so no delete is sent and
            // no undo entry is pushed. The parsed element below then takes its place under
            // uniqueId.
            idMap(oldId, uniqueId);
            UndoRedoManager.getInstance().idMap(oldId, uniqueId);
            tagToIdMap.remove(tag);
            isIdMaped = true;
        }

        try {
            // The markup is parsed before any element is added. A parse failure therefore adds
            // nothing, although the id remap above has already happened and is still reported.
            List<SvgElement> elements = SvgDocumentParser.parse(tag).getElements();
            for (SvgElement element : elements) {
                // Groups whose tag starts with one of these three prefixes become bubble elements.
                // A handleCount conversion below can still apply to the result.
                if (element instanceof SvgGroup &&
                        !TextUtils.isEmpty(element.getTag()) &&
                        (element.getTag().startsWith("audioBubble") || element.getTag().startsWith("audioTag") || element.getTag().startsWith("textTag"))) {
                    element = ((SvgGroup) element).toBubbleElement();
                }
                // handleCount picks at most one conversion, because the values are distinct. Each
                // conversion casts the element, and a parsed element of another type throws
                // ClassCastException, which this method does not catch.
                if (handleCount == 30) {
                    element = ((SvgImageElement) element).toSignature();
                }
                if (handleCount == 10) {
                    element = ((SvgPath) element).toShapeElement();
                }

                if (handleCount == 60) {
                    element = ((SvgImageElement) element).toTextElement();
                }

                if (handleCount == 70) {
                    element = ((SvgImageElement) element).toDateElement();
                }

                // convert element to a checkbox element
                if (handleCount == 100) {
                    element = ((SvgImageElement) element).toCheckboxElement();
                }

                if (handleCount == 80) {
                    element = ((SVGTextareaElement) element).createTextState();
                }

                if (handleCount == 90) {
                    element = ((SVGTextareaElement) element).createTextSnapshot();
                }

                // The id is set after conversion, so the element that is stored carries the
                // model's id.
                element.setUniqueId(uniqueId);
                svgImage.addElement(element);

                // The model callback is set before completeChildren, which redraws the layer on
                // success. Its errors are ignored.
                element.setModelCallback(modelCallback);
                element.completeChildren(new Interactor.Callback() {

                    @Override
                    public void onCompleted(Object object) {
                        invalidate();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                    }
                });
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, "addSvg", e);
        } catch (IOException e) {
            Log.e(TAG, "addSvg", e);
        }
        return isIdMaped;
    }

    @Override
    public void removeSvg(String id) {
        Log.d(TAG, "removeSvg() called with: id = [" + id + "]");
        removeSvg(id, false);
    }

    /**
     * A null or empty id matches nothing. Otherwise the first element with that id is returned.
     */
    private static SvgElement findElementById(List<SvgElement> elements, String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        for (SvgElement element : elements) {
            if (id.equals(element.getUniqueId())) {
                return element;
            }
        }
        return null;
    }

    /**
     * Clears the source and rendered lists together, with no model calls and no undo entry.
     */
    public void removeAllSvgs() {
        if (svgImage != null) {
            svgImage.getElements().clear();
        }
        renderedElements.clear();
        renderedElementMap.clear();
        invalidate();
    }

    @Override
    public void removeSvg(String id, boolean isFromModel) {
        Log.d(TAG, "removeSvg() called with: id = [" + id +
                "], isFromModel = [" + isFromModel + "]");
        if (svgImage != null) {
            SvgElement existElement = findElementById(svgImage.getElements(), id);
            if (existElement != null) {
                final int index = svgImage.getElements().indexOf(existElement);
                final SvgElement tmpElement = existElement;
                svgImage.getElements().remove(existElement);
                if (!isFromModel) {
                    modelCallback.deleteElement(id, existElement.getHandleCount(), new Interactor.Callback() {
                        @Override
                        public void onCompleted(Object object) {
                            if (AnnotationDataMgr.getInstance().getSignStage() == 1
                                    || AnnotationDataMgr.getInstance().getSignStage() == 2
                                    || AnnotationDataMgr.getInstance().getSignStage() == 4) {
                                pageControl.showActionBarRightButton(selectCallback.isAllElementSigned());
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            if (AnnotationDataMgr.getInstance().getSignStage() == 1
                                    || AnnotationDataMgr.getInstance().getSignStage() == 2
                                    || AnnotationDataMgr.getInstance().getSignStage() == 4) {
                                pageControl.showActionBarRightButton(selectCallback.isAllElementSigned());
                            }

                            //delete fail
                            if (index != -1 && errorCode != 404) {
                                try {
                                    svgImage.getElements().add(index, tmpElement);
                                    hideSvg(tmpElement.getUniqueId(), false);
                                    invalidate();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
                // Action 1 stores the removed element itself. Undo re-adds a copy of it, and redo
                // removes by id.
                if (!UndoRedoManager.getInstance().mIsUndoRedoAction && !isFromModel) {
                    UndoRedoManager.getInstance().pushUndo(new UndoableAction(SvgLayer.this,
                            1,
                            existElement,
                            existElement));
                }
            }
        }
        // The rendered copy is dropped even when svgImage had no such id, so a stale screen copy
        // cannot stay hit-testable.
        SvgElement showElement = findElementById(renderedElements, id);
        if (showElement != null) {
            renderedElements.remove(showElement);
        }
        renderedElementMap.remove(id);
        invalidate();
    }

    @Override
    public void removeSvg(List<String> ids) {
        // record for undo redo
        List<SvgElement> removeElements = new ArrayList<>(ids.size());
        for (SvgElement element : svgImage.getElements()) {
            if (ids.contains(element.getUniqueId())) {
                removeElements.add(element);
            }
        }

        // The flag stops each removeSvg call from pushing its own entry, but each call still sends
        // its own delete to the model.
        UndoRedoManager.getInstance().mIsUndoRedoAction = true;
        for (String id : ids) {
            removeSvg(id);
        }
        UndoRedoManager.getInstance().mIsUndoRedoAction = false;
        UndoRedoManager.getInstance().pushUndo(new UndoableAction(SvgLayer.this,
                1,
                removeElements,
                removeElements));
    }

    @Override
    public void hideSvg(String id, boolean hidden) {
        Log.d(TAG, "hideSvg() called with: id = [" + id + "], hidden = [" + hidden + "]");
        for (SvgElement element : svgImage.getElements()) {
            if (element.getUniqueId().equals(id)) {
                element.setHidden(hidden);
                if (!UndoRedoManager.getInstance().mIsUndoRedoAction) {
                    UndoRedoManager.getInstance().pushUndo(new UndoableAction(SvgLayer.this,
                            hidden ? 3 : 4,
                            element,
                            element));
                }
                break;
            }
        }

        invalidate();
    }

    @Override
    public void hideSvg(List<String> ids, boolean hidden) {
        Log.d(TAG, "hideSvg() called with: ids = [" + ids + "], hidden = [" + hidden + "]");
        List<SvgElement> svgElements = new ArrayList<>(ids.size());
        for (SvgElement element : svgImage.getElements()) {
            if (ids.contains(element.getUniqueId())) {
                svgElements.add(element);
                element.setHidden(hidden);
            }
        }

        // for undo redo
        if (!UndoRedoManager.getInstance().mIsUndoRedoAction) {
            UndoRedoManager.getInstance().pushUndo(new UndoableAction(SvgLayer.this,
                    hidden ? 3 : 4,
                    svgElements,
                    svgElements));
        }
        invalidate();
    }

    @Override
    public void hideSvgElements(List<SvgElement> elements, boolean hidden) {
        for (SvgElement element : elements) {
            element.setHidden(hidden);
        }

        if (!UndoRedoManager.getInstance().mIsUndoRedoAction) {
            UndoRedoManager.getInstance().pushUndo(new UndoableAction(SvgLayer.this,
                    hidden ? 3 : 4,
                    elements,
                    elements));
        }

        invalidate();
    }

    @Override
    public SvgElement selectElementByXY(float x, float y, ShapeDrawStyle drawStyle) {
        for (int i = svgImage.getElements().size() - 1; i >= 0; i--) {
            SvgElement svgElement = svgImage.getElements().get(i).copy();
            svgElement.setScale(scale);
            svgElement.moveBy(translateX, translateY, false);
            svgElement.computeBounds();
            if (svgElement.containsPoint(x, y)) {
                // A bubble search ignores every element that is not an audio bubble.
                if ((drawStyle == ShapeDrawStyle.AudioBubble) && (drawStyle != svgElement.getDrawStyle())) {
                    continue;
                }

                // A Sign search accepts only sign elements.
                if ((drawStyle == ShapeDrawStyle.Sign) && !SignUtils.isSignElement(svgElement.getHandleCount())) {
                    continue;
                }

                // In sign stage 2, a Sign search accepts only elements assigned to the current
                // signee, and none at all when there is no current signee.
                if ((drawStyle == ShapeDrawStyle.Sign) && SignUtils.isSignElement(svgElement.getHandleCount()) && (AnnotationDataMgr.getInstance().getSignStage() == 2)) {
                    if (AnnotationDataMgr.getInstance().getCurrentSignee() == null
                            || !AnnotationDataMgr.getInstance().getSignee(svgElement.getUniqueId()).equals(AnnotationDataMgr.getInstance().getCurrentSignee())) {
                        continue;
                    }
                }
                // 选择仅针对选择画笔进行处理，元素修改仅针对当前画笔和选择画笔
                if (drawStyle == ShapeDrawStyle.Select || drawStyle == ShapeDrawStyle.Eraser || drawStyle == svgElement.getDrawStyle() || AnnotationDataMgr.getInstance().getSignStage() == 1) {
                    return svgElement;
                }
            }
        }
        return null;
    }

    @Override
    public List<SvgElement> selectElementsByRect(RectF rectF, ShapeDrawStyle drawStyle) {
        // 框选仅针对选择画笔进行处理
        if (drawStyle != ShapeDrawStyle.Select) {
            return null;
        }

        List<SvgElement> elements = new ArrayList<SvgElement>();
        for (SvgElement svgElement : renderedElements) {
            svgElement.computeBounds();
            if (svgElement.getBounds().intersect(rectF)) {
                elements.add(svgElement.copy());
            }
        }
        return elements;
    }

    @Override
    public void unapplyMatrix(SvgElement svgElement) {
        Log.d(TAG, "unapplyMatrix() called with: svgElement = [" + svgElement + "]");
        svgElement.setScale(inverseScale);
        svgElement.moveBy(inverseTranslateX,
                inverseTranslateY, false);
    }

    @Override
    public void setSelectCallback(SelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    @Override
    public void bringToFront(String id) {
        SvgElement target = null;
        for (SvgElement svgElement : svgImage.getElements()) {
            if (svgElement.getUniqueId().equals(id)) {
                target = svgElement;
                break;
            }
        }

        if (target != null) {
            removeSvg(id);
            addSvg(target);
        }
        pageControl.hideSelectContextMenu();
    }

    @Override
    public void setPageControl(IPageControl pageControl) {
        this.pageControl = pageControl;
    }

    @Override
    public void setModelCallback(ModelCallback modelCallback) {
        this.modelCallback = modelCallback;
    }

    @Override
    public void setPageSize(float pageWidth, float pageHeight) {

    }

    @Override
    public void idMap(String oldId, String newId) {
        removeSvg(oldId, true);
    }

    @Override
    public void onSignatureSaved(String filePath) {
        for (SvgElement element : svgImage.getElements()) {
            if (element.getDrawStyle() == ShapeDrawStyle.Signature) {
                // Elements of the Signature draw style are expected to be SvgSignatureElement
                // instances.
                SvgSignatureElement signatureElement = (SvgSignatureElement) element;
                if (org.apache.commons.io.FilenameUtils.getName(filePath).equals(signatureElement.getHref())) {
                    signatureElement.setPending(false);
                    signatureElement.setFilePath(filePath);
                }
            }
        }

        invalidate();
    }

    @Override
    public SvgElement getElementById(String id) {
        for (SvgElement element : svgImage.getElements()) {
            if (id.equals(element.getUniqueId())) {
                SvgElement graphicElement = element.copy();
                graphicElement.computeBounds();
                Log.i("brad", "getElementById: original svg tag = " + graphicElement.getSummary());
                Log.i("brad", "getElementById: scale = {}, tx = {}, ty = {}", scale, translateX, translateY);
                graphicElement.setScale(scale);
                graphicElement.moveBy(translateX, translateY, false);
                return graphicElement;
            }
        }
        return null;
    }

    @Override
    public void onDisplayMatrixChanged(Matrix displayMatrix) {
        Log.d(TAG, "onDisplayMatrixChanged() called with: displayMatrix = [" + displayMatrix + "]");
        this.displayMatrix = displayMatrix;
        float[] values = getMatrixValues(this.displayMatrix);
        scale = values[0];
        AnnotationDataMgr.getInstance().setScale(scale);
        translateX = values[2];
        translateY = values[5];

        // 对逆对象进行缓存
        Matrix inverseMatrix = new Matrix();
        if (this.displayMatrix != null) {
            // If the matrix cannot be inverted, Matrix.invert leaves the new matrix as identity,
            // giving an inverse scale of 1 and zero translation.
            this.displayMatrix.invert(inverseMatrix);
            float[] inverseValues = getMatrixValues(inverseMatrix);
            inverseScale = inverseValues[0];
            inverseTranslateX = inverseValues[2];
            inverseTranslateY = inverseValues[5];
        }

        // onDraw applies the new values to every cached copy on the next pass.
        invalidate();
    }


    @Override
    public float getScale() {
        return scale;
    }
    @Override
    public boolean isAllElementSigned() {
        if (svgImage.getElements() == null || svgImage.getElements().size() == 0) {
            return false;
        }

        boolean hasSignElement = false;
        for (SvgElement element : svgImage.getElements()) {
            if (SignUtils.isSignElement(element.getHandleCount())) {
                hasSignElement = true;
                break;
            }
        }

        if (!hasSignElement) {
            return false;
        }

        for (SvgElement element : svgImage.getElements()) {
            if (SignUtils.isSignElement(element.getHandleCount())) {
                if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
                    return true;
                }
                if (!element.isDraggable()) return false;
            }
        }
        return true;
    }

    /**
     * Swaps in the equal element at its index without any model call or undo entry. It does
     * nothing if no equal element is present.
     */
    private void replaceElement(SvgElement element) {
        int index = -1;
        if ((index = svgImage.getElements().indexOf(element)) != -1) {
            svgImage.getElements().set(index, element);
            invalidate();
        }
    }

    @Override
    public void undo(int action, SvgElement svgElement) {
        switch (action) {
            case 0:
                removeSvg(svgElement.getUniqueId());
                break;
            case 1:
                addSvg(svgElement.copy());
                break;
            case 2:
                replaceElement(svgElement);
                break;
            case 3:
                hideSvg(svgElement.getUniqueId(), false);
                break;
            case 4:
                hideSvg(svgElement.getUniqueId(), true);
                break;
        }
    }

    @Override
    public void undo(int action, List<SvgElement> svgElementList) {
        switch (action) {
            case 0:
            case 1:
            case 2:
                Log.w(TAG, "Can't support list operation for ADD / REMOVE / UPDATE");
                break;
            case 3:
                hideSvgElements(svgElementList, false);
                break;
            case 4:
                hideSvgElements(svgElementList, true);
                break;
        }
    }

    @Override
    public void redo(int action, SvgElement element) {
        switch (action) {
            case 0:
                addSvg(element.copy());
                break;
            case 1:
                removeSvg(element.getUniqueId());
                break;
            case 2:
                replaceElement(element);
                break;
            case 3:
                hideSvg(element.getUniqueId(), true);
                break;
            case 4:
                hideSvg(element.getUniqueId(), false);
                break;
        }
    }

    @Override
    public void redo(int action, List<SvgElement> svgElementList) {
        switch (action) {
            case 0:
            case 1:
            case 2:
                Log.w(TAG, "Can't support list operation for ADD / REMOVE / UPDATE");
                break;
            case 3:
                hideSvgElements(svgElementList, true);
                break;
            case 4:
                hideSvgElements(svgElementList, false);
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        boolean hasAudioBubbleElement = false;
        for (SvgElement element : renderedElements) {
            if (element.getDrawStyle() == ShapeDrawStyle.AudioBubble) {
                hasAudioBubbleElement = true;
                break;
            }
        }

        if (hasAudioBubbleElement) {
            MediaPlayerHelper.getInstance(context).cleanUp();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void loadResourceForElement(String id, final Interactor.Callback<String> callback) {
        // the last element with this id is used
        SvgElement target = null;
        for (SvgElement svgElement : svgImage.getElements()) {
            if (id.equals(svgElement.getUniqueId())) {
                target = svgElement;
            }
        }
        if (target != null) {
            target.setModelCallback(modelCallback);
            final SvgElement loaded = target;
            target.completeChildren(new Interactor.Callback() {

                @Override
                public void onCompleted(Object object) {
                    invalidate();
                    if (callback != null) {
                        if (loaded instanceof SvgImageElement) {
                            callback.onCompleted(((SvgImageElement) loaded).getFilePath());
                        } else {
                            callback.onCompleted(null);
                        }
                    }

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                    if (callback != null) {
                        callback.onError(errorCode, errorMessage);
                    }
                }

            });
        }
    }

}
