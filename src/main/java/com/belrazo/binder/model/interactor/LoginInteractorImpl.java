/*
 * Builds account requests as JsonRequest objects and hands each to the SDK taken once from
 * SdkFactory in the constructor: several login variants, two registration forms, a password-rule
 * lookup and email verification. Each request gets a fresh random UUID as its request id plus a
 * set of named data items, and the login variants all share the command LOGIN and are told apart
 * only by their type item. Replies come back asynchronously through an OnResponseListener, which
 * maps a SUCCESS code to callback.onCompleted and any other code to callback.onError with the
 * server's error code and description. The SDK reference is the only state kept; whether a session
 * exists is read straight from the SDK by isLoggedIn.
 */
package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class LoginInteractorImpl implements LoginInteractor {
    private static final String logTag = "LoginInteractorImpl";
    /**
     * Assigned once in the constructor and never reassigned, so if the factory returns null then,
     * this instance stays without an SDK and the methods that check it throw IllegalStateException
     * on every call.
     */
    private MxBinderSdk binderSdk;

    public LoginInteractorImpl() {
        this.binderSdk = SdkFactory.getBinderSdk();
    }

    /**
     * Sends LOGIN with type email plus the email and password items; on success the callback gets
     * null. The SDK check runs before anything is built, so with no SDK the caller gets an
     * IllegalStateException at once instead of a callback.
     */
    @Override
    public void loginWithEmail(String email, String password, final Interactor.Callback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        JsonRequest req = new JsonRequest("LOGIN");
        // A new random id per call keeps concurrent requests apart; the listener receives it back
        // as reqId but does not use it.
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("type", "email");
        req.addDataItem("email", email);
        req.addDataItem("password", password);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                Log.d(logTag, "loginWithEmail(), response={}", response);
                // Every code type other than SUCCESS counts as failure, and the server's error
                // code and description are passed through unchanged.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // With a null callback the request still goes out and the reply is only
                    // logged.
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }

        });
    }

    /**
     * Same flow as email login, with type facebook and the token sent under the key token.
     */
    @Override
    public void loginWithFacebookToken(String fbToken, final Interactor.Callback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        JsonRequest req = new JsonRequest("LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("type", "facebook");
        req.addDataItem("token", fbToken);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                Log.d(logTag, "loginWithFacebookToken(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }

            }
        });
    }

    /**
     * Google variant; the type item sent is google_v3 and the token goes under the key token.
     */
    @Override
    public void loginWithGoogleToken(String googleToken, final Interactor.Callback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        JsonRequest req = new JsonRequest("LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("type", "google_v3");
        req.addDataItem("token", googleToken);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                Log.d(logTag, "loginWithFacebookToken(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }

            }
        });
    }

    /**
     * Sends the user id and its token as separate user_id and token items with type user_id.
     */
    @Override
    public void loginWithUserId(String userId, String userToken, final Interactor.Callback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        JsonRequest req = new JsonRequest("LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("type", "user_id");
        req.addDataItem("user_id", userId);
        req.addDataItem("token", userToken);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                Log.d(logTag, "loginWithUserId(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Access-token login sends type token and a single token item, with no user id.
     */
    @Override
    public void loginWithAccessToken(String token, final Interactor.Callback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        JsonRequest req = new JsonRequest("LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("type", "token");
        req.addDataItem("token", token);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                Log.d(logTag, "loginWithAccessToken(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Weibo login reuses the user_id and token keys that the user-id login uses; only the type
     * item, weibo, tells the server which provider applies.
     */
    @Override
    public void loginWithWeibo(String id, String token, final Interactor.Callback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        JsonRequest req = new JsonRequest("LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("type", "weibo");
        req.addDataItem("user_id", id);
        req.addDataItem("token", token);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                Log.d(logTag, "loginWithFacebookToken(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }

            }
        });
    }

    /**
     * QQ login sends type Tencent with user_id and token, plus an oauth_consumer_key item filled
     * from the key argument.
     */
    @Override
    public void loginWithQQ(String id, String token, String key, final Interactor.Callback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        JsonRequest req = new JsonRequest("LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("type", "Tencent");
        req.addDataItem("user_id", id);
        req.addDataItem("token", token);
        req.addDataItem("oauth_consumer_key", key);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                Log.d(logTag, "loginWithFacebookToken(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Registration uses the REGISTER command instead of LOGIN and carries no type item; the
     * password travels as passcode and the time zone as timezone. On success the callback gets
     * null, so nothing about the new account comes back through it.
     */
    @Override
    public void register(String email, String firstName, String lastName, String passcode, String timeZoneID, final Interactor.Callback<Void> callback) {

        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        JsonRequest req = new JsonRequest("REGISTER");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("email", email);
        req.addDataItem("first_name", firstName);
        req.addDataItem("last_name", lastName);
        req.addDataItem("passcode", passcode);
        req.addDataItem("timezone", timeZoneID);
        // The debug line lists email, names and time zone but leaves out the passcode.
        Log.d(logTag, "register(), email={}, fn={}, ln={}, tz={}", email, firstName, lastName, timeZoneID);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                Log.d(logTag, "loginWithFacebookToken(), response={}", resp);
                if(resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if(callback != null) {
                        callback.onCompleted(null);
                    }
                }else{
                    if(callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * This overload always throws UnsupportedOperationException, so nothing is sent and the
     * callback is never called.
     */
    @Override
    public void loginWithEmail(String email, String password, String firstName, String lastName, final Interactor.Callback<Void> callback) {
        throw new UnsupportedOperationException("The login model is deprecated!");
    }

    /**
     * Delegates with a null orgId; the emptiness check in loginWithOrgId then leaves org_id out,
     * giving a request with just client_id, secret and unique_id.
     */
    @Override
    public void loginWithUniqueId(String clientId, String clientSecret, String uniqueId, final Interactor.Callback<Void> callback) {
        loginWithOrgId(clientId, clientSecret, null, uniqueId, callback);
    }

    /**
     * Client-credential login: type client with client_id, secret and unique_id, plus org_id when
     * one is given. For example loginWithUniqueId("c", "s", "u", cb) ends up here with orgId null
     * and sends four data items, while a non-empty orgId makes it five.
     */
    @Override
    public void loginWithOrgId(String clientId, String clientSecret, String orgId, String uniqueId,
                               final Interactor.Callback<Void> callback) {
        // Logged before the SDK check, so this line appears even when the call then throws.
        Log.d(logTag, "loginWithOrgId() called ");

        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        JsonRequest req = new JsonRequest("LOGIN");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("type", "client");
        req.addDataItem("client_id", clientId);
        req.addDataItem("secret", clientSecret);
        req.addDataItem("unique_id", uniqueId);
        // org_id is only sent when one is given
        if (!StringUtils.isEmpty((CharSequence) orgId)) {
            req.addDataItem("org_id", orgId);
        }
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                Log.d(logTag, "loginWithOrgId(), response={}", resp);
                if(resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if(callback != null) {
                        callback.onCompleted(null);
                    }
                }else{
                    if(callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Answers synchronously from the SDK with no request sent; throws when the SDK is missing.
     */
    @Override
    public boolean isLoggedIn() {
        if (binderSdk == null) {
            throw new IllegalStateException("SDK cannot be null");
        }
        return binderSdk.isLoggedIn();
    }

    /**
     * Fetches the server's password rule and gives the callback only the nested rule object from
     * the reply data, not the whole data block. A SUCCESS reply whose data holds rule yields that
     * inner object; data without a rule key yields whatever dataWithKey returns for an absent key.
     */
    @Override
    public void getPasswordRule(final Interactor.Callback<JsonResponseData> callback) {
        JsonRequest req = new JsonRequest("GET_PASSWORD_RULE");
        req.setRequestId(UUID.randomUUID().toString());
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                Log.d(logTag, "getPasswordRule(), response={}", resp);
                if(resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = resp.getDatas();
                    // On SUCCESS with no data, onCompleted is called with null.
                    if(datas != null) {
                        // Only the rule entry is passed on; any other keys in the reply data are
                        // dropped.
                        JsonResponseData rule = datas.dataWithKey("rule");
                        if(callback != null) {
                            callback.onCompleted(rule);
                        }
                    } else if(callback != null) {
                        callback.onCompleted(null);
                    }
                }else{
                    if(callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });

    }

    /**
     * Sends the email under VERIFY_EMAIL; on success the callback gets null. Unlike the login
     * methods this one calls the callback without checking it, so callers pass a non-null
     * callback.
     */
    @Override
    public void verifyEmail(@NonNull String email, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("VERIFY_EMAIL");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("email", email);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener(){
            @Override
            public void onResponse(JsonResponse resp, String reqID) {
                Log.d(logTag, "verifyEmail(), response={}", resp);
                if(resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // The reply carries no data that is read; success alone is reported.
                    callback.onCompleted(null);
                }else{
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });

    }

    /**
     * Sends the email together with the entered code as verification_code under VERIFY_EMAIL_CODE;
     * as with verifyEmail, the callback is called unconditionally and must be non-null.
     */
    @Override
    public void verifyEmailCode(@NonNull String email, @NonNull String verificationCode, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("VERIFY_EMAIL_CODE");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("email", email);
        req.addDataItem("verification_code", verificationCode);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqID) {
                Log.d(logTag, "verifyEmailCode(), response={}", resp);
                if(resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    callback.onCompleted(null);
                }else{
                    callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });

    }

    /**
     * Registration overload that can carry a verification code; with a null or empty code it sends
     * exactly the same items as the six-argument register.
     */
    @Override
    public void register(String email, String verificationCode, String firstName, String lastName, String passcode,
                         String timeZoneID, final Interactor.Callback<Void> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        JsonRequest req = new JsonRequest("REGISTER");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("email", email);
        // The code is added only when non-empty, so the server never receives an empty
        // verification_code item.
        if (!StringUtils.isEmpty((CharSequence) verificationCode)) {
            req.addDataItem("verification_code", verificationCode);
        }
        req.addDataItem("first_name", firstName);
        req.addDataItem("last_name", lastName);
        req.addDataItem("passcode", passcode);
        req.addDataItem("timezone", timeZoneID);
        // the verification code is masked so it never reaches the log
        Log.d(logTag, "register(), email={},verifyCode={}, fn={}, ln={}, tz={}", email, "***", firstName, lastName,
                timeZoneID);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                Log.d(logTag, "loginWithEmail(), response={}", resp);
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

}
