/*
 * Logs an error when reopening the camera fails after the app returns from background. A
 * successful reopen needs no further action, so onCompleted is empty.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;

final class LiveMeetManagerForegroundCameraReopenCallback
implements ApiCallback {
    LiveMeetManagerForegroundCameraReopenCallback(LiveMeetManagerForegroundVideoRejoinCallback parent) {
    }

    @Override
    public final void onFailed(SessionError error) {
        Log.e(LiveMeetManager.TAG, "Reopen camera failed after switching from background");
    }

    @Override
    public final void onCompleted(Object result) {
    }
}
