/*
 * Coordinates a single meeting session for the process through one shared instance. The
 * login-based joins create their own SDK and login module, store the caller's callback, arm a
 * 30-second timeout and queue a ConnectedTask that runs on the first CONNECTED event; the task and
 * its callbacks then log in, create the session core and report the result once through
 * joinCallback. The app-facing joins reuse an SDK the caller owns and clean up only session state.
 * The manager also relays session events to the app listener and keeps a small queue of ghost
 * sessions whose end failed, retried one at a time by checkGhostMeets.
 */
package com.belrazo.meetsdk.internal;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.util.PreferenceSetting;
import com.belrazo.util.Log;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.lang3.StringUtils;

public class MxSessionManager implements MxSession.OnSessionEventListener {
    /**
     * Created in the static initialiser, so the Handler field below binds to the Looper of the
     * thread that first loads this class; the no-argument Handler constructor throws if that
     * thread has none.
     */
    private static MxSessionManager INSTANCE = new MxSessionManager();
    final static String TAG = MxSessionManager.class.getSimpleName();
    Application appContext;
    String domainUrl;
    /**
     * Replaced by initBinderSdk on each login-based join, set to the caller's SDK on app joins,
     * and nulled by the login-path teardowns.
     */
    MxBinderSdk binderSdk;
    /**
     * Built only when null, on the SDK current at that moment.
     */
    MxLoginImpl loginModule;
    /**
     * Non-null while a session core exists; every join entry point fails with error 258 while it
     * is set.
     */
    MxSessionCoreImpl sessionCore;
    Handler handler = new Handler();
    /**
     * The app's listener; the event methods below forward to it and drop events once a cleanup has
     * nulled it.
     */
    MxSession.OnSessionEventListener sessionListener;
    /**
     * Set while a login-based or anonymous app join awaits its result; cleared once the result or
     * timeout is reported or the session ends, which lets the next join past the 258 check.
     */
    ApiCallback<MxSession> joinCallback = null;
    /**
     * Run and cleared by the connection listener on the first CONNECTED event; teardowns clear it
     * so a late connect does nothing.
     */
    ConnectedTask pendingTask = null;
    /**
     * Only the listeners added in joinSessionWithAccountForApp update this and userState, so they
     * start as DISCONNECTED and NONE.
     */
    private MxBinderSdk.ConnectionState connectionState = MxBinderSdk.ConnectionState.DISCONNECTED;
    private MxBinderSdk.UserState userState = MxBinderSdk.UserState.NONE;
    /**
     * The SDK that already carries the two state listeners, so a later join on it adds no more.
     */
    private MxBinderSdk listenedSdk = null;

    /**
     * Capacity five: offer returns false once it is full, so further ghost sessions are not
     * stored.
     */
    BlockingQueue<MxSession.GhostSession> ghostSessions = new ArrayBlockingQueue<>(5);

    private MxSessionManager() {
        Log.w(TAG, "MxSessionManager");
    }

    public static MxSessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Throws when called off the main looper's thread and returns normally on it.
     */
    static public void assertNonMainThread() throws Exception {
        if (!isInMainThread()) {
            throw new Exception("The API must be called in Main Thread!");
        }
    }

    static public boolean isInMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Must run before any login-based join, since initBinderSdk reads appContext to build the SDK
     * config.
     */
    public void initialize(Application app) throws Exception {
        Log.d(TAG, "initialize appContext=" + app);
        appContext = app;
        MxActivityMonitor.getInstance().initialize(app);
        PreferenceSetting.getInstance().initWithContext(app);
    }

    public MxSessionCoreImpl getSessionProvider() {
        return sessionCore;
    }

    /**
     * Joins by unique id: validates, builds a fresh SDK and login module, stores listener and
     * callback, then waits for CONNECTED to start the login; the result arrives through
     * UniqueIdConnectCallback and UniqueIdJoinCallback.
     */
    public void joinWithUniqueId(String sessionId, String clientId, String clientSecret, String orgId,
                                 final String uniqueId, final String domain, MxSession.OnSessionEventListener listener,
                                 final ApiCallback<MxSession> cb) {
        Log.d(TAG, "joinWithUniqueId clientId=" + clientId + " orgId=" + orgId + " uniqueId=" + uniqueId +
                "domainUrl=" + domain + " sessionId=" + sessionId);
        // The checks run in order: an existing core gives 258, a missing client id, secret, unique
        // id or domain gives 2, and a pending join gives 258; orgId and sessionId are not checked.
        if (sessionCore != null) {
            cb.onFailed(SessionErrorImp.getError(258));
            return;
        }
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret) || TextUtils.isEmpty(uniqueId)
                || TextUtils.isEmpty(domain)) {
            cb.onFailed(SessionErrorImp.getError(2));
            return;
        }
        if (joinCallback != null) {
            cb.onFailed(SessionErrorImp.getError(258));
            return;
        }

        // domainUrl is also read later when the session core is created; the SDK must be built
        // before initLoginModule, which wraps it.
        domainUrl = domain;
        // Init SDK
        initBinderSdk(domainUrl);

        // Init LoginModule
        initLoginModule();

        // Save settings
        sessionListener = listener;
        joinCallback = cb;

        final MxSessionManager manager = this;
        // Fires after 30 seconds unless a result callback removed it; it acts only while
        // joinCallback is set, then performs the full teardown and reports error 4.
        final Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (joinCallback != null) {
                    Log.d(TAG, "cleanup start");
                    if (sessionCore != null) {
                        sessionCore.cleanup();
                        sessionCore = null;
                    }

                    // Locals keep the instances for LogoutCallback because the fields are nulled
                    // right after.
                    MxLoginImpl loginModuleTmp = loginModule;
                    MxBinderSdk sdkTmp = binderSdk;
                    if (loginModuleTmp != null) {
                        loginModuleTmp.disconnect(new LogoutCallback(manager, loginModuleTmp, sdkTmp));
                    }
                    loginModule = null;
                    binderSdk = null;
                    sessionListener = null;
                    pendingTask = null;
                    Log.i(TAG, "cleanup end");
                    joinCallback.onFailed(SessionErrorImp.getError(4));
                    joinCallback = null;
                }
            }
        };

        pendingTask = new UniqueIdJoinTask(this, clientId, clientSecret, orgId, uniqueId, sessionId, timeoutTask);
        // 30 * 1000 = 30000 ms, the single limit covering connecting, logging in and joining.
        handler.postDelayed(timeoutTask, 30 * 1000);
        // Added to the SDK built above; clearing pendingTask after running it keeps reconnects
        // from repeating the login.
        binderSdk.addConnectionStateListener(new MxBinderSdk.OnConnectionStateListener() {
            @Override
            public void onConnectionStateChanged(MxBinderSdk.ConnectionState state,
                                                 MxBinderSdk.ConnectionErrorReason error, MxBinderSdk.ConnectionErrorType type) {
                Log.i(TAG, "connectionState is " + state);
                if (state == MxBinderSdk.ConnectionState.CONNECTED) {
                    if (pendingTask != null) {
                        pendingTask.onConnected();
                        pendingTask = null;
                    }
                }
            }
        });
    }

    /**
     * Same flow as joinWithUniqueId with an access token: 258 for an existing core or pending
     * join, 2 for an empty token or domain, then AccessTokenJoinTask on CONNECTED; sessionId is
     * not checked.
     */
    public void joinSessionWithAccessToken(String sessionId, String accessToken, String domain,
                                           MxSession.OnSessionEventListener listener, final ApiCallback<MxSession> cb) {
        Log.d(TAG, "joinSessionWithAccessToken sessionId=" + sessionId + " domainUrl=" + domain);
        if (sessionCore != null) {
            if (cb != null) {
                cb.onFailed(SessionErrorImp.getError(258));
            }
            return;
        }
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(domain)) {
            cb.onFailed(SessionErrorImp.getError(2));
            return;
        }
        if (joinCallback != null) {
            cb.onFailed(SessionErrorImp.getError(258));
            return;
        }

        domainUrl = domain;
        // Init SDK
        initBinderSdk(domainUrl);

        // Init LoginModule
        initLoginModule();

        // Save settings
        sessionListener = listener;
        joinCallback = cb;

        final MxSessionManager manager = this;
        // Same as the unique-id timeout: full teardown and error 4 if the join is still pending
        // after 30 seconds.
        final Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (joinCallback != null) {
                    Log.d(TAG, "cleanup start");
                    if (sessionCore != null) {
                        sessionCore.cleanup();
                        sessionCore = null;
                    }

                    MxLoginImpl loginModuleTmp = loginModule;
                    MxBinderSdk sdkTmp = binderSdk;
                    if (loginModuleTmp != null) {
                        loginModuleTmp.disconnect(new LogoutCallback(manager, loginModuleTmp, sdkTmp));
                    }
                    loginModule = null;
                    binderSdk = null;
                    sessionListener = null;
                    pendingTask = null;
                    Log.i(TAG, "cleanup end");
                    joinCallback.onFailed(SessionErrorImp.getError(4));
                    joinCallback = null;
                }
            }
        };

        pendingTask = new AccessTokenJoinTask(this, accessToken, sessionId, timeoutTask);
        handler.postDelayed(timeoutTask, 30 * 1000);
        binderSdk.addConnectionStateListener(new MxBinderSdk.OnConnectionStateListener() {
            @Override
            public void onConnectionStateChanged(MxBinderSdk.ConnectionState state,
                                                 MxBinderSdk.ConnectionErrorReason error, MxBinderSdk.ConnectionErrorType type) {
                Log.i(TAG, "connectionState is " + state);
                if (state == MxBinderSdk.ConnectionState.CONNECTED) {
                    if (pendingTask != null) {
                        pendingTask.onConnected();
                        pendingTask = null;
                    }
                }
            }
        });
    }

    /**
     * Anonymous join on a fresh SDK: requires a session id and domain, then on CONNECTED runs
     * AnonymousLogoutTask, which logs out before joining.
     */
    public void joinSessionAsAnonymousUser(String sessionId, String domain, MxSession.OnSessionEventListener listener, final ApiCallback<MxSession> cb) {
        Log.d(TAG, "joinSessionAsAnonymousUser domainUrl=" + domain + " sessionId=" + sessionId);
        if (sessionCore != null) {
            cb.onFailed(SessionErrorImp.getError(258));
            return;
        }
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(domain)) {
            cb.onFailed(SessionErrorImp.getError(2));
            return;
        }
        if (joinCallback != null) {
            cb.onFailed(SessionErrorImp.getError(258));
            return;
        }

        domainUrl = domain;
        // Init SDK
        initBinderSdk(domainUrl);

        // Init LoginModule
        initLoginModule();

        // Save settings
        sessionListener = listener;
        joinCallback = cb;

        final MxSessionManager manager = this;
        final Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (joinCallback != null) {
                    Log.d(TAG, "cleanup start");
                    if (sessionCore != null) {
                        sessionCore.cleanup();
                        sessionCore = null;
                    }

                    MxLoginImpl loginModuleTmp = loginModule;
                    MxBinderSdk sdkTmp = binderSdk;
                    if (loginModuleTmp != null) {
                        loginModuleTmp.disconnect(new LogoutCallback(manager, loginModuleTmp, sdkTmp));
                    }
                    loginModule = null;
                    binderSdk = null;
                    sessionListener = null;
                    pendingTask = null;
                    Log.i(TAG, "cleanup end");
                    joinCallback.onFailed(SessionErrorImp.getError(4));
                    joinCallback = null;
                }
            }
        };

        // No credentials are stored; the task logs out on connect and AnonymousLogoutCallback then
        // joins.
        pendingTask = new AnonymousLogoutTask(this, sessionId, timeoutTask);
        handler.postDelayed(timeoutTask, 30 * 1000);
        binderSdk.addConnectionStateListener(new MxBinderSdk.OnConnectionStateListener() {
            @Override
            public void onConnectionStateChanged(MxBinderSdk.ConnectionState state,
                                                 MxBinderSdk.ConnectionErrorReason error, MxBinderSdk.ConnectionErrorType type) {
                Log.i(TAG, "connectionState is " + state);
                if (state == MxBinderSdk.ConnectionState.CONNECTED) {
                    if (pendingTask != null) {
                        pendingTask.onConnected();
                        pendingTask = null;
                    }
                }
            }
        });
    }

    /**
     * Reflects the last user state reported to the listener added by joinSessionWithAccountForApp;
     * NONE until one arrives.
     */
    public boolean isOnline() {
        return userState == MxBinderSdk.UserState.ONLINE;
    }
    /**
     * Joins on an SDK the caller has already connected and logged in. It uses no timeout or
     * joinCallback, fails at once with 272 when not connected or 273 when connected but not
     * online, and on failure clears only the session core, listener and pending task, leaving the
     * caller's SDK alone.
     */
    public void joinSessionWithAccountForApp(Application app, final String domainUrl, final MxBinderSdk sdk,
                                             MxSessionProvider.MxSessionConfig config,
                                             MxSession.OnSessionEventListener listener, final ApiCallback<MxSessionCoreImpl> callback) {
        Log.d(TAG, "joinSession config=" + config);

        if (sessionCore != null) {
            callback.onFailed(SessionErrorImp.getError(258));
            return;
        }

        this.domainUrl = domainUrl;
        binderSdk = sdk;
        appContext = app;
        final MxSessionManager manager = this;
        //Init Connection state listener
        if (listenedSdk != sdk) {
        listenedSdk = sdk;
        binderSdk.addConnectionStateListener(new MxBinderSdk.OnConnectionStateListener() {
            @Override
            public void onConnectionStateChanged(MxBinderSdk.ConnectionState state,
                                                 MxBinderSdk.ConnectionErrorReason error, MxBinderSdk.ConnectionErrorType type) {
                connectionState = state;
                Log.w(TAG, "onConnectionStateChanged state=" + state);
            }
        });

        //Init UserStateListener
        binderSdk.addUserStateListener(new MxBinderSdk.OnUserStateListener() {
            @Override
            public void onUserStateChanged(MxBinderSdk.UserState userState, int reason) {
                Log.w(TAG, "onUserStateChanged state=" + userState);
                // A null state is ignored so the previous state stays.
                if (userState != null) {
                    manager.userState = userState;
                }
            }
        });
        }

        //Check login state
        if (!isOnline()) {
            if (connectionState != MxBinderSdk.ConnectionState.CONNECTED) {
                callback.onFailed(SessionErrorImp.getError(272, "Client doesn't connect to Server!"));
            } else {
                callback.onFailed(SessionErrorImp.getError(273, "Client doesn't login to Server"));
            }
            return;
        }

        //Save session listener
        sessionListener = listener;

        //Join session
        joinSessionForApp(config, this,
                new ApiCallback() {
                    @Override
                    public void onFailed(SessionError error) {
                        // Failure cleanup frees only the session state; binderSdk stays, as it
                        // belongs to the caller.
                        Log.d(TAG, "cleanupForApp start");
                        if (sessionCore != null) {
                            sessionCore.cleanup();
                            sessionCore = null;
                        }
                        sessionListener = null;
                        pendingTask = null;
                        Log.i(TAG, "cleanupForApp end");
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                    }

                    @Override
                    public void onCompleted(Object o) {
                        // Marks the core valid before the caller sees it, as the other join paths
                        // do.
                        MxSessionCoreImpl sessionCore = (MxSessionCoreImpl) o;
                        sessionCore.setSessionValid(true);
                        if (callback != null) {
                            callback.onCompleted(sessionCore);
                        }
                    }
                });
    }

    /**
     * Creates a session core on the current appContext, binderSdk and domainUrl, installs a
     * lifecycle listener that clears only session state, and joins with the given listener;
     * success completes with the manager's sessionCore field instead of the join's result object.
     */
    final void joinSessionForApp(MxSessionProvider.MxSessionConfig config, final MxSession.OnSessionEventListener listener, final ApiCallback<MxSessionCoreImpl> callback) {
        Log.d(TAG, "joinSessionForApp config=" + config);
        final MxSessionManager manager = this;
        sessionCore = new MxSessionCoreImpl(appContext, binderSdk, domainUrl);
        sessionCore.setOnLifeCycleEventListener(new MxSessionProvider.OnLifeCycleEventListener() {
            @Override
            public void onSessionEnded() {
                Log.w(TAG, "joinSession OnLifeCycleListener.onSessionEnded");
                Log.d(TAG, "cleanupForApp start");
                if (sessionCore != null) {
                    sessionCore.cleanup();
                    sessionCore = null;
                }
                sessionListener = null;
                pendingTask = null;
                Log.i(TAG, "cleanupForApp end");
            }

            @Override
            public void onSessionEndFailed(MxSession.GhostSession ghostSession, int code, String message) {
                Log.e(TAG, "onSessionEndFailed: code={}, message={}", code, message);
                // Adds the ghost session unless an equal one is queued; offer drops it when the
                // five slots are full.
                if (!manager.ghostSessions.contains(ghostSession)) {
                    Log.d(TAG, "onSessionEndFailed: ghost session found, session={}", ghostSession);
                    manager.ghostSessions.offer(ghostSession);
                }
                Log.d(TAG, "cleanupForApp start");
                if (sessionCore != null) {
                    sessionCore.cleanup();
                    sessionCore = null;
                }
                sessionListener = null;
                pendingTask = null;
                Log.i(TAG, "cleanupForApp end");
            }
        });
        // sessionCore is read when the result arrives, so a teardown in between passes null to the
        // callback.
        sessionCore.joinSession(config,
                new ApiCallback() {
                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(TAG, "joinSession onFailed error=" + error.toString());
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                    }

                    @Override
                    public void onCompleted(Object o) {
                        if (callback != null) {
                            callback.onCompleted(sessionCore);
                        }
                    }
                }, listener);
    }

    /**
     * Anonymous join on a caller's SDK that waits for CONNECTED before joining. It stores the
     * listener and callback, arms the 30-second timeout and queues AnonymousConnectTask; each call
     * adds another connection listener to the given SDK, and failures or timeouts clear only the
     * session state.
     */
    public void joinSessionAsAnonymousForApp(Application app, final String domainUrl, final MxBinderSdk sdk,
                                             MxSessionProvider.MxSessionConfig config, MxSession.OnSessionEventListener listener, final ApiCallback<MxSession> callback) {
        Log.d(TAG, "joinSession config=" + config);
        if (sessionCore != null) {
            callback.onFailed(SessionErrorImp.getError(258));
            return;
        }

        if (joinCallback != null) {
            callback.onFailed(SessionErrorImp.getError(258));
            return;
        }

        this.domainUrl = domainUrl;
        binderSdk = sdk;
        appContext = app;
        sessionListener = listener;
        joinCallback = callback;

        // Timeout for the app path: clears session state but leaves the caller's SDK, then reports
        // error 4 if the join is still pending.
        final Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (joinCallback != null) {
                    Log.d(TAG, "cleanupForApp start");
                    if (sessionCore != null) {
                        sessionCore.cleanup();
                        sessionCore = null;
                    }
                    sessionListener = null;
                    pendingTask = null;
                    Log.i(TAG, "cleanupForApp end");

                    joinCallback.onFailed(SessionErrorImp.getError(4));
                    joinCallback = null;
                }
            }
        };

        pendingTask = new AnonymousConnectTask(this, config, timeoutTask);
        handler.postDelayed(timeoutTask, 30 * 1000);
        binderSdk.addConnectionStateListener(new MxBinderSdk.OnConnectionStateListener() {
            @Override
            public void onConnectionStateChanged(MxBinderSdk.ConnectionState state,
                                                 MxBinderSdk.ConnectionErrorReason error, MxBinderSdk.ConnectionErrorType type) {
                Log.i(TAG, "connectionState is " + state);
                if (state == MxBinderSdk.ConnectionState.CONNECTED) {
                    if (pendingTask != null) {
                        pendingTask.onConnected();
                        pendingTask = null;
                    }
                }
            }
        });
    }

    /**
     * Keeps an existing login module; a new one wraps the current binderSdk, so initBinderSdk must
     * run first.
     */
    private void initLoginModule() {
        Log.d(TAG, "initLoginModule mLoginModule=" + loginModule);
        if (loginModule == null) {
            loginModule = new MxLoginImpl(binderSdk);
        }
    }

    /**
     * Builds a new SDK for the given host: the scheme is prefixed here, so domainUrl is a bare
     * host that yields both the https and wss addresses. The cache lives in binder.data under the
     * external files directory, or under internal storage when getExternalFilesDir returns null,
     * and is created when missing.
     */
    private void initBinderSdk(String domainUrl) {
        BinderSdkConfig config = new BinderSdkConfig();
        config.appName = appContext.getApplicationInfo().processName;
        config.domainUrl = "https://" + domainUrl;
        config.domainWss = "wss://" + domainUrl;
        File extDir = appContext.getExternalFilesDir(null);
        File dir;
        if (extDir == null)     // No available external storage
            dir = new File(appContext.getFilesDir(), "binder.data");
        else
            dir = new File(appContext.getExternalFilesDir(null), "binder.data");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        config.cachePath = dir.getAbsolutePath();
        config.nativeLibraryDir = appContext.getApplicationInfo().nativeLibraryDir;
        binderSdk = SdkFactory.createBinderSdk(config);
        Log.d(TAG, "initBinderSDK mBinderSdk=" + binderSdk);
    }

    /**
     * Each event method forwards to the app listener only while one is set, letting the manager
     * sit between the session core and the app.
     */
    @Override
    public void onSessionStartReconnecting(MxSession mxSession) {
        Log.w(TAG, "onSessionStartReconnecting");
        if (sessionListener != null) {
            sessionListener.onSessionStartReconnecting(mxSession);
        }
    }

    @Override
    public void onSessionReconnected(MxSession mxSession) {
        Log.w(TAG, "onSessionReconnected");
        if (sessionListener != null) {
            sessionListener.onSessionReconnected(mxSession);
        }
    }

    @Override
    public void onSessionReconnectTimeout(MxSession mxSession) {
        Log.w(TAG, "onSessionReconnectTimeout");
        if (sessionListener != null) {
            sessionListener.onSessionReconnectTimeout(mxSession);
        }
    }

    @Override
    public void onRecordingStatusChanged(MxSession mxSession, MxSession.RecordingStatus status) {
        Log.w(TAG, "onRecordingStatusChanged");
        if (sessionListener != null) {
            sessionListener.onRecordingStatusChanged(mxSession, status);
        }
    }

    @Override
    public void onComponentStarted(MxSession mxSession, MxSession.ComponentType type) {
        Log.w(TAG, "onComponentStarted type=" + type);
        if (sessionListener != null) {
            sessionListener.onComponentStarted(mxSession, type);
        }
    }

    @Override
    public void onParticipantJoined(MxSession mxSession, Participant participant) {
        Log.d(TAG, "onRosterEnter participant=" + participant);
        if (sessionListener != null) {
            sessionListener.onParticipantJoined(mxSession, participant);
        }
    }

    @Override
    public void onParticipantUpdated(MxSession mxSession, Participant participant) {
        Log.d(TAG, "onRosterUpdate participant=" + participant);
        if (sessionListener != null) {
            sessionListener.onParticipantUpdated(mxSession, participant);
        }
    }

    @Override
    public void onParticipantLeft(MxSession mxSession, Participant participant) {
        Log.d(TAG, "onRosterLeft participant=" + participant);
        if (sessionListener != null) {
            sessionListener.onParticipantLeft(mxSession, participant);
        }
    }

    @Override
    public void onSessionEnded(MxSession mxSession) {
        Log.w(TAG, "onSessionEnded ");
        // Clearing joinCallback turns a still-queued timeout into a no-op and frees the
        // pending-join check for the next join.
        joinCallback = null;
        if (sessionListener != null) {
            sessionListener.onSessionEnded(mxSession);
        }
    }

    @Override
    public void onSessionLockStateChange(boolean isLocked) {
        if (sessionListener != null) {
            sessionListener.onSessionLockStateChange(isLocked);
        }
    }

    /**
     * Drops every queued ghost session without ending any.
     */
    public void clearGhostMeets() {
        ghostSessions.clear();
    }

    /**
     * Retries one ghost session per call, only while an SDK exists and reports CONNECTED. The
     * polled session leaves the queue before its requests run and is not queued again if they
     * fail. It queries the board by meet key, then GhostSessionEndCallback ends or leaves it and
     * the inner callback only logs the outcome.
     */
    public void checkGhostMeets() {
        Log.d(TAG, "checkGhostMeets");
        if (binderSdk == null || binderSdk.getConnectionState() != MxBinderSdk.ConnectionState.CONNECTED) {
            return;
        }
        MxSession.GhostSession session = ghostSessions.poll();
        Interactor.Callback sessionEndCallback = new Interactor.Callback() {
            @Override
            public void onError(int errorCode, String msg) {
                Log.e(TAG, "leaveOrEndGhostSession: errorCode={}, message={}", errorCode, msg);
            }

            @Override
            public void onCompleted(Object data) {
                Log.i(TAG, "leaveOrEndGhostSession: completed");
            }
        };

        if (session != null) {
            Log.d(TAG, "leaveGhostSession: session={}", session);
            // A session with an empty id is dropped after polling without any request.
            if (!StringUtils.isEmpty((CharSequence) session.mSessionId)) {
                String sessionKey = session.mSessionId;
                GhostSessionEndCallback endCallback = new GhostSessionEndCallback(this, session, sessionEndCallback);
                if (StringUtils.isEmpty((CharSequence) sessionKey)) {
                    Log.w(TAG, "retrieveMeetBinder(), <sessionKey> cannot be empty!");
                    return;
                }
                if (binderSdk != null) {
                    JsonRequest req = new JsonRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
                    req.setRequestId(UUID.randomUUID().toString());
                    // The request is scoped to the current user's id and keyed by the ghost
                    // session's meet key.
                    req.setObjectId(binderSdk.getUserId());
                    req.addDataItem("meet_key", sessionKey);
                    Log.d(TAG, "retrieveMeetBinder(), req={}", req);
                    binderSdk.sendRequest(req, new BinderQueryResponseListener(this, endCallback));
                }
            }
        }
    }

    /**
     * Work queued by a join until the SDK first reports CONNECTED; the connection listener calls
     * it once and clears pendingTask.
     */
    interface ConnectedTask {
        void onConnected();
    }

}
