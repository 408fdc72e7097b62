/*
 * Runs when video is rejoined after the app comes back from background. It reopens the camera only
 * if the manager's resumeVideoOnForeground flag is set and resumeCaptureSource is non-null. The
 * reopen result goes to LiveMeetManagerForegroundCameraReopenCallback.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;

final class LiveMeetManagerForegroundVideoRejoinCallback
implements ApiCallback {
    private LiveMeetManager liveMeetManager;

    LiveMeetManagerForegroundVideoRejoinCallback(LiveMeetManager liveMeetManager) {
        this.liveMeetManager = liveMeetManager;
    }

    @Override
    public final void onFailed(SessionError error) {
        Log.e(LiveMeetManager.TAG, "joinVideo() after switching back from background, errorCode={}, errorMessage={}", error.getErrorCode(), error.getErrorMessage());
    }

    @Override
    public final void onCompleted(Object result) {
        if (this.liveMeetManager.resumeVideoOnForeground && this.liveMeetManager.resumeCaptureSource != null) {
            this.liveMeetManager.turnOnMyVideo(this.liveMeetManager.resumeCaptureSource, new LiveMeetManagerForegroundCameraReopenCallback(this));
            // The flag is cleared right after the reopen request, whatever its result. A later
            // rejoin then reopens the camera only if the flag is set again.
            this.liveMeetManager.resumeVideoOnForeground = false;
        }
    }
}
