/*
 * Fetches per-member read statuses for one feed and relays them, along with live updates when a
 * user enters the binder, to a ReadReceiptsView. initialize must set the binder first;
 * onViewCreate then creates a BinderInteractorImpl for it, registers this presenter as its binder
 * callback and starts loading the binder, and only after that does fetchReadReceipts reach the
 * interactor. The other binder callbacks have empty bodies, so load results, errors and member
 * changes are ignored. cleanup drops the interactor.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

public class ReadReceiptsPresenterImpl implements BinderInteractor.OnBinderCallback, ReadReceiptsPresenter {

    private ReadReceiptsView view;
    private BinderInteractor interactor;
    private BinderObject binderObject;

    @Override
    public void initialize(BinderObject binderObject) {
        this.binderObject = binderObject;
    }

    @Override
    public void fetchReadReceipts(BinderFeed feed) {
        // Progress is hidden by the callback on error and on a non-null list; a null list leaves
        // the view as it is.
        if (view != null) {
            view.showProgress();
        }
        if (interactor != null) {
            interactor.fetchFeedStatus(feed, new Interactor.Callback<List<BinderInteractor.ReadStatus>>() {
                @Override
                public void onCompleted(List<BinderInteractor.ReadStatus> readStatusList) {
                    if (readStatusList != null) {
                        if (view != null) {
                            view.hideProgress();
                            view.setReadStatus(readStatusList);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void cleanup() {
        // After this, fetchReadReceipts skips the interactor request.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void onViewCreate(ReadReceiptsView view) {
        this.view = view;
        // Relies on initialize having set binderObject; getObjectId below is called on it
        // directly.
        interactor = new BinderInteractorImpl(binderObject);
        interactor.init(this);
        // Loads by the binder's id with null as the second argument.
        interactor.load(binderObject.getObjectId(), null);
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
        if (view != null) {
            view.onUserEnterBinder(readStatus);
        }
    }

    @Override
    public void onViewDestroy() {
    }

    /**************************************
     * OnBinderCallback Implement
     **************************************/

    @Override
    public void onBinderLoadError(int errorCode, String errorMessage) {
    }

    @Override
    public void onBinderUpToDate() {
    }

    @Override
    public void onBinderDeleted() {
    }

    @Override
    public void onBinderThumbnailUpdated() {
    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String errorMessage) {
    }

    @Override
    public void onBinderUpdated() {
    }

    @Override
    public void onBinderLoadSuccess(boolean complete) {
    }

    @Override
    public void onBinderLoadFailed(int errorCode, String errorMessage) {
    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long ts) {
    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> createdMembers) {
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> deletedMembers) {
    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> updatedMembers) {
    }
}
