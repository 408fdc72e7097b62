/*
 * Result of starting a scheduled meet from startMeet: success opens the meet and hides progress,
 * and failure only hides progress.
 */
package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.ui.meet.LiveMeetManager;

final class BinderPresenterImplScheduledMeetCallback implements LiveMeetManager.OnMeetStartCallback {
    private BinderPresenterImpl presenter;

    BinderPresenterImplScheduledMeetCallback(final BinderPresenterImpl presenter) {
        this.presenter = presenter;
    }

    public final void onMeetStarted(final String meetId) {
        if (presenter.mView != null) {
            presenter.mView.navigateToMeet(meetId);
            presenter.mView.hideProgress();
        }
    }

    /**
     * No alert is shown here, unlike in the call callbacks.
     */
    public final void onMeetStartFailed(final int code, final String error) {
        if (presenter.mView != null) {
            presenter.mView.hideProgress();
        }
    }
}
