/*
 * Bridges loading one binder to searching inside it: once a BinderInteractor reports a successful
 * load, it asks the presenter's binder search interactor to search that binder for the presenter's
 * keyword. The outcome goes to a BinderSearchCallback, which reads this object's presenter and
 * binder fields to reach the view. Every other binder event is ignored.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;

import java.util.List;

final class BinderLoadCallback implements BinderInteractor.OnBinderCallback {
    /**
     * Package-private so BinderSearchCallback can reach the view and the current keyword through
     * these fields.
     */
    final BindersResultPresenterImpl presenter;
    final UserBinder binder;

    BinderLoadCallback(BindersResultPresenterImpl presenter, UserBinder binder) {
        this.presenter = presenter;
        this.binder = binder;
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {

    }

    @Override
    public final void onBinderLoadSuccess(boolean loaded) {
        // Runs whatever the loaded flag says, and uses the presenter's keyword at the moment the
        // load finishes, not when the load was requested.
        this.presenter.binderSearchInteractor.search(this.presenter.keyword, this.binder.getInnerBinder(), new BinderSearchCallback(this));
    }

    @Override
    public void onBinderLoadFailed(int errorCode, String errorMessage) {

    }

    @Override
    public void onBinderLoadError(int errorCode, String errorMessage) {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long when) {

    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {

    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String errorMessage) {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }
}
