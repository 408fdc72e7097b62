package com.belrazo.binder.ui.meet;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;

/**
 * Runs after video is rejoined on returning from background; a failed rejoin is only logged.
 */
final class LiveMeetManager$60
implements ApiCallback {
    private LiveMeetManager liveMeetManager;

    LiveMeetManager$60(LiveMeetManager manager) {
        this.liveMeetManager = manager;
    }

    @Override
    public final void onFailed(SessionError error) {
        Log.e(LiveMeetManager.TAG, "joinVideo() after switching back from background, errorCode={}, errorMessage={}", Integer.valueOf(error.getErrorCode()), error.getErrorMessage());
    }

    @Override
    public final void onCompleted(Object result) {
        // The camera is turned back on only when resumeVideoOnForeground is set and a capture
        // source was saved.
        if (this.liveMeetManager.resumeVideoOnForeground && this.liveMeetManager.resumeCaptureSource != null) {
            this.liveMeetManager.turnOnMyVideo(this.liveMeetManager.resumeCaptureSource, new LiveMeetManager$60$1(this));
            this.liveMeetManager.resumeVideoOnForeground = false;
        }
    }
}
