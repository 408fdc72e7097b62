/*
 * Delivers the recording URL, fetched after recording starts, to the caller held in the
 * RecordingStartCallback. startRecording thus completes with that URL. A failed fetch becomes
 * error 1794 with the server's message, and nothing is sent when the caller is null.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.util.Log;

final class RecordingUrlCallback implements Interactor.Callback {
    private RecordingStartCallback recordingCallback;

    RecordingUrlCallback(RecordingStartCallback callback) {
        this.recordingCallback = callback;
    }

    @Override
    public void onCompleted(Object o) {
        String recordingUrl = (String) o;
        Log.i(MxSessionCoreImpl.TAG, "Get recording url successfully and url is " + recordingUrl);
        if (null != this.recordingCallback.callback) {
            this.recordingCallback.callback.onCompleted(recordingUrl);
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(MxSessionCoreImpl.TAG, "Fail to get the recording url and error code is "+ errorCode + ", error message is " + message);
        if (null != this.recordingCallback.callback) {
            this.recordingCallback.callback.onFailed(SessionErrorImp.getError(1794, message));
        }
    }
}
