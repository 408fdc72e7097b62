/*
 * Handles the direct audio call that the initiate-audio-call bus event places to a chosen member.
 * Success stores the session in MXAudioCallManager, then opens the audio call screen for that
 * member and hides progress. Failure shows the call-failed alert and hides progress.
 */
package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.meet.CallSession;

final class BinderPresenterImplPeerCallCallback implements ApiCallback<CallSession> {
    private BinderPresenterImpl presenter;
    private BinderMember member;

    BinderPresenterImplPeerCallCallback(final BinderPresenterImpl presenter, final BinderMember member) {
        this.presenter = presenter;
        this.member = member;
    }

    @Override
    public final void onCompleted(final CallSession callSession) {
        // Stored before the view check, so it happens even when no view is attached.
        MXAudioCallManager.getInstance().setCallSession(callSession);
        if (this.presenter.mView != null) {
            this.presenter.mView.navigateToAudioCall(this.member);
            this.presenter.mView.hideProgress();
        }
    }

    @Override
    public final void onError(final int errorCode, final String errorMessage) {
        if (presenter.mView != null) {
            presenter.mView.showCallFailedAlert();
            presenter.mView.hideProgress();
        }
    }
}
