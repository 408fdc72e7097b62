/*
 * Decides how a page is shown in a WebPageView, and reloads it when the page's vector data
 * changes. initialize(page) stores the page and subscribes a PageProfileInteractor with this
 * object as callback. onViewCreate(view) stores the view and loads content by page type.
 * onViewDestroy releases the interactor and the view. Of the interactor callbacks, only
 * onPageVectorUpdated does anything.
 */
package com.belrazo.binder.ui.page.web;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;

import java.util.List;

public class WebPagePresenterImpl implements WebPagePresenter, PageProfileInteractor.OnBinderPageCallback {

    /**
     * Null before onViewCreate and after onViewDestroy, which is why every use checks it first.
     */
    private WebPageView view;
    private BinderPage page;
    private PageProfileInteractor interactor;

    @Override
    public void initialize(BinderPage page) {
        this.page = page;
        // Each call creates and subscribes a fresh interactor for the given page.
        interactor = new PageProfileInteractorImpl();
        interactor.init(this.page, this);
        interactor.subscribe();
    }

    @Override
    public void onViewCreate(WebPageView view) {
        this.view = view;
        loadContent();
    }

    private void loadContent() {
        if (this.page != null) {
            // Only types 20 and 60 are handled; any other type, or a null page, shows nothing.
            switch (this.page.getType()) {
                case 20:
                    if (view != null) {
                        view.showProgress();
                    }
                    // The download runs even when view is null. Its results are then ignored, but
                    // the download still happens.
                    this.page.downloadVectorPath(new EntityBase.OnDownloadListener() {
                        @Override
                        public void onProgressUpdate(String id, long progress, long total) {
                            if (view != null) {
                                // progress and total are narrowed to int, so values above
                                // Integer.MAX_VALUE wrap.
                                view.setProgress((int) progress, (int) total);
                            }
                        }

                        @Override
                        public void onError(String id, int errorCode, String errorMsg) {
                            if (view != null) {
                                // On error the progress bar is hidden and no content is shown.
                                view.hideProgress();
                            }
                        }

                        @Override
                        public void onComplete(String id, final String path) {

                            if (view != null) {
                                view.hideProgress();
                                // The view is checked again, because completion can arrive after
                                // onViewDestroy has cleared it.
                                view.showWebDoc(path);
                            }
                        }
                    });
                    break;
                case 60:
                    if (view != null) {
                        view.showWebContent(this.page.getUrl(), true);
                    }
                    break;
            }
        }
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void onViewDestroy() {
        if (interactor != null) {
            // The interactor is cleaned up and set to null, so a repeated call skips it.
            interactor.cleanup();
            interactor = null;
        }
        view = null;
    }

    @Override
    public void onPageVectorUpdated() {
        // Reloads using the current view. For type 20 this starts a new download.
        loadContent();
    }

    @Override
    public void onPageElementsCreated(List<BinderPageElement> elements) {

    }

    @Override
    public void onPageElementsUpdated(List<BinderPageElement> elements) {

    }

    @Override
    public void onPageElementsDeleted(List<BinderPageElement> elements) {

    }

    @Override
    public void onPageUpdated() {

    }

    @Override
    public void onPageDeleted() {

    }

    @Override
    public void onPageActivitiesCreated(List<BinderFeed> activities) {

    }

    @Override
    public void onPageActivitiesUpdated(List<BinderFeed> activities) {

    }

    @Override
    public void onPageActivitiesDeleted(List<BinderFeed> activities) {

    }

    @Override
    public void onPageCommentsCreated(List<BinderComment> comments) {

    }

    @Override
    public void onPageCommentsUpdated(List<BinderComment> comments) {

    }

    @Override
    public void onPageCommentsDeleted(List<BinderComment> comments) {

    }

    @Override
    public void onPositionCommentsCreated(List<BinderPositionComment> posComments) {

    }

    @Override
    public void onPositionCommentsUpdated(List<BinderPositionComment> posComments) {

    }

    @Override
    public void onPositionCommentsDeleted(List<BinderPositionComment> posComments) {

    }
}
