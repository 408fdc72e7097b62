/*
 * Default handler used when video is turned on without a caller-supplied callback. It only logs
 * the success or the failure code and message.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;

final class LiveMeetManagerVideoStartLogCallback
implements ApiCallback {
    LiveMeetManagerVideoStartLogCallback(LiveMeetManagerVideoStartTask parent) {
    }

    @Override
    public final void onFailed(SessionError error) {
        Log.e(LiveMeetManager.TAG, "turnOnMyVideo(), code={}, message={}", error.getErrorCode(), error.getErrorMessage());
    }

    @Override
    public final void onCompleted(Object result) {
        Log.i(LiveMeetManager.TAG, "turnOnMyVideo(), success");
    }
}
