/*
 * Runs after a video join request finishes. On success it turns on the local camera for the stored
 * capture source; on failure it logs the error and forwards it to the caller's callback, if one
 * was given.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;

final class LiveMeetManagerVideoStartTask
implements ApiCallback {
    private LiveMeetManager liveMeetManager;
    /**
     * This is an ordinal into CameraCapture.VideoCaptureSource.values(). An index outside that
     * array throws ArrayIndexOutOfBoundsException in onCompleted.
     */
    private int sourceIndex;
    private ApiCallback callback;

    LiveMeetManagerVideoStartTask(LiveMeetManager liveMeetManager, int sourceIndex, ApiCallback apiCallback) {
        this.liveMeetManager = liveMeetManager;
        this.sourceIndex = sourceIndex;
        this.callback = apiCallback;
    }

    @Override
    public final void onFailed(SessionError error) {
        Log.e(LiveMeetManager.TAG, "joinVideo(), errorCode={}, errorMessage={}", error.getErrorCode(), error.getErrorMessage());
        if (this.callback != null) {
            this.callback.onFailed(error);
        }
    }

    @Override
    public final void onCompleted(Object result) {
        CameraCapture.VideoCaptureSource videoCaptureSource = CameraCapture.VideoCaptureSource.values()[this.sourceIndex];
        ApiCallback apiCallback = this.callback;
        // Without a caller callback, the camera result is only logged through
        // LiveMeetManagerVideoStartLogCallback. The caller's callback, when present, gets the join
        // failure or the camera result, but never both.
        if (apiCallback == null) {
            apiCallback = new LiveMeetManagerVideoStartLogCallback(this);
        }
        this.liveMeetManager.turnOnMyVideo(videoCaptureSource, apiCallback);
    }
}
