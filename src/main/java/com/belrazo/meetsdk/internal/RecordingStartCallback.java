/*
 * Chains the two steps of startRecording. On success of the STARTED state change, it asks the
 * interactor for the recording URL and passes itself to RecordingUrlCallback. A failure of the
 * state change goes straight to the caller.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;

final class RecordingStartCallback implements ApiCallback {
    private MxSessionCoreImpl impl;
    final ApiCallback callback;

    RecordingStartCallback(MxSessionCoreImpl core, ApiCallback innerCallback) {
        this.impl = core;
        this.callback = innerCallback;
    }

    @Override
    public void onFailed(SessionError error) {
        Log.e(MxSessionCoreImpl.TAG, "Fail to start recording and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
        if (null != this.callback) {
            this.callback.onFailed(error);
        }
    }

    @Override
    public void onCompleted(Object o) {
        Log.i(MxSessionCoreImpl.TAG, "Start recording successfully!");
        this.impl.mLiveSession.fetchRecordingUrl(new RecordingUrlCallback(this));
    }
}
