/*
 * Runs the login lifecycle of one MxBinderSdk instance and reports it through ApiCallback results
 * and an optional client event listener. The token and unique-id connect methods first store
 * credentials; every connect method registers a user-state listener and logger on the SDK. The
 * three logging-in connect methods then send LOGOUT and, whatever its result, send LOGIN by token
 * when a token is stored, or by client credentials otherwise. loginStatus is shared with the two
 * login response listeners, which set it to Logined or None. The user-state listener turns later
 * SDK states into connect and disconnect events. disconnect and cleanup drop the SDK reference and
 * reset both status fields.
 */
package com.belrazo.meetsdk.internal;

import android.content.Context;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.ILogger;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.util.Log;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class MxLoginImpl {
    private static final String TAG = MxLoginImpl.class.getSimpleName();

    public interface OnClientEventListener {
        void onConnected(MxLoginImpl login);
        void onDisconnected(MxLoginImpl login, SessionError error);
    };
    public enum LoginStatus {
        None,
        Initialing,
        Logining,
        Logined
    };
    /**
     * These client credentials are read by loginWithClientId. connectWithUniqueId sets them, and
     * connectWithAccessToken leaves them as they were.
     */
    private String clientId;
    private String secret;
    private String orgId;
    private String uniqueId;
    /**
     * Picks the login path: a non-empty token means LOGIN by token, and anything else means LOGIN
     * by client credentials. connectWithUniqueId clears it, while connectWithDomainOnly keeps
     * whatever an earlier call stored.
     */
    private String accessToken;
    /**
     * Holds the last non-null state the SDK listener received; isOnline reads it and cleanup
     * resets it to NONE.
     */
    private MxBinderSdk.UserState userState = MxBinderSdk.UserState.NONE;
    private OnClientEventListener clientEventListener;
    private MxBinderSdk binderSdk;
    /**
     * Created on the first registerListeners call and then kept, so repeated connects add it to
     * the SDK only once.
     */
    private MxBinderSdk.OnUserStateListener userStateListener;

    /**
     * Package-private so both login response listeners can set it. It becomes Logining when a
     * LOGIN is sent, then Logined or None from the reply, and user-state events change it after
     * that.
     */
    LoginStatus loginStatus = LoginStatus.None;

    public MxLoginImpl(MxBinderSdk binderSdk) {
        this.binderSdk = binderSdk;
    }

    public LoginStatus getLoginStatus() { return loginStatus; }

    public void setOnClientEventListener(OnClientEventListener limpl) {
        clientEventListener = limpl;
    }

    /**
     * Clears the unique id; if the token is null or empty, the client credentials from an earlier
     * connectWithUniqueId are used instead.
     */
    public void connectWithAccessToken(String accessToken, final ApiCallback<Void> callback) {
        Log.i(TAG, "connectWithAccessToken ");
        this.uniqueId = null;
        this.accessToken = accessToken;
        registerListeners(callback);
        final MxLoginImpl loginImpl = this;
        // Both branches do the same thing, so a failed LOGOUT, for example with no session yet,
        // still goes on to LOGIN.
        logout(new ApiCallback<Boolean>()
        {
            @Override
            public void onCompleted(Boolean agr) {
                if (!TextUtils.isEmpty(loginImpl.accessToken)) {
                    loginWithToken(callback);
                } else {
                    loginWithClientId(callback);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (!TextUtils.isEmpty(loginImpl.accessToken)) {
                    loginWithToken(callback);
                } else {
                    loginWithClientId(callback);
                }
            }
        });
    }

    public void connectWithUniqueId(String clientId,
                                    String clientCryptoKey,
                                    String orgId,
                                    String uniqueId,
                                    final ApiCallback<Void> callback) {
        Log.i(TAG, "connectWithUniqueId ");
        // Clearing the token forces the client-credential path after logout.
        this.accessToken = null;
        this.clientId = clientId;
        this.secret = clientCryptoKey;
        this.orgId = orgId;
        this.uniqueId = uniqueId;

        registerListeners(callback);

        final MxLoginImpl loginImpl = this;
        logout(new ApiCallback<Boolean>()
        {
            @Override
            public void onCompleted(Boolean agr) {
                if (!TextUtils.isEmpty(loginImpl.accessToken)) {
                    loginWithToken(callback);
                } else {
                    loginWithClientId(callback);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (!TextUtils.isEmpty(loginImpl.accessToken)) {
                    loginWithToken(callback);
                } else {
                    loginWithClientId(callback);
                }
            }
        });
    }


    /**
     * Reuses whatever token or credentials are already stored; with no token it takes the
     * client-credential path using the fields as they are.
     */
    public void connectWithDomainOnly(final ApiCallback<Void> callback) {
        Log.i(TAG, "connectWithDomainOnly ");
        registerListeners(callback);

        final MxLoginImpl loginImpl = this;
        logout(new ApiCallback<Boolean>()
        {
            @Override
            public void onCompleted(Boolean agr) {
                if (!TextUtils.isEmpty(loginImpl.accessToken)) {
                    loginWithToken(callback);
                } else {
                    loginWithClientId(callback);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (!TextUtils.isEmpty(loginImpl.accessToken)) {
                    loginWithToken(callback);
                } else {
                    loginWithClientId(callback);
                }
            }
        });
    }

    /**
     * Only registers the listeners and logger: no LOGOUT or LOGIN is sent, and the callback is
     * never called.
     */
    public void connectWithBinderSdk(Context context,
                                     final ApiCallback<Void> callback) {
        Log.i(TAG, "connectWithBinderSdk callback=" + callback);
        registerListeners(callback);
    }

    /**
     * Does nothing once the SDK reference is null, so a second disconnect makes no calls.
     */
    public void disconnect(final ApiCallback<Boolean> listener) {
        Log.i(TAG, "disconnect callback=" + listener);
        if(binderSdk != null) {
            logout(new ApiCallback<Boolean>() {
                @Override
                public void onCompleted(Boolean aBoolean) {
                    if(listener != null) {
                        listener.onCompleted(true);
                    }
                    Log.w(TAG, "disconnect logout successfully!");
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    if(listener != null) {
                        listener.onFailed(sessionError);
                    }
                    Log.e(TAG, "disconnect onFailed error=" + sessionError);
                }
            });
            // Runs right after the LOGOUT is sent, without waiting for its reply; the reply still
            // reaches the listener through the response callback.
            cleanup();
        }
    }

    public void cleanup() {
        Log.w(TAG, "cleanup");

        loginStatus = LoginStatus.None;
        userState = MxBinderSdk.UserState.NONE;
        // The reference is set only in the constructor, so from here logout returns early and both
        // login methods throw for this instance.
        binderSdk = null;
    }

    public boolean isOnline() {
        return userState == MxBinderSdk.UserState.ONLINE;
    }

    /**
     * Adds the user-state listener only once but sets the SDK logger again on every call; the
     * callback is only logged.
     */
    private void registerListeners(final ApiCallback<Void> callback) {
        Log.w(TAG, "setBinderSdkListener callback=" + callback);
        final MxLoginImpl loginImpl = this;
        if (userStateListener == null) {
        userStateListener = new MxBinderSdk.OnUserStateListener(){
            @Override
            public void onUserStateChanged(MxBinderSdk.UserState state, int errorCode) {
                Log.w(TAG, "onUserStateChanged state=" + state);
                if(binderSdk != null) {
                    Log.i(TAG, "onUserStateChanged state=" + state + " userId=" + binderSdk.getUserId());
                }
                // A null state is ignored and leaves userState unchanged.
                if(state != null) {
                    userState = state;
                    // ONLINE always reports onConnected, whatever loginStatus is; other states
                    // report a disconnect only after a successful login.
                    if (userState == MxBinderSdk.UserState.ONLINE) {
                        if(clientEventListener != null) {
                            clientEventListener.onConnected(loginImpl);
                        }

                    } else if (loginStatus == LoginStatus.Logined) {
                        // OFFLINE counts as a dropped connection, so Logined plus OFFLINE gives
                        // error 272 and status Logining. Any other non-online state counts as a
                        // logout, giving error 273 and status None.
                        if(state == MxBinderSdk.UserState.OFFLINE) {
                            if (clientEventListener != null) {
                                SessionError disconnectError =
                                    SessionErrorImp.getError(272, "User Offline");
                                clientEventListener.onDisconnected(loginImpl, disconnectError);
                            }
                            loginStatus = LoginStatus.Logining;
                        } else {
                            if (clientEventListener != null) {
                                SessionError disconnectError =
                                    SessionErrorImp.getError(273, "User Logout");
                                clientEventListener.onDisconnected(loginImpl, disconnectError);
                            }
                            loginStatus = LoginStatus.None;
                        }

                    }
                }
            }
        };
        binderSdk.addUserStateListener(userStateListener);
        }
        // Routes the SDK's debug, warning and error messages into the app Log with their original
        // tags.
        binderSdk.setLogger(new ILogger() {
            @Override
            public void d(String tag, String mesg) {
                Log.d(tag, mesg);
            }
            @Override
            public void w(String tag, String mesg) {
                Log.w(tag, mesg);
            }
            @Override
            public void e(String tag, String mesg) {
                Log.e(tag, mesg);
            }
        });
    }

    /**
     * Sends LOGOUT with a fresh random request id. Success completes the listener with null rather
     * than true, and failure passes error 1 with the response text. With no SDK, it only logs and
     * never calls the listener.
     */
    public void logout(final ApiCallback<Boolean> listener) {
        if(binderSdk == null) {
            Log.w(TAG, "logout mBinderSdk is null");
            return;
        }
        Log.i(TAG, "logout start currentUserId=" + binderSdk.getUserId());
        String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("LOGOUT");
        req.setRequestId(requestId);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener(){

            @Override
            public void onResponse(JsonResponse rsp,
                String reqId) {
                Log.w(TAG, "logout->onReponse response=" + rsp);
                if(rsp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (listener != null) {
                        listener.onCompleted(null);
                    }
                } else {
                    if (listener != null) {
                        listener.onFailed(SessionErrorImp.getError(1, rsp.toString()));
                    } else {
                        Log.e(TAG, "logout error=" + rsp);
                    }
                }
            }});
    }

    /**
     * Throws IllegalStateException rather than failing the callback when the SDK reference is
     * gone; ClientLoginResponseListener sets the final status from the reply.
     */
    private void loginWithClientId(final ApiCallback<Void> callback) {
        Log.i(TAG, "loginWithUniqueId");
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        } else {
            loginStatus = LoginStatus.Logining;

            JsonRequest request = new JsonRequest("LOGIN");
            request.setRequestId(UUID.randomUUID().toString());
            request.addDataItem("type", "client");
            request.addDataItem("client_id", clientId);
            request.addDataItem("secret", secret);
            request.addDataItem("unique_id", uniqueId);
            // org_id is sent only when non-empty, so a null or empty orgId leaves the field out.
            if (!StringUtils.isEmpty((CharSequence) orgId)) {
                request.addDataItem("org_id", orgId);
            }
            binderSdk.sendRequest(request, new ClientLoginResponseListener(this, callback));
        }
    }

    /**
     * Follows the same flow as loginWithClientId but sends only the stored token;
     * TokenLoginResponseListener handles the reply.
     */
    private void loginWithToken(final ApiCallback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        } else {
            loginStatus = LoginStatus.Logining;
            JsonRequest request = new JsonRequest("LOGIN");
            request.setRequestId(UUID.randomUUID().toString());
            request.addDataItem("type", "token");
            request.addDataItem("token", accessToken);
            binderSdk.sendRequest(request, new TokenLoginResponseListener(this, callback));
        }
    }
}
