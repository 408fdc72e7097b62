/*
 * Receives the result of the stop request sent after a DS error notification and only writes a
 * debug log line, for success or for failure with its error code.
 */
package com.belrazo.meetsdk.screenshare;

import com.belrazo.mxds.DSProvider;
import com.belrazo.util.Log;

final class ErrorStopCallback implements DSProvider.ApiCallback {
    ErrorStopCallback(MxScreenShareProviderImpl owner) {
    }

    @Override
    public void onSuccess() {
        Log.d(MxScreenShareProviderImpl.TAG, "onError, stopDSConference successfully.");
    }

    @Override
    public void onFailed(DSProvider.DSErrorCode errorCode) {
        Log.d(MxScreenShareProviderImpl.TAG, "onError, stopDSConference fail, errorCode={}", errorCode);
    }
}
