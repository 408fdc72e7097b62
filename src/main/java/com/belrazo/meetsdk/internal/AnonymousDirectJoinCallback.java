/*
 * Reports the outcome of an anonymous join on a caller-supplied SDK. Success cancels the timeout,
 * marks the core valid and completes the pending join callback once. Failure cancels the timeout
 * and clears only the session core, listener and pending task, leaving the SDK and login state
 * alone because they belong to the caller.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;

final class AnonymousDirectJoinCallback implements ApiCallback {
    private AnonymousConnectTask parent;

    AnonymousDirectJoinCallback(AnonymousConnectTask parent) {
        this.parent = parent;
    }

    @Override
    public void onCompleted(Object o) {
        // joinSessionForApp completes with the manager's sessionCore field, so this is the core it
        // just created.
        MxSessionCoreImpl sessionCore = (MxSessionCoreImpl) o;
        parent.manager.handler.removeCallbacks(parent.timeoutTask);
        sessionCore.setSessionValid(true);

        Log.i(MxSessionManager.TAG, "Join session as anonymous user successfully");
        if (parent.manager.joinCallback != null) {
            parent.manager.joinCallback.onCompleted(sessionCore);
            parent.manager.joinCallback = null;
        }
    }

    @Override
    public void onFailed(SessionError error) {
        Log.e(MxSessionManager.TAG, "Join session as anonymous user failed and error code is " + error.getErrorCode() +
                ", error message is " + error.getErrorMessage());
        parent.manager.handler.removeCallbacks(parent.timeoutTask);

        Log.d(MxSessionManager.TAG, "cleanupForApp start");
        if (parent.manager.sessionCore != null) {
            parent.manager.sessionCore.cleanup();
            parent.manager.sessionCore = null;
        }
        parent.manager.sessionListener = null;
        parent.manager.pendingTask = null;
        Log.i(MxSessionManager.TAG, "cleanupForApp end");

        if (parent.manager.joinCallback != null) {
            parent.manager.joinCallback.onFailed(error);
            parent.manager.joinCallback = null;
        }
    }
}
