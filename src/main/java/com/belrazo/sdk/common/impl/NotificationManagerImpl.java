/*
 * Bridges push notifications to the SDK: it starts a named remote service with the stored domains,
 * forwards device tokens to the binder SDK, and turns a notification Intent into a Meet or Chat by
 * reading an id extra and querying the user-binders interactor. Results reach the caller only
 * through the ApiCallback, and interactor error codes are mapped through ErrorCodeUtils before
 * being passed on. The three domain fields are state shared between the setters and
 * useBuiltInPushNotification, so setBaseDomain and setDomain should run first; until then the
 * fields are null and null is what the service receives.
 */
package com.belrazo.sdk.common.impl;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.notification.NotificationManager;
import com.belrazo.util.Log;

public class NotificationManagerImpl implements NotificationManager {
    private static final String LOG_TAG = NotificationManagerImpl.class.getSimpleName();
    /**
     * Set together with the wss domain by setDomain; the base domain is set on its own by
     * setBaseDomain.
     */
    private String httpsDomain;
    private String wssDomain;
    private String baseDomain;

    @Override
    public void useBuiltInPushNotification(String serviceClassName) {
        Log.i(LOG_TAG, "useBuiltInPushNotification() called with: intentServiceClassName = {}",
                serviceClassName);
        // Passes the domains as they are at this moment; later calls to the setters don't change
        // what this call handed over.
        ApplicationDelegate.startRemoteService(ApplicationDelegate.getContext(),
                serviceClassName, getBaseDomain(), getHttpsDomain(), getWssDomain());
    }

    @Override
    public void setNotificationDeviceToken(String deviceToken) {
        Log.i(LOG_TAG, "setNotificationDeviceToken() called");
        // TextUtils.isEmpty is true for both null and an empty string, so either one is logged and
        // dropped without reaching the SDK.
        if (TextUtils.isEmpty(deviceToken)) {
            Log.e(LOG_TAG, "setNotificationDeviceToken: user is not linked or "
                    + "empty token");
            return;
        }

        SdkFactory.getBinderSdk().updateDeviceToken(deviceToken);
    }

    @Override
    public void fetchMeetFromMeetNotification(Intent intent, @NonNull final ApiCallback<Meet> callback) {
        Log.d(LOG_TAG, "fetchMeetFromMeetNotification called.");

        // The meet is looked up by the "session_key" extra; if the Intent lacks it, the null key
        // is passed straight on to the query.
        String sessionKey = intent.getStringExtra("session_key");
        UserBinderUtils.queryMeetByMeetId(sessionKey, new ApiCallback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder data) {
                Log.d(LOG_TAG, "fetchMeetFromMeetNotification() fetch meet success.");

                MeetImpl meet = new MeetImpl(data);
                callback.onCompleted(meet);
            }

            @Override
            public void onError(final int errorCode, final String errorMsg) {
                Log.e(LOG_TAG, "fetchMeetFromMeetNotification : onError() with errorCode = {}, errorMessage = {}", errorCode, errorMsg);

                // The message is looked up from the converted SDK code, so conversion must come
                // first.
                int errCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);

                callback.onError(errCode, errMsg);
            }
        });
    }

    @Override
    public void fetchChatFromChatNotification(Intent intent, @NonNull final ApiCallback<Chat> callback) {
        Log.d(LOG_TAG, "fetchChatFromMeetNotification called.");

        String binderId = intent.getStringExtra("board_id");
        InteractorFactory.getInstance().makeUserBindersInteractor().queryBinder(binderId, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder data) {
                Log.d(LOG_TAG, "fetchChatFromMeetNotification fetch chat success.");

                // A successful query that returns no binder is reported as error 8 with a fixed
                // message, without going through ErrorCodeUtils.
                if(data != null) {
                    ChatImpl chat = new ChatImpl(data);
                    callback.onCompleted(chat);
                } else {
                    callback.onError(8, "Chat not found!");
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMsg) {
                Log.e(LOG_TAG, "fetchChatFromMeetNotification: onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);

                int errCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                callback.onError(errCode, errMsg);
            }
        });
    }

    public String getBaseDomain() {
        return baseDomain;
    }

    public String getHttpsDomain() {
        return httpsDomain;
    }

    public String getWssDomain() {
        return wssDomain;
    }

    public void setBaseDomain(String baseDomain) {
        this.baseDomain = baseDomain;
    }

    /**
     * Sets both at once, so the https and wss domains are only ever updated as a pair.
     */
    public void setDomain(String httpsDomain, String wssDomain) {
        this.httpsDomain = httpsDomain;
        this.wssDomain = wssDomain;
    }
}
