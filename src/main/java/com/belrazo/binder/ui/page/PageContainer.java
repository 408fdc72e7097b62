/*
 * Base FrameLayout for one page of a binder, inflating the subclass's layout at construction and
 * routing touches. In laser-pointer mode every touch moves a small pointer image and reports the
 * position, mapped through mapPoint, to the IPageControl; otherwise touches feed the scale,
 * rotation and general gesture detectors. Pointer positions arriving from elsewhere come in
 * through showLaserPointFromServer, which maps in the reverse direction. Most public hooks are
 * empty defaults for subclasses to override, while the signing methods write stage values into the
 * shared AnnotationDataMgr singleton. A confirmed single tap is posted on the core event bus.
 */
package com.belrazo.binder.ui.page;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.common.RotationGestureDetector;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.eventbus.CoreBusProvider;
import com.belrazo.binder.ui.eventbus.CoreEvent;
import com.belrazo.core.R;
import com.belrazo.util.Log;

/**
 * Base element container class
 */
public abstract class PageContainer extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener,
        RotationGestureDetector.OnRotationGestureListener {

    protected BinderPage mPage;
    protected int mLastSingleTapX;
    protected int mLastSingleTapY;
    protected ShapeDrawStyle mShapeDrawStyle;
    /**
     * Cumulative pinch scale, multiplied by each scale step's factor and never reset or clamped
     * here.
     */
    protected float mScale = 1.0f;
    /**
     * Receives laser pointer moves and clears; may be null, in which case nothing is reported.
     */
    protected IPageControl mPageControl;
    protected boolean mScaleGestureEnabled = true;
    protected boolean mRotateGestureEnabled = true;
    protected GestureDetector mGestureDetector;
    private ScaleGestureDetector scaleDetector;
    private RotationGestureDetector rotationDetector;

    private float laserOffsetX;
    private float laserOffsetY;
    private FrameLayout.LayoutParams laserLayoutParams;
    private ImageView laserPointerView;

    /**
     * Every constructor ends in init2, which calls the abstract getLayoutRes while the object is
     * still being constructed.
     */
    public PageContainer(Context context) {
        super(context);
        init2();
    }

    public PageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init2();
    }

    public PageContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init2();
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Laser mode consumes every event and bypasses all gesture detectors; only DOWN and MOVE
        // move the pointer, so lifting the finger leaves it where it was.
        if (mShapeDrawStyle == ShapeDrawStyle.LaserPointer) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                showLaserPointAt(event.getX(), event.getY());
                // Report the pointer position to the page control.
                if (mPage != null) {
                    String pageId = mPage.getId();
                    // Position is mapped with reverse false, the opposite direction of
                    // showLaserPointFromServer, and then truncated to ints. The base mapPoint does
                    // nothing, so here the view coordinates are reported as they are.
                    float[] dst = {event.getX(), event.getY()};
                    mapPoint(dst, false);
                    if (mPageControl != null) {
                        mPageControl.onLaserPointerMoved(pageId, (int) dst[0], (int) dst[1]);
                    }
                }
            }
            return true;
        }

        // When a detector is disabled it is not fed at all, so its gesture state does not advance.
        if (mScaleGestureEnabled) {
            scaleDetector.onTouchEvent(event);
        }
        if (mRotateGestureEnabled) {
            rotationDetector.onTouchEvent(event);
        }

        detectGeneralGesture(event);

        // Returning true claims the whole touch stream, so later MOVE and UP events keep arriving
        // here.
        return true;
    }

    /**
     * Detects any general gestures in addition to scaling and rotating gestures.
     *
     * @param event - {MotionEvent}
     */
    protected void detectGeneralGesture(final MotionEvent event) {
        // Returns true if a scale gesture is in progress.
        if (!scaleDetector.isInProgress()) {
            // Reached only while no pinch is in progress, so the fingers of a pinch are not also
            // read as a scroll, tap or long press.
            Log.d("brad", "detectGeneralGesture: " + event);
            mGestureDetector.onTouchEvent(event);
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    /**
     * Get current editing element ID
     */
    public String getCurrentElementId() {
        // Base pages have no editable elements, so there is never a current element id.
        return null;
    }

    public void notifyFileUpdated(BinderFile binderFile) {
    }

    /**
     * Set page is primary or not
     */
    public void setPrimary(boolean isPrimary) {

    }

    /**
     * Get layout resource Id, subclass must implement the method to provide the correct layout Id.
     */
    protected abstract int getLayoutRes();

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the scale detector go on to deliver onScale events.
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Scale factors multiply: steps of 1.1 and then 1.2 leave mScale at 1.32.
        mScale *= detector.getScaleFactor();
        return true;
    }

    @Override
    public void OnRotation(RotationGestureDetector rotationDetector) {
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    public boolean isScaled() {
        // Always false in the base class, whatever value mScale has reached.
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so that a new layout pass runs after the current size change has finished, rather
        // than being requested from inside it.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * Reset SuppMatrix
     */
    public void resetSuppMatrix() {

    }

    /**
     * Set the password for validating the protected pdf
     */
    public void setValidatingPassword(BinderFile pdf) {

    }

    /**
     * Show original binder file
     */
    public void showOriginalImage() {

    }

    /////////////////////////////////////////////////
    /// APIs for PDF element
    ////////////////////////////////////////////////

    public void hiddenNewPositionCommets() {
    }

    public void showError(String message) {
        // Shown as a long toast using the view's context.
        android.widget.Toast.makeText(getContext(), message, android.widget.Toast.LENGTH_LONG).show();
    }

    public void deleteSelectedElement() {
    }


    public void setTextTagData(TextTagData textTagData) {

    }

    public void editSelectedElement() {

    }

    public void selectElementById(String elementId) {

    }

    public void bringSelectedElementToFront() {

    }

    public boolean isEditing() {
        return false;
    }

    public boolean isElementSelected() {
        return false;
    }

    public void doneSelectedElement() {

    }

    public void doneSelectedElement(Interactor.Callback<Void> callback) {

    }

    public void doneEditText() {

    }

    public void startEdit() {

    }

    /**
     * Whatever the argument, this turns the annotation tool off, reports the cleared pointer for
     * the current page when one is set and there is a page control, and hides the pointer image.
     */
    public void doneEdit(boolean editingTextOnDoneEdit) {
        mShapeDrawStyle = ShapeDrawStyle.None;
        if (mPage != null) {
            // Report that the laser point was cleared.
            String pageId = mPage.getId();
            if (mPageControl != null) {
                mPageControl.onLaserPointerCleared(pageId);
            }
        }
        hideLaserPoint();
    }

    public ShapeDrawStyle getAnnotationTool() {
        return mShapeDrawStyle;
    }

    /**
     * Choosing any tool other than the laser pointer hides the pointer. Choosing the laser pointer
     * shows it at the view's centre: a 1080x1920 view gives (540, 960), and before layout it lands
     * at (0, 0).
     */
    public void setAnnotationTool(ShapeDrawStyle drawStyle) {
        mShapeDrawStyle = drawStyle;
        if (mShapeDrawStyle != ShapeDrawStyle.LaserPointer) {
            hideLaserPoint();
        } else {
            // Add laser pointer to the center.
            showLaserPointAt(getWidth() / 2, getHeight() / 2);
        }
    }

    private void showLaserPointAt(float x, float y) {
        // The pointer is 15dp square. At density 2.0 that is 30 px, with an offset of 15 px
        // (integer halving), so the image is centred on the given point.
        final float density = getResources().getDisplayMetrics().density;
        final int width = (int) (15 * density);
        final int height = (int) (15 * density);
        // The image view is created and added only once; later calls just move it and make it
        // visible again.
        if (laserPointerView == null) {
            laserPointerView = new ImageView(getContext());
            laserPointerView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            laserPointerView.setImageResource(R.drawable.annotation_laserpointer);
            laserLayoutParams = new FrameLayout.LayoutParams(width, height);
            laserOffsetX = width / 2;
            laserOffsetY = height / 2;
            laserLayoutParams.leftMargin = (int) (x - laserOffsetX);
            laserLayoutParams.topMargin = (int) (x - laserOffsetY);
            addView(laserPointerView, laserLayoutParams);
        }

        // Margins are recomputed on every call, and setLayoutParams triggers a relayout so the new
        // position takes effect; bringToFront keeps the pointer above the other children.
        laserPointerView.setVisibility(View.VISIBLE);
        ((FrameLayout.LayoutParams) laserPointerView.getLayoutParams()).leftMargin = (int) (x - laserOffsetX);
        ((FrameLayout.LayoutParams) laserPointerView.getLayoutParams()).topMargin = (int) (y - laserOffsetY);
        laserPointerView.setLayoutParams(laserPointerView.getLayoutParams());
        laserPointerView.bringToFront();
        laserPointerView.invalidate();
    }

    /**
     * Positions from elsewhere are mapped with reverse true, the inverse of the direction used for
     * local touches before reporting.
     */
    public void showLaserPointFromServer(float x, float y) {
        float[] dst = {x, y};
        mapPoint(dst, true);
        showLaserPointAt(dst[0], dst[1]);
    }

    /**
     * Maps the point in place; the base class leaves it unchanged and subclasses override it with
     * their coordinate transform.
     */
    protected void mapPoint(float[] dst, boolean reverse) {

    }

    public void clearLaserPointFromServer() {
        hideLaserPoint();
    }

    public void hideLaserPoint() {
        // Before the first show there is no pointer view, so hiding does nothing.
        if (laserPointerView != null) {
            laserPointerView.setVisibility(View.GONE);
            laserPointerView.invalidate();
        }
    }

    ////////////////////////////////////////////////////////////////////
    //// Methods for signature
    //////////////////////////////////////////////////////////////////////

    public void onSignatureSaved(String sigId) {

    }

    public void startAssignFields() {
        // Signing stages live in the AnnotationDataMgr singleton, so each of these calls changes
        // the stage for every reader of that manager. This one sets 1, the done and doneAssign
        // methods reset it to 0, startBeforeSign sets 3, and startSign sets 4 or 2.
        AnnotationDataMgr.getInstance().setSignStage(1);
    }
    public void doneAssignFields() {
        AnnotationDataMgr.getInstance().setSignStage(0);
    }
    public void startSign(boolean isMyTurnToSign) {
        if (isMyTurnToSign) {
            AnnotationDataMgr.getInstance().setSignStage(4);
        } else {
            AnnotationDataMgr.getInstance().setSignStage(2);
        }
    }
    public void doneSign() {
        AnnotationDataMgr.getInstance().setSignStage(0);
    }

    public void startBeforeSign() {
        AnnotationDataMgr.getInstance().setSignStage(3);
    }

    public void doneBeforeSign() {
        AnnotationDataMgr.getInstance().setSignStage(0);
    }

    public void setColor(int color) {

    }

    public void setStrokeWidth(float width) {

    }

    public void addSignField(int roleId) {

    }

    public void addImage(String resId) {

    }

    public void onVideoStatusUpdate(BinderPage page, int id, long time) {
    }

    public void invalidateSvgLayer() {
    }

    public void setPageControl(IPageControl control) {
        this.mPageControl = control;
    }

    public void onAudioBubbleSaved(BubbleTagData bubble) {
    }

    public void setPositionCommentEnable(boolean enable) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    private void init2() {
        // Long-clickable by default, which the GestureListener checks before forwarding a long
        // press; a subclass can turn it off.
        super.setLongClickable(true);
        // getLayoutRes runs before subclass field initializers, so it must return a constant and
        // not read instance fields; returning 0 skips inflation.
        if (getLayoutRes() != 0) {
            LayoutInflater.from(getContext()).inflate(getLayoutRes(), this, true);
        }
        scaleDetector = new ScaleGestureDetector(getContext(), this);
        rotationDetector = new RotationGestureDetector(this);
        // The gesture detector gets the inner listener, which forwards long presses and double
        // taps to the overridable hooks.
        mGestureDetector = new GestureDetector(getContext(), new GestureListener());
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private PageContainer container = PageContainer.this;

        @Override
        public void onLongPress(MotionEvent e) {
            if (container.isLongClickable()) {
                container.onLongPressed(e);
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            container.onDoubleTapped();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolls are consumed here without any action.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The confirmed tap is recorded in truncated view coordinates and then posted on the
            // core bus as event 501, carrying the MotionEvent.
            container.mLastSingleTapX = (int) e.getX();
            container.mLastSingleTapY = (int) e.getY();
            final CoreEvent event = CoreEvent.obtain(container, 501, e);
            CoreBusProvider.getInstance().post(event);
            return true;
        }
    }

    protected void onDoubleTapped() {

    }

    /**
     * Called when a long press is detected.
     */
    protected void onLongPressed(final MotionEvent event) {
    }
}
