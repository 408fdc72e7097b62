/*
 * Subscribes to change events of a single BinderPage through a PageProfileInteractor and acts
 * itself as that interactor's callback. initialize must run first: it creates the interactor,
 * registers this object with it and then subscribes. cleanup releases the interactor and clears
 * the reference.
 */
package com.belrazo.binder.ui.page;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;

import java.util.List;

public class PagePresenterImpl
        implements PageProfileInteractor.OnBinderPageCallback, PagePresenter<PageView> {
    static {
        PagePresenterImpl.class.getSimpleName();
    }

    private PageProfileInteractor interactor;

    public PagePresenterImpl() {
        SdkFactory.getBinderSdk();
    }

    @Override
    public void initialize(BinderPage page) {
        // A new interactor is built on each initialize call. The page and this callback are
        // registered before subscribe, so the subscription has a target for its events.
        interactor = new PageProfileInteractorImpl();
        interactor.init(page, this);
        interactor.subscribe();
    }

    @Override
    public void cleanup() {
        // Clearing the field means a second cleanup call does nothing.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void onViewCreate(PageView view) {

    }

    @Override
    public void onViewDestroy() {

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
    public void onPageVectorUpdated() {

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
    public void onPageCommentsCreated(List<BinderComment> comments) {

    }

    @Override
    public void onPageCommentsUpdated(List<BinderComment> comments) {

    }

    @Override
    public void onPageCommentsDeleted(List<BinderComment> comments) {

    }

    @Override
    public void onPositionCommentsCreated(List<BinderPositionComment> comments) {

    }

    @Override
    public void onPositionCommentsUpdated(List<BinderPositionComment> comments) {

    }

    @Override
    public void onPositionCommentsDeleted(List<BinderPositionComment> comments) {

    }
}
