/*
 * Finishes an invite. On failure it runs the binder-limit error check and reports the failure to
 * the view. On success it either reports success directly or, when BinderUtil says the binder
 * needs approval, fetches owner capabilities so BinderPresenterImplOwnerCapCallback can choose
 * between the pending tip and success.
 */
package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.util.Log;

final class BinderPresenterImplInviteCallback implements Interactor.Callback<Void> {
    final BinderPresenterImpl presenter;

    BinderPresenterImplInviteCallback(final BinderPresenterImpl presenter) {
        this.presenter = presenter;
    }

    public final void onError(final int errorCode, final String errorMessage) {
        Log.e(BinderPresenterImpl.TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
        UserCapUtil.checkBinderLimitationErrorCode(errorCode);

        if (presenter.mView != null) {
            presenter.mView.onInviteSentFailed(errorCode, errorMessage);
        }
    }

    public final void onCompleted(final Void aVoid) {
        Log.d(BinderPresenterImpl.TAG, "inviteMembers onCompleted");
        //fetch owner cap;
        if (presenter.binderInteractor != null && BinderUtil.requestNeedApproval(presenter.binderObject)) {
            // Needs the presenter's binder interactor. When cleanup has already dropped it, the
            // plain success branch runs instead.
            presenter.binderInteractor.fetchOwnerCap(new BinderPresenterImplOwnerCapCallback(this));
        } else if (presenter.mView != null) {
            presenter.mView.onInviteSentSuccess();
        }
    }

}
