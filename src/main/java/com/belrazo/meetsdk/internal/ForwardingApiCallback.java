/*
 * Failures are logged and passed on unchanged. On success the object from joinSession is ignored;
 * the connect callbacks store the new core on the manager before joining, so the wrapped callback
 * gets that field as it stands when the result arrives.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;

//Forwards the join result to the wrapped callback, completing with the manager's current session core

final class ForwardingApiCallback implements ApiCallback {
    private MxSessionManager manager;
    private ApiCallback callback;

    ForwardingApiCallback(MxSessionManager manager, ApiCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onFailed(SessionError error) {
        Log.e(MxSessionManager.TAG, "joinSession onFailed error=" + error.toString());
        callback.onFailed(error);
    }

    @Override
    public void onCompleted(Object obj) {
        callback.onCompleted(manager.sessionCore);
    }
}
