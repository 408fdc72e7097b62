/*
 * Hosts one binder page or file inside a fragment and forwards editing, signing, annotation,
 * laser-pointer and visibility commands to a PageContainer view chosen by page type. newInstance
 * packs only the entity's id and object id into a parcelable value object. onCreate rebuilds a
 * bare BinderFile or BinderPage from it, and onCreateView asks the container factory for a view
 * matching that entity's page type. The IPageControl given through setPageControl is shared with
 * the container. When that control reports attachment view mode at onCreate, a
 * PageProfilePresenterImpl is started, and its activity notifications make the fragment invalidate
 * the page set.
 */
package com.belrazo.binder.ui.page;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.page.location.AbsLocationPageContainer;
import com.belrazo.binder.ui.page.web.WebPageContainer;
import com.belrazo.binder.ui.pager.CoreFileVO;
import com.belrazo.binder.ui.pager.CorePageVO;

import java.util.List;

public class PageFragment extends Fragment implements PageProfileContract.View {

    private static final String logTag = PageFragment.class.getSimpleName();
    public static final String ARGS_KEY_ENTITY = "entity";
    /**
     * Rebuilt in onCreate from the arguments. It stays null when the arguments hold neither value
     * object, and onCreateView then keeps the default page type.
     */
    private EntityBase entity;

    public static final String ARGS_KEY_POSITION = "position";

    private PageProfileContract.Presenter presenter;

    /**
     * Only BinderFile and BinderPage are wrapped, and any other EntityBase subtype leaves the
     * entity key unset. The position is always stored, so getPagePosition works either way. Only
     * the id and object id travel through the Bundle, so other fields of the passed entity are not
     * available to the fragment afterwards.
     */
    public static PageFragment newInstance(EntityBase entity, int position) {
        PageFragment page = new PageFragment();
        Bundle b = new Bundle();
        b.putInt(ARGS_KEY_POSITION, position);
        if (entity instanceof BinderFile) {
            CoreFileVO file = new CoreFileVO();
            file.setId(entity.getId());
            file.setObjectId(entity.getObjectId());

            b.putParcelable(ARGS_KEY_ENTITY, file);
        } else if (entity instanceof BinderPage) {
            CorePageVO page1 = new CorePageVO();
            page1.setId(entity.getId());
            page1.setObjectId(entity.getObjectId());

            b.putParcelable(ARGS_KEY_ENTITY, page1);
        }
        // Arguments are kept by the FragmentManager when it recreates the fragment, which is why
        // the entity and position go here rather than into fields.
        page.setArguments(b);
        return page;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance so getArguments() is non-null. A
        // missing or unrecognised parcelable leaves entity null.
        Object object = getArguments().getParcelable(ARGS_KEY_ENTITY);
        if (object instanceof CoreFileVO) {
            entity = new BinderFile();
            entity.setId(((CoreFileVO) object).getId());
            entity.setObjectId(((CoreFileVO) object).getObjectId());
        } else if (object instanceof CorePageVO) {
            entity = new BinderPage();
            entity.setId(((CorePageVO) object).getId());
            entity.setObjectId(((CorePageVO) object).getObjectId());
        }
        // pageControl must be set through setPageControl before onCreate for the presenter to
        // start. Without it, or outside attachment view mode, presenter stays null and the view
        // and activity callbacks below do nothing.
        if (pageControl != null && pageControl.isAttachmentViewMode()) {
            presenter = new PageProfilePresenterImpl();
            presenter.initialize(entity);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mPageContainer is created in onCreateView, which the support Fragment lifecycle runs
        // before onActivityCreated, so the container receives the saved state here.
        if (mPageContainer != null) {
            mPageContainer.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPageContainer != null) {
            mPageContainer.onResume();
            // Re-applies the visibility hint because setUserVisibleHint may have run before the
            // container existed, when its forwarding was skipped by the null check.
            mPageContainer.setUserVisibleHint(getUserVisibleHint());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPageContainer != null) {
            mPageContainer.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter releases its interactors before the container is torn down. Nulling it
        // stops later view callbacks from reaching a cleaned-up presenter.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        if (mPageContainer != null) {
            mPageContainer.onDestroy();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hands this fragment to the presenter as its view, which starts the flow fetch and
        // activity subscription.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the view from the presenter so activity notifications arriving after the view
        // is gone are dropped.
        if (null != presenter) {
            presenter.onViewDestroy();
        }
        Log.w(logTag, "onDestroyView");
    }

    @Override
    public void notifyActivitiesCreated(List<BinderFeed> activities) {
        // Created, updated and deleted activity lists all lead to the same page-set invalidation
        // through pageControl.
        if (pageControl != null) {
            pageControl.notifyPageSetInvalid();
        }
    }

    @Override
    public void notifyActivitiesUpdated(List<BinderFeed> activities) {
        if (pageControl != null) {
            pageControl.notifyPageSetInvalid();
        }
    }

    @Override
    public void notifyActivitiesDeleted(List<BinderFeed> activities) {
        if (pageControl != null) {
            pageControl.notifyPageSetInvalid();
        }
    }

    /**
     * Create rootView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RelativeLayout rlRootView = new RelativeLayout(getContext());
        rlRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Type 1 is the fallback when the entity is neither a page nor a file, or when a file has
        // no first page.
        int pageType = 1;
        if (entity instanceof BinderPage) {
            Log.i(logTag, "createRootView(), it is a page.");
            pageType = ((BinderPage) entity).getType();
        }
        if (entity instanceof BinderFile) {
            Log.i(logTag, "createRootView(), it is a file.");
            // For a file, the type of its first page decides which container is built.
            BinderPage page = ((BinderFile) entity).getFirstPage();
            if (page != null) {
                pageType = page.getType();
            }
        }
        Log.i(logTag, "createRootView(), page type = " + pageType);
        // The factory may return null for a type it cannot handle. The root layout is still
        // returned, empty, so the fragment always has a view.
        mPageContainer = getPageContainer(pageType);
        if (mPageContainer != null) {
            // The container gets the shared page control, and the entity as its tag so it can be
            // read back from the view.
            mPageContainer.setPageControl(pageControl);
            mPageContainer.setTag(entity);
            rlRootView.addView(mPageContainer, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            Log.e(logTag, "createRootView mPageContainer is null!");
        }
        return rlRootView;
    }

    /**
     * This and the next two state queries report false while no container exists.
     */
    public boolean isEditing() {
        return mPageContainer != null && mPageContainer.isEditing();
    }

    public boolean isScaled() {
        return mPageContainer != null && mPageContainer.isScaled();
    }

    public boolean isElementSelected() {
        return mPageContainer != null && mPageContainer.isElementSelected();
    }

    public EntityBase getPage() {
        return entity;
    }

    /**
     * Returns -1 when the fragment has no arguments or no position was stored.
     */
    public int getPagePosition() {
        if (getArguments() == null) {
            return -1;
        } else {
            return getArguments().getInt(ARGS_KEY_POSITION, -1);
        }
    }

    /**
     * Set only in onCreateView. It stays null before the view is made or when the factory has no
     * container for the type. Every delegating method below checks it and drops the call while it
     * is null.
     */
    public PageContainer mPageContainer;

    /**
     * Protected so a subclass can supply its own container; the factory is looked up through
     * PageContainerProvider on each call.
     */
    protected PageContainer getPageContainer(int type) {
        return PageContainerProvider.getPageContainerFactory().create(getContext(), type);
    }

    /**
     * Kept so that onCreate and onCreateView can use a control that was set before the view
     * exists.
     */
    private IPageControl pageControl;

    public void startEdit() {
        if (mPageContainer != null) {
            mPageContainer.startEdit();
        }
    }

    public void doneEdit(boolean result) {
        if (mPageContainer != null) {
            mPageContainer.doneEdit(result);
        }
    }

    public void startAssignFields() {
        if (mPageContainer != null) {
            mPageContainer.startAssignFields();
        }
    }

    public void doneAssignFields() {
        if (mPageContainer != null) {
            mPageContainer.doneAssignFields();
        }
    }

    public void startSign(boolean isPreview) {
        if (mPageContainer != null) {
            mPageContainer.startSign(isPreview);
        }
    }

    public void doneSign() {
        if (mPageContainer != null) {
            mPageContainer.doneSign();
        }
    }

    public void startPreviewBeforeSign() {
        if (mPageContainer != null) {
            mPageContainer.startBeforeSign();
        }
    }

    public void donePreviewBeforeSign() {
        if (mPageContainer != null) {
            mPageContainer.doneBeforeSign();
        }
    }

    public void addSignField(int annotationToolID) {
        if (mPageContainer != null) {
            mPageContainer.addSignField(annotationToolID);
        }
    }

    public ShapeDrawStyle getCurrentAnnotationTool() {
        return mPageContainer != null ? mPageContainer.getAnnotationTool() : null;
    }

    public void setAnnotationTool(ShapeDrawStyle annotationTool) {
        // The tool is forwarded only when it differs from the container's current one. Image is
        // the exception and is re-applied even when already selected. A null container passes the
        // first test, but the inner check then skips the call.
        if ((mPageContainer == null || mPageContainer.getAnnotationTool() != annotationTool) || annotationTool == ShapeDrawStyle.Image) {
            if (mPageContainer != null) {
                mPageContainer.setAnnotationTool(annotationTool);
            }
        }
        // Text and AudioBubble always get fresh text settings of black font, no outline and size
        // 50, even when the tool was unchanged and not forwarded above. For example, choosing Text
        // twice keeps the tool but resets a font colour changed in between.
        if (annotationTool == ShapeDrawStyle.Text || annotationTool == ShapeDrawStyle.AudioBubble) {
            TextTagData textTagData = new TextTagData();
            textTagData.mFontColor = Color.BLACK;
            textTagData.mOutlineColor = null;
            textTagData.mFontSize = 50;
            setTextTagData(textTagData);
        }
    }

    public void setStrokeWidth(float strokeWidth) {
        if (mPageContainer != null) {
            mPageContainer.setStrokeWidth(strokeWidth);
        }
    }

    public void setColor(int color) {
        if (mPageContainer != null) {
            mPageContainer.setColor(color);
        }
    }

    public void setPageControl(IPageControl pageControl) {
        Log.w(logTag, "setPageControl pageControl=" + pageControl);
        // Stored before forwarding so a container created later in onCreateView also receives it.
        this.pageControl = pageControl;
        if (mPageContainer != null) {
            mPageContainer.setPageControl(pageControl);
        }
    }

    public void setTextTagData(TextTagData textTagData) {
        if (mPageContainer != null) {
            mPageContainer.setTextTagData(textTagData);
        }
    }

    public void doneEditText() {
        if (mPageContainer != null) {
            mPageContainer.doneEditText();
        }
    }

    public void addImage(String imagePath) {
        if (mPageContainer != null) {
            mPageContainer.addImage(imagePath);
        }
    }

    public void onSignatureSaved(String path) {
        if (mPageContainer == null) {
            return;
        }

        mPageContainer.onSignatureSaved(path);
    }

    public void doneButtonPressed() {

    }

    public boolean isInCenter(int x, int y) {
        return false;
    }

    public void onAudioBubbleSaved(BubbleTagData mAudioBubbleData) {
        if (mPageContainer == null) {
            return;
        }

        mPageContainer.onAudioBubbleSaved(mAudioBubbleData);
    }

    public void getLocationOnScreen(int[] out) {
        if (mPageContainer != null) {
            mPageContainer.getLocationOnScreen(out);
        }
    }

    public void bringSelectedElementToFront() {
        if (mPageContainer != null) {
            mPageContainer.bringSelectedElementToFront();
        }
    }

    public void editSelectedElement() {
        if (mPageContainer != null) {
            mPageContainer.editSelectedElement();
        }
    }

    public void deleteSelectedElement() {
        if (mPageContainer != null) {
            mPageContainer.deleteSelectedElement();
        }
    }

    public void doneSelectedElement() {
        if (mPageContainer != null) {
            mPageContainer.doneSelectedElement();
        }
    }

    public void doneSelectedElement(Interactor.Callback<Void> callback) {
        if (mPageContainer != null) {
            mPageContainer.doneSelectedElement(callback);
        }
    }

    public void showOriginalImage() {
        if (mPageContainer != null) {
            mPageContainer.showOriginalImage();
        }
    }

    public void setPrimary(boolean primary) {
        if (mPageContainer != null) {
            mPageContainer.setPrimary(primary);
        }
    }

    public void dimBackground(final boolean dim) {
        if (mPageContainer != null) {
            // Dimming is only an alpha change on the container: 0.5 when dimmed, fully opaque
            // otherwise.
            mPageContainer.setAlpha(dim ? 0.5f : 1.0f);
        }
    }


    public void onLaserSelected() {

    }

    public void onLaserDeselected() {

    }

    /**
     * The coordinates are passed to the container unchanged.
     */
    public void moveLaserPointerTo(long x, long y) {
        if (mPageContainer != null) {
            mPageContainer.showLaserPointFromServer(x, y);
        }
    }

    public void clearLaserPointer() {
        if (mPageContainer != null) {
            mPageContainer.clearLaserPointFromServer();
        }
    }

    /**
     * This and isLocationPage return false while no container exists, since instanceof on null is
     * false.
     */
    public boolean isWebPage() {
        return mPageContainer instanceof WebPageContainer;
    }

    public boolean isLocationPage() {
        return mPageContainer instanceof AbsLocationPageContainer;
    }

    public String getCurrentElementId() {
        return mPageContainer != null ? mPageContainer.getCurrentElementId() : null;
    }

    public void selectElementById(String elementId) {
        if (mPageContainer != null) {
            mPageContainer.selectElementById(elementId);
        }
    }

    public void resetSuppMatrix() {
        if (mPageContainer != null) {
            mPageContainer.resetSuppMatrix();
        }
    }

    public void invalidateSvgLayer() {
        if (mPageContainer != null) {
            mPageContainer.invalidateSvgLayer();
        }
    }

    /**
     * Exposes the container as is, so unlike the delegating methods the caller must handle null.
     */
    public PageContainer getPageContainer() {
        return mPageContainer;
    }

    public void setPositionCommentEnable(boolean enable) {
        if (mPageContainer != null) {
            mPageContainer.setPositionCommentEnable(enable);
        }
    }

    public void showValidatingPassword(BinderFile binderFile) {
        if (mPageContainer != null) {
            mPageContainer.setValidatingPassword(binderFile);
        }
    }

    public void notifyFileUpdated(BinderFile binderFile) {
        if (mPageContainer != null) {
            mPageContainer.notifyFileUpdated(binderFile);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can run before the view exists, so onResume repeats the hint for that case.
        super.setUserVisibleHint(isVisibleToUser);
        if (mPageContainer != null) {
            mPageContainer.setUserVisibleHint(isVisibleToUser);
        }
    }

    public void onVideoStatusUpdate(BinderPage page, int status, long time) {
        if (mPageContainer != null) {
            mPageContainer.onVideoStatusUpdate(page, status, time);
        }
    }
}
