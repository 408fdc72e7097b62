/*
 * Finishes the switch that markCallEnded starts. On success it clears the call flag on the binder,
 * invites the peer when this user is host, and then drops the interactor. Cleanup comes last
 * because tagging and inviting both need the interactor. On failure the error is only logged, and
 * the interactor stays until release.
 */
package com.belrazo.sdk2.meet.call;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.util.Log;

final class SwitchCallCallback implements Interactor.Callback<Void> {
    private CallToMeetPresenter presenter;

    SwitchCallCallback(CallToMeetPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onError(int errorCode, String errorMsg) {
        Log.e(CallToMeetPresenter.TAG, "switchCallToMeet: errorCode={}, message={}",
                errorCode, errorMsg);
    }

    @Override
    public final void onCompleted(Void var) {
        Log.i(CallToMeetPresenter.TAG, "switchCallToMeet: completed");
        presenter.switchToMeet();
        if (LiveMeetManager.getInst().isHost()) {
            presenter.invitePeerToMeet();
        }

        presenter.cleanupInteractor();
    }
}
