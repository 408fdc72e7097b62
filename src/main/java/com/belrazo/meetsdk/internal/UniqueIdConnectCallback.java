/*
 * Handles the result of the unique-id login that UniqueIdJoinTask starts once the SDK connects. On
 * success it creates a session core for the task's session id, wires SessionLifeCycleListener and
 * joins with the manager as event listener, handing the result through ForwardingApiCallback to
 * UniqueIdJoinCallback. On failure it cancels the timeout, tears down core, login module and SDK,
 * and reports the error to the pending join callback once.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;

final class UniqueIdConnectCallback implements ApiCallback {
    final UniqueIdJoinTask task;

    UniqueIdConnectCallback(UniqueIdJoinTask task) {
        this.task = task;
    }

    @Override
    public void onFailed(SessionError error) {
        // Removing the timeout keeps it from firing later against a new join's state.
        task.manager.handler.removeCallbacks(task.timeoutTask);

        Log.d(MxSessionManager.TAG, "cleanup start");
        if (task.manager.sessionCore != null) {
            task.manager.sessionCore.cleanup();
            task.manager.sessionCore = null;
        }

        MxLoginImpl loginModuleTmp = task.manager.loginModule;
        MxBinderSdk sdkTmp = task.manager.binderSdk;
        if (loginModuleTmp != null) {
            loginModuleTmp.disconnect(new LogoutCallback(task.manager, loginModuleTmp, sdkTmp));
        }
        task.manager.loginModule = null;
        task.manager.binderSdk = null;
        task.manager.sessionListener = null;
        task.manager.pendingTask = null;
        Log.i(MxSessionManager.TAG, "cleanup end");

        if (task.manager.joinCallback != null) {
            task.manager.joinCallback.onFailed(error);
            task.manager.joinCallback = null;
        }
    }

    @Override
    public void onCompleted(Object o) {
        MxSessionProvider.SessionConfig config = new MxSessionProvider.SessionConfig();
        config.sessionId = task.sessionId;

        Log.d(MxSessionManager.TAG, "joinSession config=" + config);
        // Stored on the manager first, since ForwardingApiCallback completes with this field.
        task.manager.sessionCore = new MxSessionCoreImpl(task.manager.appContext, task.manager.binderSdk,
                task.manager.domainUrl);
        task.manager.sessionCore.setOnLifeCycleEventListener(new SessionLifeCycleListener(task.manager));

        task.manager.sessionCore.joinSession(config,
                new ForwardingApiCallback(task.manager, new UniqueIdJoinCallback(this)), task.manager);
    }
}
