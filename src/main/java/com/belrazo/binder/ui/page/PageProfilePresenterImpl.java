/*
 * Watches the activity feed of the flow fetched for a page or file and reports created and deleted
 * activities to a PageProfileContract.View. initialize wraps the entity's object id in a
 * BinderObject and builds a BinderInteractor for it. onViewCreate then stores the view, fetches
 * the entity's flow, and builds a BinderFlowInteractor that uses this object for both flow and
 * activity callbacks before subscribing to activities. The view reference is the shared state: it
 * is set in onViewCreate, cleared in onViewDestroy, and checked before each forward.
 */
package com.belrazo.binder.ui.page;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

public class PageProfilePresenterImpl
        implements BinderFlowInteractor.OnBinderFlowCallback,
        BinderFlowInteractor.OnFlowActivityCallback, PageProfileContract.Presenter {

    private PageProfileContract.View view;
    private EntityBase entity;

    private BinderObject binderObject;
    private BinderInteractor binderInteractor;
    private BinderFlowInteractor flowInteractor;

    public PageProfilePresenterImpl() {
    }


    @Override
    public void initialize(EntityBase entity) {
        this.entity = entity;
        // Only the object id is copied, so the BinderObject carries just that identifier and none
        // of the entity's other fields.
        binderObject = new BinderObject();
        binderObject.setObjectId(entity.getObjectId());
        binderInteractor = new BinderInteractorImpl(binderObject);
    }

    @Override
    public void cleanup() {
        // Both interactors are released and nulled, so a repeated cleanup does nothing. The flow
        // interactor exists only after a fetch has returned a non-null flow.
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        if (flowInteractor != null) {
            flowInteractor.cleanup();
            flowInteractor = null;
        }
    }

    @Override
    public void onViewCreate(PageProfileContract.View view) {
        this.view = view;
        // initialize must have run first. Otherwise binderInteractor is null and no flow is
        // fetched, although the view is still stored.
        if (binderInteractor != null) {
            binderInteractor.fetchFlow(entity, new Interactor.Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow flow) {
                    // A null flow leaves any existing flow interactor and its subscription in
                    // place.
                    if (flow != null) {
                        // Any interactor from an earlier fetch is cleaned up before its
                        // replacement, so repeated onViewCreate calls keep a single activity
                        // subscription.
                        if (flowInteractor != null) {
                            flowInteractor.cleanup();
                            flowInteractor = null;
                        }
                        flowInteractor = new BinderFlowInteractorImpl();
                        // This presenter is passed as both the flow callback and the activity
                        // callback, which is how onActivitiesCreated and onActivitiesDeleted get
                        // called.
                        flowInteractor.init(flow, PageProfilePresenterImpl.this, PageProfilePresenterImpl.this, null, null);
                        flowInteractor.subscribeActivities(new Interactor.Callback<List<BinderFeed>>() {
                            @Override
                            public void onCompleted(List<BinderFeed> object) {

                            }

                            @Override
                            public void onError(int errorCode, String message) {

                            }
                        });
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
    }

    @Override
    public void onViewDestroy() {
        // Later activity callbacks see a null view and are dropped, while the interactors stay
        // alive until cleanup.
        this.view = null;
    }

    @Override
    public void onBinderFlowUpdated() {

    }

    @Override
    public void onBinderFlowDeleted() {

    }

    @Override
    public void onActivitiesCreated(List<BinderFeed> activities) {
        // Guarded because activity events can still arrive after onViewDestroy has cleared the
        // view.
        if (view != null) {
            view.notifyActivitiesCreated(activities);
        }
    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> activities) {
        if (view != null) {
            view.notifyActivitiesDeleted(activities);
        }
    }

    @Override
    public void onFlowTodoUpdated() {

    }

    @Override
    public void onFlowAttachmentsCreated(List<FlowReference> attachments) {

    }

    @Override
    public void onFlowAttachmentsUpdated(List<FlowReference> attachments) {

    }

    @Override
    public void onFlowAttachmentsDeleted(List<FlowReference> attachments) {

    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> activities) {

    }
}
