/*
 * Shows a live screen share inside an annotation page and turns local drawing into annotation
 * events for the current screen-share provider. Attendee views added to this container go into an
 * inner frame, and the first child of that frame becomes pageView. pageView is then scaled and
 * moved to follow the annotation view's matrix. Shapes drawn locally arrive as SVG through the
 * model callback, are reduced to point lists and sent to the provider, then are removed locally
 * after a delay. The inner DrawAnnotator lets the provider set the tool, colour and stroke width,
 * and it is registered on attach and cleared on detach.
 */
package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.annotation.svg.QuadCurveToSegment;
import com.annotation.svg.CurveToSegment;
import com.annotation.svg.LineToSegment;
import com.annotation.svg.MoveToSegment;
import com.annotation.svg.PathSegment;
import com.annotation.svg.SvgEllipse;
import com.annotation.svg.SvgElement;
import com.annotation.svg.SvgLine;
import com.annotation.svg.SvgPath;
import com.annotation.svg.SvgRect;
import com.am.svg.parser.SvgDocumentParser;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.binder.ui.annotation.pageview.IAnnotationView;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.core.R;
import com.belrazo.meetsdk.fileshare.MxAnnotationToolProvider;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.meetsdk.share.Size;
import com.belrazo.mxds.MXDSAttendeeView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MxDSPageContainerView extends PageContainer {
    static final String TAG = "MxDSPageContainerView";

    /**
     * Size of the shared page. It stays 0x0 until OnPageSize stores a size, and fitScale treats
     * any side of 1 or less as unknown.
     */
    private Size pageSize = new Size(0L, 0L);
    /**
     * Size of this view, refreshed in both onMeasure and onLayout and used to centre the page in
     * onMatrixChanged.
     */
    private Size viewSize = new Size(0L, 0L);

    private ViewGroup attendeeContainer;
    /**
     * First child of attendeeContainer, read again on each onMeasure. While it is null, matrix
     * changes are ignored and every touch is consumed with no action.
     */
    private View pageView;

    AnnotationView annotationView;
    /**
     * Bound to the looper of the thread that builds the view. It removes sent shapes from the
     * annotation view after a delay.
     */
    Handler handler = new Handler();

    /**
     * Holds the tool state set by the screen-share provider. The touch listener also reads it to
     * detect the user pointer tool.
     */
    private DrawAnnotator annotator = new DrawAnnotator();

    public MxDSPageContainerView(Context context) {
        super(context);
        super.setBackgroundColor(0xFF333333);
        // The callback fields passed below are already set here, because Java runs field
        // initializers before the constructor body.
        attendeeContainer = (FrameLayout)super.findViewById(R.id.ds_attendee_container);
        annotationView = (AnnotationView)super.findViewById(R.id.ds_annotation_view);
        annotationView.setEraseCallback(eraseCallback);
        annotationView.setModelCallback(modelCallback);
        annotationView.setMatrixChangedCallback(matrixCallback);
        setOnTouchListener(touchListener);
    }

    private IAnnotationView.EraseCallback eraseCallback = new IAnnotationView.EraseCallback() {
        @Override
        public final void onPointErased(float x, float y) {
            Log.d(TAG, "onPointErased: " + x + ", " + y);

            MxScreenShareProvider provider = currentScreenShareProvider();
            if(null == provider)
                return;

            // The eraser position is truncated to whole units before it is sent. Nothing is erased
            // when no provider exists.
            provider.annoEraser(new Point((int)x, (int)y));
        }
    };

    private ModelCallback modelCallback = new ModelCallback() {
        // Converts each element of the drawn SVG into a point list, an annotation type and a
        // packed colour, and sends it to the provider. If there is no provider it returns at once,
        // so the callback is not completed and nothing is deleted.
        @Override
        public final void createElement(final String id, final String svgTag, int elementType, List<String> list, List<String> list2, Interactor.Callback<Void> callback) {
            Log.d(TAG, "MxDSPageContainerView: createElement, id=" + id + ", svgTag=" + svgTag + "type=" + elementType);

            MxScreenShareProvider provider = currentScreenShareProvider();
            if(null == provider)
                return;

            // A parse or cast failure jumps to the catch below. Elements sent before the failure
            // stay sent, and the callback and delayed delete still run.
            try {
                for(SvgElement element: SvgDocumentParser.parse(svgTag).getElements()) {
                    // An unsupported element keeps type NONE and an empty point list, so the
                    // isEmpty check before annoElement skips it.
                    MxScreenShareProvider.DSAnnotationType type = MxScreenShareProvider.DSAnnotationType.DS_ANNOTATIONEVENT_NONE;
                    List<Point> pointList = new ArrayList<>();
                    Point firstPoint = null;
                    if(element.getType() == SvgElement.ElementType.svgRect) {
                        // A rectangle is sent as its top-left and bottom-right corners. For
                        // example, x=10, y=20, width=30, height=40 gives (10,20) and (40,60).
                        SvgRect rect = (SvgRect)element;
                        pointList.add(new Point((int)rect.getX(), (int)rect.getY()));
                        pointList.add(new Point((int)(rect.getX() + rect.getWidth()), (int)(rect.getY() + rect.getHeight())));
                        type = MxScreenShareProvider.DSAnnotationType.DS_ANNOTATIONEVENT_STROKE_RECTANGLE;
                    } else if(element.getType() == SvgElement.ElementType.svgPath) {
                        SvgPath path = (SvgPath)element;
                        for(PathSegment segment: path.getSegments()) {
                            // For a quadratic curve only the end point is kept, and its control
                            // point is dropped.
                            if(segment.getSegmentType() == PathSegment.SegmentType.curveToQuadratic) {
                                QuadCurveToSegment curveToQuadraticSegment = (QuadCurveToSegment)segment;
                                pointList.add(new Point((int)curveToQuadraticSegment.getX(),
                                        (int)curveToQuadraticSegment.getY()));
                            } else if(segment.getSegmentType() == PathSegment.SegmentType.moveTo) {
                                MoveToSegment moveToSegment = (MoveToSegment)segment;
                                // When elementType is 10, the first moveTo point is kept and
                                // appended after all segments, which closes the outline back to
                                // its start.
                                if(null == firstPoint && elementType == 10) {
                                    firstPoint = new Point((int)moveToSegment.getX(), (int)moveToSegment.getY());
                                }
                                pointList.add(new Point((int)moveToSegment.getX(), (int)moveToSegment.getY()));
                            } else if(segment.getSegmentType() == PathSegment.SegmentType.curveToCubic) {
                                CurveToSegment curveToSegment = (CurveToSegment)segment;
                                // A cubic curve adds both control points and then its end point,
                                // in that order.
                                pointList.add(new Point((int)curveToSegment.getControlX1(), (int)curveToSegment.getControlY1()));
                                pointList.add(new Point((int)curveToSegment.getControlX2(), (int)curveToSegment.getControlY2()));
                                pointList.add(new Point((int)curveToSegment.getX(), (int)curveToSegment.getY()));
                            } else if(segment.getSegmentType() == PathSegment.SegmentType.lineTo) {
                                LineToSegment lineToSegment = (LineToSegment)segment;
                                pointList.add(new Point((int)lineToSegment.getX(), (int)lineToSegment.getY()));
                            }
                        }

                        // firstPoint is set only when elementType is 10, so every other path is
                        // sent open.
                        if(null != firstPoint) {
                            pointList.add(firstPoint);
                        }

                        // elementType 10 selects filled points, and any other value selects
                        // stroked points.
                        type = (elementType == 10) ?
                                MxScreenShareProvider.DSAnnotationType.DS_ANNOTATIONEVENT_FILL_POINTS :
                                MxScreenShareProvider.DSAnnotationType.DS_ANNOTATIONEVENT_STROKE_POINTS;
                    } else if(element.getType() == SvgElement.ElementType.svgEllipse) {
                        SvgEllipse ellipse = (SvgEllipse)element;
                        // An ellipse is sent as its bounding box. For example, centre (50,50) with
                        // radii 20 and 10 gives (30,40) and (70,60).
                        pointList.add(new Point((int)(ellipse.getCx() - ellipse.getRx()), (int)(ellipse.getCy() - ellipse.getRy())));
                        pointList.add(new Point((int)(ellipse.getCx() + ellipse.getRx()), (int)(ellipse.getCy() + ellipse.getRy())));
                        type = MxScreenShareProvider.DSAnnotationType.DS_ANNOTATIONEVENT_STROKE_ELLIPSE;
                    } else if(element.getType() == SvgElement.ElementType.svgLine) {
                        SvgLine line = (SvgLine) element;
                        pointList.add(new Point((int)line.getX1(), (int)line.getY1()));
                        pointList.add(new Point((int)line.getX2(), (int)line.getY2()));
                        // A line is sent as a two-point stroke, the same type as an open path.
                        type = MxScreenShareProvider.DSAnnotationType.DS_ANNOTATIONEVENT_STROKE_POINTS;
                    } else {
                        Log.d(TAG, "unsupported SvgElement: " + element);
                    }

                    // Packs the colour as ARGB: the low byte of alpha fills the top byte, and the
                    // low 24 bits of the stroke colour fill the rest, using 0 when there is no
                    // stroke colour. For example, alpha 128 with stroke 0xFF0000 gives 0x80FF0000.
                    int color = (element.getAlpha().intValue() & 0xFF) << 24 |
                            (((null != element.getStrokeColor()) ? element.getStrokeColor().intValue() : 0) & 0xFFFFFF);
                    // The stroke width is truncated to an int, so 2.7 becomes 2.
                    if(!pointList.isEmpty())
                        provider.annoElement(type, color, (int)element.getStrokeWidth(), pointList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(callback != null) {
                callback.onCompleted(null);
            }

            // The SVG with this id is deleted from the annotation view 7000 ms later, and the
            // posted runnable keeps this view reachable until then.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    annotationView.deleteSvg(id);
                }
            }, 7000);
        }

        // Updates are not forwarded to the provider. This method only logs and completes the
        // callback.
        @Override
        public void updateElement(String id, String svgTag, int elementType, List<String> list, List<String> list2, Interactor.Callback<Void> callback) {
            Log.d(TAG, "MxDSPageContainerView: updateElement, id=" + id + ", svgTag=" + svgTag + "type=" + elementType);
            if(callback != null) {
                callback.onCompleted(null);
            }

        }

        // Deletions are not forwarded either. This method only logs and completes the callback.
        @Override
        public void deleteElement(String id, int elementType, Interactor.Callback<Void> callback) {
            Log.d(TAG, "MxDSPageContainerView: deleteElement, id=" + id + "type=" + elementType);
            if(callback != null) {
                callback.onCompleted(null);
            }

        }

        // Completes with a null path, so callers never get a resource location from this view.
        @Override
        public void getResourcePath(String id, String type, Interactor.Callback<String> callback) {
            Log.d(TAG, "MxDSPageContainerView: getResourcePath, id=" + id + "type=" + type);
            if(callback != null) {
                callback.onCompleted(null);
            }
        }
    };

    private IAnnotationView.MatrixChangedCallback matrixCallback = new IAnnotationView.MatrixChangedCallback() {
        // Makes pageView follow the annotation view's zoom and pan by copying the matrix scale and
        // translation onto the view's own properties.
        @Override
        public final void onMatrixChanged(Matrix matrix) {
            if(null == pageView)
                return;

            // In Android's Matrix value order, scale X is at index 0, translate X at 2, scale Y at
            // 4 and translate Y at 5.
            float[] values = new float[9];
            matrix.getValues(values);
            // The offset is the margin that centres the page at the current scale. For example,
            // view width 1000, page width 500 and scale 1.5 give (1000 - 750) / 2 = 125.
            float xOffset = (viewSize.width - pageSize.width * values[0]) / 2;
            float yOffset = (viewSize.height - pageSize.height * values[4]) / 2;
            Log.d(TAG, "onMatrixChanged: {}, offset={}, {}", matrix, xOffset, yOffset);
            // Divides by mScale, the fit scale from viewSize and pageSize. For example, a fit
            // scale of 2 with a matrix scale of 1.5 gives pageView a scale of 0.75.
            pageView.setScaleX(values[0] / mScale);
            pageView.setScaleY(values[4] / mScale);
            // Subtracts the centring offset, so a matrix translation of 125 with an offset of 125
            // leaves pageView at translation 0.
            pageView.setTranslationX(values[2] - xOffset);
            pageView.setTranslationY(values[5] - yOffset);
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Sends user-pointer touches to the provider as indicators, and gives every other touch to
        // the annotation view.
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            if(null == pageView)
                return true;

            // In edit mode with the user pointer tool, nothing is drawn locally. Each touch event
            // becomes an indicator at the mapped page position, in the annotator's colour.
            if(isEditing() && annotator.getShapeStyle() == ShapeDrawStyle.UserPointer) {
                float[] points = new float[]{ event.getX(), event.getY() };
                // Maps the touch point in place through the annotation view's non-inverted
                // mapping, and then truncates it to whole units.
                annotationView.mapPoint(points, false);
                Point point = new Point((int)points[0], (int)points[1]);
                int color = annotator.getColor();

                Log.d(TAG, "sendIndicatorCommand: point={}, color={}", point, color);
                MxScreenShareProvider provider = currentScreenShareProvider();
                if(null == provider)
                    return true;
                provider.annoIndicator(point, color);
                return true;
            } else {
                // The event counts as handled only when editing is on and the annotation view took
                // it. Otherwise it is reported as a click.
                boolean ret = annotationView.handleTouchEvent(event);
                return ((isEditing() && ret) ? true : view.performClick());
            }
        }
    };

    /**
     * Returns the largest uniform scale at which content fits inside container. For example,
     * container 1080x1920 and content 1280x720 give min(0.84375, 2.67) = 0.84375. Content with a
     * side of 1 or less returns 1.0, which also avoids dividing by zero before the page size is
     * known.
     */
    private static float fitScale(Size container, Size content) {
        if(content.width <= 1 || content.height <= 1)
            return 1.0f;

        float wScale = (float)container.width / (float)content.width;
        float hScale = (float)container.height / (float)content.height;
        return Math.min(wScale, hScale);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_ds_page;
    }

    /**
     * Each scale callback returns false or does nothing, so pinch gestures from the base class do
     * not scale this page. pageView zoom follows the annotation matrix instead.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    /**
     * Keeps viewSize equal to the laid-out bounds, which may differ from the spec sizes stored in
     * onMeasure.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        viewSize.height = bottom - top;
        viewSize.width = right - left;
    }

    /**
     * Each measure pass recomputes mScale from the spec sizes and reads pageView again. A newly
     * added attendee view therefore takes effect from the next measure.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewSize.width = MeasureSpec.getSize(widthMeasureSpec);
        viewSize.height = MeasureSpec.getSize(heightMeasureSpec);

        mScale = fitScale(viewSize, pageSize);
        pageView = attendeeContainer.getChildAt(0);
    }

    /**
     * Attendee views go into the inner container, where child 0 becomes pageView. Any other view
     * is added to this container as usual.
     */
    @Override
    public void addView(View child, int index) {
        if (child instanceof MXDSAttendeeView) {
            attendeeContainer.addView(child, index);
            return;
        }

        super.addView(child, index);
    }

    /**
     * Same routing as the two-argument form, with the layout params kept.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if(child instanceof MXDSAttendeeView) {
            attendeeContainer.addView(child, index, params);
            return;
        }

        super.addView(child, index, params);
    }

    /**
     * Attendee views are taken out of the inner container.
     */
    @Override
    public void removeView(View view) {
        if (view instanceof MXDSAttendeeView) {
            attendeeContainer.removeView(view);
        } else {
            super.removeView(view);
        }

        super.removeView(view);
    }

    /**
     * Clears this container and the attendee container. pageView keeps its old reference until the
     * next measure reads child 0 again.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        attendeeContainer.removeAllViews();
    }

    /**
     * A zero width or height hides both the attendee and annotation views. Any size that differs
     * from pageSize, zero included, is stored, and then mScale is recomputed, the annotation page
     * size and background are reset, and a layout is requested so that onMeasure recomputes the
     * scale from the real specs.
     */
    public void OnPageSize(Size size) {
        boolean hide = (size.width == 0 || size.height == 0);

        attendeeContainer.setVisibility((hide) ? View.GONE : View.VISIBLE);
        annotationView.setVisibility((hide) ? View.GONE : View.VISIBLE);

        if (size.width != pageSize.width || size.height != pageSize.height) {
            pageSize = size;
            // getWidth and getHeight can be 0 before the first layout, which gives a scale of 0
            // here. The layout requested below recomputes it.
            mScale = fitScale(new Size(getWidth(), getHeight()), pageSize);
            annotationView.setPageSize(pageSize.width, pageSize.height);
            annotationView.showBackground("");
            requestLayout();
        }
    }

    /**
     * Registers the annotator with the current screen-share provider, if one exists. The view tag
     * is read only while pageSize is still 0x0, and the annotation background is reset even when
     * the tag is not a page.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if(null != MxSessionManager.getInstance().getSessionProvider()) {
            MxScreenShareProvider screenShareProvider = MxSessionManager.getInstance().getSessionProvider()
                    .getScreenShareProvider();
            if (null != screenShareProvider) {
                Log.d(TAG, "onAttachedToWindow: attach annotator");
                screenShareProvider.setAnnotator(annotator);
            } else {
                Log.d(TAG, "onAttachedToWindow: ScreenShareProvider null");
            }
        } else {
            Log.d(TAG, "onAttachedToWindow: SessionProvider null");
        }

        // pageSize changes only in OnPageSize, so any non-zero side means that size already
        // applies and the tag is skipped.
        if(pageSize.width != 0 || pageSize.height != 0)
            return;

        Object tag = super.getTag();
        if(tag == null) {
            Log.d(TAG, "onAttachedToWindow: tag is null");
            return;
        }

        if(tag instanceof BinderPage) {
            mPage = (BinderPage)tag;
            Log.d(TAG, "Page width = " + mPage.getWidth() + ", height = " + mPage.getHeight());
        } else {
            Log.d(TAG, "onAttachedToWindow: not BinderPage");
        }

        if(annotationView != null) {
            if(mPage != null)
                annotationView.setPageSize(mPage.getWidth(), mPage.getHeight());
            annotationView.showBackground("");
        }
    }

    /**
     * Unregisters the annotator from the provider and then ends annotation. stopAnnotation(true)
     * runs even when there is no session or provider.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if(null != MxSessionManager.getInstance().getSessionProvider()) {
            MxScreenShareProvider screenShareProvider = MxSessionManager.getInstance().getSessionProvider()
                    .getScreenShareProvider();
            if (null != screenShareProvider) {
                Log.d(TAG, "onAttachedToWindow: detach annotator");
                screenShareProvider.setAnnotator(null);
            } else {
                Log.d(TAG, "onDetachedFromWindow: ScreenShareProvider null");
            }
        } else {
            Log.d(TAG, "onDetachedFromWindow: SessionProvider null");
        }

        annotationView.stopAnnotation(true);
    }

    /**
     * In sign stage 0, edit mode alone counts as editing. In any other stage an element must also
     * be selected, which also decides whether user-pointer touches are sent.
     */
    @Override
    public boolean isEditing() {
        if (AnnotationDataMgr.getInstance().getSignStage() == 0) {
            return annotationView.isEditMode();
        } else {
            // During a sign stage, editing also requires a selected element
            return annotationView.isEditMode() && annotationView.isElementSelected();
        }
    }

    @Override
    public boolean isScaled() {
        return annotationView.isScaled();
    }

    @Override
    public boolean isElementSelected() {
        return annotationView.isElementSelected();
    }

    @Override
    public void startEdit() {
        annotationView.startAnnotationWithShapeDrawTool(ShapeDrawStyle.None);
    }

    /**
     * Annotation is stopped before the base class finishes its edit state.
     */
    @Override
    public void doneEdit(boolean enter) {
        annotationView.stopAnnotation(enter);
        super.doneEdit(enter);
    }

    /**
     * The base class enters field assignment first, and then the Sign tool is selected on the
     * annotation view.
     */
    @Override
    public void startAssignFields() {
        super.startAssignFields();
        annotationView.startAnnotationWithShapeDrawTool(ShapeDrawStyle.Sign);
    }

    /**
     * Drawing in progress is finished before the base class leaves field assignment.
     */
    @Override
    public void doneAssignFields() {
        annotationView.onDrawFinished();
        super.doneAssignFields();
    }

    /**
     * Like startAssignFields, the base class runs first and then the Sign tool is selected.
     */
    @Override
    public void startSign(boolean fillSignFields) {
        super.startSign(fillSignFields);
        annotationView.startAnnotationWithShapeDrawTool(ShapeDrawStyle.Sign);
    }

    /**
     * Drawing in progress is finished before the base class ends signing.
     */
    @Override
    public void doneSign() {
        annotationView.onDrawFinished();
        super.doneSign();
    }

    @Override
    public void startBeforeSign() {
        super.startBeforeSign();
        annotationView.invalidate();
    }

    @Override
    public void addSignField(int fieldType) {
        annotationView.addSignField(fieldType, mLastSingleTapX, mLastSingleTapY);
    }

    /**
     * LaserPointer goes to the base class but not to the annotation view, so the annotation view's
     * shape tool stays unchanged for it.
     */
    @Override
    public void setAnnotationTool(ShapeDrawStyle style) {
        Log.d(TAG, "setAnnotationTool: " + style);
        super.setAnnotationTool(style);

        if(style != ShapeDrawStyle.LaserPointer) {
            annotationView.setShapeDrawTool(style);
        }
    }

    @Override
    public void setStrokeWidth(float maxCumulativeRatio) {
        annotationView.setStrokeWidth(maxCumulativeRatio);
    }

    @Override
    public void setColor(int color) {
        annotationView.setColor(color);
    }

    @Override
    public void setPageControl(IPageControl pageControl) {
        Log.w(TAG, "setPageControl pageControl=" + pageControl);
        super.setPageControl(pageControl);
        annotationView.setPageControl(pageControl);
    }

    @Override
    public void setTextTagData(TextTagData data) {
        annotationView.setTextTagData(data);
    }

    @Override
    public void doneEditText() {
        annotationView.doneEditText();
    }

    @Override
    public void addImage(String srcFileUrl) {
        annotationView.addImage(srcFileUrl);
    }

    @Override
    public void onSignatureSaved(String srcFileUrl) {
        annotationView.onSignatureSaved(srcFileUrl);
    }

    @Override
    public void onAudioBubbleSaved(BubbleTagData data) {
        annotationView.onAudioBubbleSaved(data);
    }

    @Override
    public void bringSelectedElementToFront() {
        annotationView.bringSelectedElementToFront();
    }

    @Override
    public void editSelectedElement() {
        annotationView.editSelectedElement();
    }

    @Override
    public void deleteSelectedElement() {
        annotationView.deleteSelectedElement();
    }

    @Override
    public void doneSelectedElement() {
        annotationView.doneSelectedElement();
    }

    @Override
    public void doneSelectedElement(Interactor.Callback<Void> callback) {
        annotationView.doneSelectedElement(callback);
    }

    @Override
    protected void mapPoint(float[] points, boolean inverse) {
        annotationView.mapPoint(points, inverse);
    }

    @Override
    public void setPrimary(boolean primary) {
        annotationView.setPrimary(true);
    }

    /**
     * Uses the base class result only when annotationView is null.
     */
    @Override
    public String getCurrentElementId() {
        if(annotationView != null) {
            return annotationView.getCurrentElementId();
        }
        return super.getCurrentElementId();
    }

    @Override
    public void selectElementById(String elementId) {
        if(annotationView != null) {
            annotationView.selectElementById(elementId);
        }
    }

    @Override
    public void resetSuppMatrix() {
        if(annotationView != null) {
            annotationView.resetSuppMatrix();
        }
    }

    @Override
    public void invalidateSvgLayer() {
        if(annotationView != null) {
            annotationView.invalidateSvgLayer();
        }
    }

    /**
     * Returns null when there is no session provider. Every caller in this file returns early on
     * null, so annotation events are dropped while no session exists.
     */
    static MxScreenShareProvider currentScreenShareProvider() {
        if(null != MxSessionManager.getInstance().getSessionProvider()) {
            return MxSessionManager.getInstance().getSessionProvider().getScreenShareProvider();
        }
        return null;
    }

    /**
     * Asks the provider to refresh its sharing info, and does nothing when there is no session or
     * provider.
     */
    public void restoreScreenShareView() {
        if(null != MxSessionManager.getInstance().getSessionProvider()) {
            MxScreenShareProvider screenShareProvider = MxSessionManager.getInstance().getSessionProvider()
                    .getScreenShareProvider();
            if (null != screenShareProvider) {
                screenShareProvider.refreshSharingInfo();
            }
        }
    }

    /**
     * Removes children through the base class, not through the override that also clears
     * attendeeContainer, and nulls pageView. Matrix changes and touches are then ignored until a
     * measure finds an attendee view again.
     */
    public void releaseResource() {
        super.removeAllViews();
        pageView = null;
    }

    /**
     * Stores the tool, colour and stroke width that the screen-share provider sets. Setters always
     * keep the value but push it to the annotation view only between start and stop or cancel.
     * start applies the stored state in one step, so values set before it are not lost.
     */
    private final class DrawAnnotator implements IMxScreenShareAnnotator {
        private MxDSPageContainerView container;
        private ShapeDrawStyle style;
        private int color;
        private float strokeWidth;
        private boolean started;

        private DrawAnnotator() {
            container = MxDSPageContainerView.this;
            started = false;
        }

        final ShapeDrawStyle getShapeStyle() {
            return style;
        }

        final int getColor() {
            return color;
        }

        /**
         * Null and UserPointer styles are never pushed, because the touch listener handles the
         * user pointer itself. ArrowLine always draws at width 1.0, whatever strokeWidth holds.
         */
        private void applyTool() {
            if(style == null || style == ShapeDrawStyle.UserPointer)
                return;

            container.annotationView.setShapeDrawTool(style);
            container.annotationView.setColor(color);

            switch (style) {
                case ArrowLine:
                    container.annotationView.setStrokeWidth(1.0F);
                    break;
                default:
                    container.annotationView.setStrokeWidth(strokeWidth);
                    break;
            }
        }

        /**
         * Starts annotation with no shape tool and marks the annotator started. The stored tool,
         * colour and width then replace the defaults if a style is set.
         */
        @Override
        public final void start() {
            Log.d(TAG, "IMxScreenShareAnnotator: start...");

            container.annotationView.startAnnotationWithShapeDrawTool(ShapeDrawStyle.None);
            started = true;
            applyTool();
        }

        /**
         * Only the colour is pushed here, not the whole tool.
         */
        @Override
        public final void setColor(int color) {
            Log.d(TAG, "IMxScreenShareAnnotator: setColor - " + color);
            this.color = color;
            if(started) {
                container.annotationView.setColor(this.color);
            }
        }

        /**
         * Maps the provider's tool type to a local draw style. RoundRect maps to the plain Rect
         * style and Handwriting to Points, and any type not listed also falls back to Points.
         */
        @Override
        public final void setType(MxAnnotationToolProvider.MxAnnotationType type) {
            Log.d(TAG, "IMxScreenShareAnnotator: setType - " + type);

            ShapeDrawStyle style;
            switch (type) {
                case Select:
                    style = ShapeDrawStyle.Select;
                    break;
                case Image:
                    style = ShapeDrawStyle.Image;
                    break;
                case Line:
                    style = ShapeDrawStyle.Line;
                    break;
                case Eraser:
                    style = ShapeDrawStyle.Eraser;
                    break;
                case Handwriting:
                    style = ShapeDrawStyle.Points;
                    break;
                case Arrow:
                    style = ShapeDrawStyle.ArrowLine;
                    break;
                case Text:
                    style = ShapeDrawStyle.Text;
                    break;
                case Ellipse:
                    style = ShapeDrawStyle.Ellipse;
                    break;
                case Signature:
                    style = ShapeDrawStyle.Signature;
                    break;
                case Highlight:
                    style = ShapeDrawStyle.Highlight;
                    break;
                case RoundRect:
                    style = ShapeDrawStyle.Rect;
                    break;
                case LaserPointer:
                    style = ShapeDrawStyle.LaserPointer;
                    break;
                case AudioBubble:
                    style = ShapeDrawStyle.AudioBubble;
                    break;
                case UserPointer:
                    style = ShapeDrawStyle.UserPointer;
                    break;
                default:
                    style = ShapeDrawStyle.Points;
                    break;
            }

            this.style = style;
            if(started) {
                applyTool();
            }
        }

        /**
         * Stores the width and reapplies the whole tool, so ArrowLine keeps its fixed 1.0 width.
         */
        @Override
        public final void setStrokeWidth(float strokeWidth) {
            Log.d(TAG, "IMxScreenShareAnnotator: setStrokeWidth - " + strokeWidth);
            this.strokeWidth = strokeWidth;
            if(started) {
                applyTool();
            }
        }

        /**
         * Local SVGs are cleared first, and they are cleared even when no provider exists to
         * receive the undo.
         */
        @Override
        public final void undo() {
            container.annotationView.deleteAllSvgs();
            MxScreenShareProvider provider = currentScreenShareProvider();
            if(null == provider)
                return;
            provider.annoUndo();
        }

        /**
         * Same order as undo: local SVGs are cleared, then the provider is asked to redo.
         */
        @Override
        public final void redo() {
            container.annotationView.deleteAllSvgs();
            MxScreenShareProvider provider = currentScreenShareProvider();
            if(null == provider)
                return;
            provider.annoRedo();
        }

        /**
         * Only stops pushing settings. Unlike stop, drawn SVGs and the annotation mode are left as
         * they are.
         */
        @Override
        public final void cancel() {
            Log.d(TAG, "IMxScreenShareAnnotator: cancel...");
            started = false;
        }

        /**
         * Clears local shapes and ends annotation before marking the annotator stopped, so later
         * setters only store their values.
         */
        @Override
        public final void stop() {
            Log.d(TAG, "IMxScreenShareAnnotator: stop...");

            container.annotationView.deleteAllSvgs();
            container.annotationView.stopAnnotation(true);
            started = false;
        }
    }
}
