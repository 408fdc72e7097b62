/*
 * Picks the invite outcome after the owner-capability fetch. A has_board_owner_delegate value of
 * true shows the pending-invite tip, and false shows plain success. A missing flag or a failed
 * fetch also shows success.
 */
package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

import java.util.Map;

final class BinderPresenterImplOwnerCapCallback implements Interactor.Callback<Map<String, Object>> {
    private BinderPresenterImplInviteCallback owner;

    BinderPresenterImplOwnerCapCallback(final BinderPresenterImplInviteCallback owner) {
        this.owner = owner;
    }

    public final void onCompleted(final Map<String, Object> params) {
        if (params.containsKey("has_board_owner_delegate")) {
            // The unboxing cast assumes a non-null Boolean under that key.
            final boolean value = (Boolean) params.get("has_board_owner_delegate");
            Log.d(BinderPresenterImpl.TAG, "fetchOwnerCap: value={}", value);
            if (owner.presenter.mView != null) {
                if (value) {
                    owner.presenter.mView.showPendingInviteTip();
                } else {
                    owner.presenter.mView.onInviteSentSuccess();
                }
            }
        } else if (owner.presenter.mView != null) {
            owner.presenter.mView.onInviteSentSuccess();
        }
    }

    public final void onError(final int errorCode, final String errorMessage) {
        if (owner.presenter.mView != null) {
            owner.presenter.mView.onInviteSentSuccess();
        }
    }

}
