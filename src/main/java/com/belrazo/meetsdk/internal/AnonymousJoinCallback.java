/*
 * Finishes the anonymous join that follows the logout in AnonymousLogoutCallback. Success cancels
 * the 30-second timeout, marks the core valid and completes the pending join callback once.
 * Failure logs the code and message, cancels the timeout, cleans the core, disconnects and drops
 * the login module and SDK, clears the listener and pending task, then reports the error.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;

final class AnonymousJoinCallback implements ApiCallback {
    private AnonymousLogoutCallback parent;

    AnonymousJoinCallback(AnonymousLogoutCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onCompleted(Object o) {
        MxSessionCoreImpl sessionCore = (MxSessionCoreImpl) o;
        parent.task.manager.handler.removeCallbacks(parent.task.timeoutTask);
        sessionCore.setSessionValid(true);

        Log.i(MxSessionManager.TAG, "Join session as anonymous user successfully");
        if (parent.task.manager.joinCallback != null) {
            parent.task.manager.joinCallback.onCompleted(sessionCore);
            parent.task.manager.joinCallback = null;
        }
    }

    @Override
    public void onFailed(SessionError error) {
        Log.e(MxSessionManager.TAG, "Join session as anonymous user failed and error code is " + error.getErrorCode() +
                ", error message is " + error.getErrorMessage());
        // Without removal the runnable would stay queued on the handler and, if it fired within 30
        // seconds, could act on a later join's state.
        parent.task.manager.handler.removeCallbacks(parent.task.timeoutTask);
        Log.d(MxSessionManager.TAG, "cleanup start");
        if (parent.task.manager.sessionCore != null) {
            parent.task.manager.sessionCore.cleanup();
            parent.task.manager.sessionCore = null;
        }

        MxLoginImpl loginModuleTmp = parent.task.manager.loginModule;
        MxBinderSdk sdkTmp = parent.task.manager.binderSdk;
        if (loginModuleTmp != null) {
            // The captured instances go to LogoutCallback because the fields are nulled right
            // after.
            loginModuleTmp.disconnect(new LogoutCallback(parent.task.manager, loginModuleTmp, sdkTmp));
        }
        parent.task.manager.loginModule = null;
        parent.task.manager.binderSdk = null;
        parent.task.manager.sessionListener = null;
        parent.task.manager.pendingTask = null;
        Log.i(MxSessionManager.TAG, "cleanup end");

        if (parent.task.manager.joinCallback != null) {
            parent.task.manager.joinCallback.onFailed(error);
            parent.task.manager.joinCallback = null;
        }
    }
}
