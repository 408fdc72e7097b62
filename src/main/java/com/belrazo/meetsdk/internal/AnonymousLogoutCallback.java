/*
 * Handles the logout that AnonymousLogoutTask issues once the SDK connects, then joins the session
 * anonymously whatever the logout result. Both outcomes build a session core for the task's
 * session id with SessionLifeCycleListener and join with the manager as event listener.
 * onCompleted routes the result to AnonymousJoinCallback, while onFailed uses an inline callback
 * that behaves the same way. The 30-second timeout stays armed until the join itself succeeds or
 * fails.
 */
package com.belrazo.meetsdk.internal;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;

final class AnonymousLogoutCallback implements ApiCallback {
    /**
     * Read by AnonymousJoinCallback for the manager and the timeout runnable.
     */
    final AnonymousLogoutTask task;

    AnonymousLogoutCallback(AnonymousLogoutTask task) {
        this.task = task;
    }

    @Override
    public void onFailed(SessionError error) {
        // A failed logout is not reported; the join is attempted anyway, and only its own failure
        // reaches the pending join callback.
        MxSessionProvider.SessionConfig config = new MxSessionProvider.SessionConfig();
        config.sessionId = task.sessionId;

        Log.d(MxSessionManager.TAG, "joinSession config=" + config);
        // The core is stored on the manager before joining because ForwardingApiCallback completes
        // with that field rather than the join result.
        task.manager.sessionCore = new MxSessionCoreImpl(task.manager.appContext, task.manager.binderSdk,
                task.manager.domainUrl);
        task.manager.sessionCore.setOnLifeCycleEventListener(new SessionLifeCycleListener(task.manager));

        task.manager.sessionCore.joinSession(config,
                new ForwardingApiCallback(task.manager, new ApiCallback() {
                    @Override
                    public void onCompleted(Object o) {
                        MxSessionCoreImpl sessionCore = (MxSessionCoreImpl) o;
                        task.manager.handler.removeCallbacks(task.timeoutTask);
                        sessionCore.setSessionValid(true);

                        Log.i(MxSessionManager.TAG, "Join session as anonymous user successfully");
                        if (task.manager.joinCallback != null) {
                            task.manager.joinCallback.onCompleted(sessionCore);
                            task.manager.joinCallback = null;
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(MxSessionManager.TAG, "Join session as anonymous user failed and error code is " + error.getErrorCode() +
                                ", error message is " + error.getErrorMessage());
                        // Cancels the timeout before teardown so it cannot later act on a new
                        // join's state.
                        task.manager.handler.removeCallbacks(task.timeoutTask);

                        Log.d(MxSessionManager.TAG, "cleanup start");
                        if (task.manager.sessionCore != null) {
                            task.manager.sessionCore.cleanup();
                            task.manager.sessionCore = null;
                        }

                        // Local copies keep the instances for LogoutCallback after the fields
                        // below are cleared.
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

                        // Reports once; clearing the field lets a later join pass its pending-join
                        // check.
                        if (task.manager.joinCallback != null) {
                            task.manager.joinCallback.onFailed(error);
                            task.manager.joinCallback = null;
                        }
                    }
                }), task.manager);
    }

    @Override
    public void onCompleted(Object o) {
        MxSessionProvider.SessionConfig config = new MxSessionProvider.SessionConfig();
        config.sessionId = task.sessionId;

        Log.d(MxSessionManager.TAG, "joinSession config=" + config);
        // Same steps as the failure path; because the core gets SessionLifeCycleListener, an ended
        // session later tears down the login module and SDK too.
        task.manager.sessionCore = new MxSessionCoreImpl(task.manager.appContext, task.manager.binderSdk,
                task.manager.domainUrl);
        task.manager.sessionCore.setOnLifeCycleEventListener(new SessionLifeCycleListener(task.manager));

        task.manager.sessionCore.joinSession(config,
                new ForwardingApiCallback(task.manager, new AnonymousJoinCallback(this)), task.manager);
    }
}
