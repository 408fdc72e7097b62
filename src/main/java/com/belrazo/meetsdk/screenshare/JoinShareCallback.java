/*
 * Handles the result of joining an existing DS conference. On success it marks the owning
 * provider's status Started and reports completion. On failure it maps the DS error code into a
 * session error for the caller. A null caller callback is allowed.
 */
package com.belrazo.meetsdk.screenshare;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.mxds.DSProvider;
import com.belrazo.util.Log;

final class JoinShareCallback implements DSProvider.ApiCallback {
    private MxScreenShareProviderImpl owner;
    private ApiCallback callback;

    JoinShareCallback(MxScreenShareProviderImpl owner, ApiCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        Log.d(MxScreenShareProviderImpl.TAG, "joinShare, JoinDSConference successfully!");
        // The status is set before the caller is notified, so the component already counts as
        // valid inside the completion handler.
        owner.screenShareStatus = MxScreenShareProvider.ScreenShareStatus.Started;
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void onFailed(DSProvider.DSErrorCode errorCode) {
        Log.d(MxScreenShareProviderImpl.TAG, "joinShare, JoinDSConference failed, errorCode={}", errorCode);
        if (callback != null) {
            callback.onFailed(SessionErrorImp.fromDSErrorCode(errorCode));
        }
    }
}
