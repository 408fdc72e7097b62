/*
 * Displays one document page with an annotation layer over it, acting as the view half of a
 * presenter pairing with ImagePagePresenterImpl. initViews finds the child views and creates a
 * presenter; attaching to a window reads the page from the view tag, initializes the presenter and
 * asks it for the background, and detaching tears the presenter down and clears it. The presenter
 * calls back through the ImagePageView methods, most of which hand straight to AnnotationView.
 * Touch, long press and editing state all depend on the sign stage read from the AnnotationDataMgr
 * singleton.
 */
package com.belrazo.binder.ui.page.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.annotation.util.GraphicsUtil;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.core.R;
import com.belrazo.util.Log;

import java.util.List;

public class ImagePageContainer extends PageContainer implements View.OnClickListener, ImagePageView {

    private static final String logTag = "ImagePageContainer";
    //implement view with presenter Pattern
    private ImagePagePresenter presenter;

    private ActionLayer actionLayer;
    protected AnnotationView mAnnotationView;
    private ImageButton playButton;

    /**
     * Gates creating position comments on long press; toggled from outside through
     * setPositionCommentEnable.
     */
    private boolean positionCommentEnabled = true;
    /**
     * Kept from the constructor for dp-to-pixel conversion and for handing to the presenter on
     * attach.
     */
    private Context context;
    /**
     * Edge margin in dp, converted with GraphicsUtil.dip2px at each use to keep new position
     * comments away from the page borders.
     */
    private int edgeMarginDp = 20;

    /**
     * Each constructor runs initViews after super, so the child views exist before any other
     * method uses them.
     */
    public ImagePageContainer(Context context) {
        super(context);
        initViews(context);
    }

    public ImagePageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ImagePageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_image_page;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The tag may hold a page or a whole file; for a file its first page is shown, and any
        // other tag leaves mPage unchanged.
        Object tag = super.getTag();
        if (tag instanceof BinderPage) {
            mPage = (BinderPage) tag;
        } else if (tag instanceof BinderFile) {
            mPage = ((BinderFile) tag).getFirstPage();
        }

        // A previous detach nulls the presenter, so a fresh one is built and registered again as
        // the annotation view's model callback.
        if (presenter == null) {
            presenter = new ImagePagePresenterImpl();
            mAnnotationView.setModelCallback(presenter);
        }

        // With no page the presenter is not initialized, but it still receives the context and
        // this view below.
        if (mPage != null) {
            presenter.initialize(mPage);
        }

        // The page dimensions are handed to the annotation view before the presenter starts
        // loading content.
        if (mAnnotationView != null && mPage != null) {
            mAnnotationView.setPageSize(mPage.getWidth(), mPage.getHeight());
        }

        presenter.setContext(context);
        presenter.onViewCreate(this);
        // isShowBackground returns true in this class, so the background path is requested on
        // every attach.
        if (isShowBackground())
            presenter.downloadBackgroundPath();
    }

    @Override
    protected void onDetachedFromWindow() {
        // onViewDestroy runs before cleanup, and the field is then cleared so the next attach
        // builds a new presenter.
        super.onDetachedFromWindow();
        if (null != presenter) {
            presenter.onViewDestroy();
            presenter.cleanup();
            presenter = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With the laser pointer the annotation view is bypassed entirely and the event goes
        // straight to the superclass.
        if (mShapeDrawStyle == ShapeDrawStyle.LaserPointer) {
            return super.onTouchEvent(event);
        }

        // The annotation view sees every other event first, but its result consumes the event only
        // while isEditing is true.
        if (mAnnotationView != null) {
            boolean result = mAnnotationView.handleTouchEvent(event);
            if (isEditing() && result) {
                return true;
            }
        }

        // In sign stage 0 an editing page swallows even events the annotation view did not handle,
        // so the superclass never sees them.
        if (isEditing() && AnnotationDataMgr.getInstance().getSignStage() == 0)
            return true;

        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mPage != null) {
            mPage.getRotation();
        }
        actionLayer.layout(left, top, right, bottom);
    }

    @Override
    public void showProgress() {
        if (actionLayer != null)
            actionLayer.showProgress();
    }

    @Override
    public void hideProgress() {
        if (actionLayer != null)
            actionLayer.hideProgress();
    }

    @Override
    public void setProgress(int now, int max) {
        if (actionLayer != null)
            actionLayer.setProgress(now, max);
    }

    @Override
    public void showBackground(String binder) {
        mAnnotationView.showBackground(binder);
    }

    @Override
    public void showWhiteBoardBackground() {
        Log.i(logTag, "width==" + mPage.getWidth() + " ,height==" + mPage.getHeight());
        // A zero or negative page size falls back to 1024; for example a page reporting 0 by 768
        // yields a 1024 by 768 white bitmap.
        int width = (int) mPage.getWidth() > 0 ? (int) mPage.getWidth() : 1024;
        int height = (int) mPage.getHeight() > 0 ? (int) mPage.getHeight() : 1024;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        mAnnotationView.showBackground(bitmap);
    }

    @Override
    public void showElements(List<BinderPageElement> annotations) {
        // Each element is added to the annotation view by its id, type and SVG markup; addElements
        // does the same.
        for (BinderPageElement annotation : annotations) {
            mAnnotationView.addSvg(annotation.getId(), annotation.getType(), annotation.getSvgTag());
        }
    }

    @Override
    public void addElements(List<BinderPageElement> annotations) {
        for (BinderPageElement annotation : annotations) {
            mAnnotationView.addSvg(annotation.getId(), annotation.getType(), annotation.getSvgTag());
        }
    }

    @Override
    public void updateElements(List<BinderPageElement> annotations) {
        // An update is a delete followed by an add under the same id, so the annotation view holds
        // the new SVG for that element.
        for (BinderPageElement annotation : annotations) {
            mAnnotationView.deleteSvg(annotation.getId());
            mAnnotationView.addSvg(annotation.getId(), annotation.getType(), annotation.getSvgTag());
        }
    }

    @Override
    public void deleteElements(List<BinderPageElement> annotations) {
        for (BinderPageElement annotation : annotations) {
            mAnnotationView.deleteSvg(annotation.getId());
        }
    }

    @Override
    public void idMap(String oldId, String newId) {
        // Passes oldId and newId to the annotation view so its element under oldId is referred to
        // by newId from then on.
        Log.i(logTag, "idMap called with: oldId = {}, newId = {}", oldId, newId);
        mAnnotationView.idMap(oldId, newId);
    }

    public boolean isShowBackground() {
        return true;
    }

    @Override
    public void showBackground(String binder, int rotation, boolean zoomin, boolean reset) {
        if (isShowBackground())
            mAnnotationView.showBackground(binder, rotation, zoomin, reset);
    }

    @Override
    public boolean isEditing() {
        // In sign stage 0 edit mode alone counts as editing; in any other stage an element must
        // also be selected. For example, edit mode with no selection in a nonzero stage returns
        // false, so onTouchEvent passes the event on to the superclass.
        if (AnnotationDataMgr.getInstance().getSignStage() == 0)
            return mAnnotationView.isEditMode();
        else {
            return mAnnotationView.isEditMode() && mAnnotationView.isElementSelected();
        }
    }

    @Override
    public boolean isScaled() {
        return mAnnotationView.isScaled();
    }

    @Override
    public boolean isElementSelected() {
        return mAnnotationView.isElementSelected();
    }

    @Override
    public void startEdit() {
        // Editing starts with no drawing tool chosen.
        mAnnotationView.startAnnotationWithShapeDrawTool(ShapeDrawStyle.None);
    }

    @Override
    public void doneEdit(boolean cancelled) {
        // The annotation view stops, honouring cancelled, before the superclass ends its editing
        // state.
        mAnnotationView.stopAnnotation(cancelled);
        super.doneEdit(cancelled);
    }

    ///////////////////Annotation Sign
    @Override
    public void startAssignFields() {
        // Start methods run the superclass first and then pick the sign tool; the done methods
        // below reverse that, finishing the drawing before the superclass step.
        super.startAssignFields();
        mAnnotationView.startAnnotationWithShapeDrawTool(ShapeDrawStyle.Sign);
    }

    @Override
    public void doneAssignFields() {
        mAnnotationView.onDrawFinished();
        super.doneAssignFields();
    }


    @Override
    public void startSign(boolean deletable) {
        super.startSign(deletable);
        mAnnotationView.startAnnotationWithShapeDrawTool(ShapeDrawStyle.Sign);
    }

    @Override
    public void doneSign() {
        mAnnotationView.onDrawFinished();
        super.doneSign();
    }

    @Override
    public void startBeforeSign() {
        super.startBeforeSign();
        mAnnotationView.invalidate();
    }

    @Override
    public void addSignField(int signature) {
        // The field is placed at the last single-tap position kept by the superclass.
        mAnnotationView.addSignField(signature, mLastSingleTapX, mLastSingleTapY);
    }

    @Override
    public void setAnnotationTool(ShapeDrawStyle tool) {
        super.setAnnotationTool(tool);

        // The laser pointer is recorded only in the superclass; the annotation view keeps its
        // previous tool, which matches the bypass in onTouchEvent.
        if (tool != ShapeDrawStyle.LaserPointer)
            mAnnotationView.setShapeDrawTool(tool);
    }

    @Override
    public void setStrokeWidth(float width) {
        mAnnotationView.setStrokeWidth(width);
    }

    @Override
    public void setColor(int color) {
        mAnnotationView.setColor(color);
    }

    @Override
    public void setPageControl(IPageControl control) {
        Log.w("ImagePageContainer", "setPageControl pageControl=" + control);
        super.setPageControl(control);
        mAnnotationView.setPageControl(control);
    }

    @Override
    public void setTextTagData(TextTagData textTagData) {
        mAnnotationView.setTextTagData(textTagData);
    }

    @Override
    public void doneEditText() {
        mAnnotationView.doneEditText();
    }

    @Override
    public void addImage(String uri) {
        mAnnotationView.addImage(uri);
    }

    @Override
    public void onSignatureSaved(final String filePath) {
        mAnnotationView.onSignatureSaved(filePath);
    }

    @Override
    public void onAudioBubbleSaved(BubbleTagData data) {
        mAnnotationView.onAudioBubbleSaved(data);
    }

    @Override
    public void bringSelectedElementToFront() {
        mAnnotationView.bringSelectedElementToFront();
    }

    @Override
    public void editSelectedElement() {
        mAnnotationView.editSelectedElement();
    }

    @Override
    public void deleteSelectedElement() {
        mAnnotationView.deleteSelectedElement();
    }

    @Override
    public void doneSelectedElement() {
        mAnnotationView.doneSelectedElement();
    }

    @Override
    public void doneSelectedElement(Interactor.Callback<Void> cb) {
        mAnnotationView.doneSelectedElement(cb);
    }

    @Override
    public void showOriginalImage() {
        // Does nothing while detached, when the presenter is null.
        if (presenter != null) {
            presenter.downloadOriginalPath();
        }
    }

    @Override
    protected void mapPoint(float[] pts, boolean bitmapToPage) {
        mAnnotationView.mapPoint(pts, bitmapToPage);
    }

    @Override
    public void setPrimary(boolean primary) {
        mAnnotationView.setPrimary(primary);
    }

    private void initViews(Context context) {
        this.context = context;
        actionLayer = (ActionLayer) super.findViewById(R.id.top);
        mAnnotationView = (AnnotationView) findViewById(R.id.annotation_view);
        playButton = (ImageButton) super.findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);
        presenter = new ImagePagePresenterImpl();
        mAnnotationView.setModelCallback(presenter);
    }

    @Override
    public void onClick(View v) {
        // The play button asks for the original image and hides itself; showPlayButton can make it
        // visible again.
        if (v.getId() == R.id.btn_play) {
            showOriginalImage();
            playButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPlayButton(boolean show) {
        if (playButton != null) {
            if (show) {
                playButton.setVisibility(View.VISIBLE);
            } else
                playButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadResourceForElement(String elementId) {
        if (mAnnotationView != null) {
            mAnnotationView.loadResourceForElement(elementId);
        }
    }

    @Override
    public void showNetworkError() {
        mPageControl.showNetworkError();
    }

    @Override
    public void showGenericError() {
        mPageControl.showGenericError();
    }

    @Override
    public boolean isNetworkAvailable() {
        // No active network gives false, and only the CONNECTED state counts, so a network still
        // connecting also gives false.
        ConnectivityManager conMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork == null)
            return false;

        return activeNetwork.getState() == NetworkInfo.State.CONNECTED;
    }

    @Override
    public void showPositionComments(List<BinderPositionComment> positionComments) {
        Log.i(logTag, "showPositionComments() called with: positionComments = {}", positionComments);
        mAnnotationView.showPositionComments(positionComments);
    }

    @Override
    public String getCurrentElementId() {
        // Falls back to the superclass answer when the annotation view is absent.
        if (mAnnotationView != null) {
            return mAnnotationView.getCurrentElementId();
        }
        return super.getCurrentElementId();
    }

    @Override
    public void selectElementById(String elementId) {
        if (mAnnotationView != null) {
            mAnnotationView.selectElementById(elementId);
        }
    }

    @Override
    public void resetSuppMatrix() {
        if (mAnnotationView != null) {
            mAnnotationView.resetSuppMatrix();
        }
    }

    @Override
    public void invalidateSvgLayer() {
        if (mAnnotationView != null) {
            mAnnotationView.invalidateSvgLayer();
        }
    }

    @Override
    protected void onLongPressed(MotionEvent e) {
        // disable long press when in sign stage
        if (AnnotationDataMgr.getInstance().getSignStage() != 0)
            return;

        // A position comment is offered only when comments are enabled and the pressed point lies
        // inside the page.
        if (mAnnotationView != null) {
            if (positionCommentEnabled) {
                float[] pts = new float[]{e.getX(), e.getY()};
                // The touch coordinates are converted in place into the space compared with the
                // page dimensions below.
                mAnnotationView.mapPoint(pts, false);
                long width = mPage.getWidth();
                long height = mPage.getHeight();
                // A rotation of 90 or 270 swaps the bounds; for example an 800 by 600 page rotated
                // 90 is checked against 600 by 800.
                if ((mPage.getRotation() % 180) != 0) {
                    width = mPage.getHeight();
                    height = mPage.getWidth();
                }
                // The check is strict, so a press exactly on a page edge or outside it does
                // nothing.
                if (pts[0] > 0 && pts[0] < width
                        && pts[1] > 0 && pts[1] < height) {
                    // Each coordinate is clamped to at least the margin from every edge. If dip2px
                    // gives 40 for the margin on a 600-wide bounds, x 10 becomes 40 and x 590
                    // becomes 560.
                    if (pts[0] < GraphicsUtil.dip2px(context, edgeMarginDp)) {
                        pts[0] = GraphicsUtil.dip2px(context, edgeMarginDp);
                    }
                    if (pts[1] < GraphicsUtil.dip2px(context, edgeMarginDp)) {
                        pts[1] = GraphicsUtil.dip2px(context, edgeMarginDp);
                    }
                    if (width - pts[0] < GraphicsUtil.dip2px(context, edgeMarginDp)) {
                        pts[0] = width - GraphicsUtil.dip2px(context, edgeMarginDp);
                    }
                    if (height - pts[1] < GraphicsUtil.dip2px(context, edgeMarginDp)) {
                        pts[1] = height - GraphicsUtil.dip2px(context, edgeMarginDp);
                    }
                    // The marker is shown and the page control notified with the same clamped
                    // coordinates.
                    mAnnotationView.showCreatePositionComment(pts[0], pts[1]);
                    mPageControl.addPositionComment(pts[0], pts[1]);
                }
            }
        }
    }

    @Override
    public void hiddenNewPositionCommets() {
        // Coordinates of -1, -1 are used to clear the pending new comment marker.
        if (mAnnotationView != null)
            mAnnotationView.showCreatePositionComment(-1, -1);
    }

    @Override
    public void setPositionCommentEnable(boolean isEnable) {
        positionCommentEnabled = isEnable;
    }

    /**
     * Quietly does nothing when the annotation view is absent.
     */
    public void setPositionCommentDragListener(PositionCommentLayer.PositionCommentDragListener listener) {
        if (mAnnotationView != null) {
            mAnnotationView.setPositionCommentDragListener(listener);
        }
    }
}
