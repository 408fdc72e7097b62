/*
 * Handles the audio call that startMeet places to a meet's second participant. On success it
 * stores the session with MXAudioCallManager and opens the audio call screen for that member. On
 * error it shows the call-failed alert. Both paths hide the progress shown before the call.
 */
package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.meet.CallSession;

final class BinderPresenterImplMeetPeerCallCallback implements ApiCallback<CallSession> {
    private BinderPresenterImpl presenter;
    private BinderMember member;

    BinderPresenterImplMeetPeerCallCallback(final BinderPresenterImpl presenter, final BinderMember member) {
        this.presenter = presenter;
        this.member = member;
    }

    @Override
    public final void onCompleted(final CallSession callSession) {
        // The session is stored before, and regardless of, the view check.
        MXAudioCallManager.getInstance().setCallSession(callSession);
        if (presenter.mView != null) {
            presenter.mView.navigateToAudioCall(this.member);
            presenter.mView.hideProgress();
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
