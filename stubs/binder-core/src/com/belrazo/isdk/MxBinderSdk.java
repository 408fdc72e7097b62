package com.belrazo.isdk;

import com.belrazo.isdk.core.IcalParser;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.ILogger;

import java.util.ArrayList;

/**
 * Stand-in for the collaboration core's API (the native library mxisdkcore): the calls that the
 * model makes, answered by {@link com.belrazo.isdk.impl.MxBinderSdkImpl} from memory.
 */
public interface MxBinderSdk {

    enum ConnectionState { NONE, CONNECTING, CONNECTED, DISCONNECTED }

    enum ConnectionErrorReason { NONE, NETWORK, PROXY_PASSWD }

    enum ConnectionErrorType { ERROR_TYPE_NONE, ERROR_TYPE_NETWORK, ERROR_TYPE_PROXY }

    enum UserState { NONE, ONLINE, OFFLINE }

    enum LogLevel { NONE, ERROR, WARN, DEBUG }

    interface OnResponseListener {
        void onResponse(JsonResponse response, String requestId);
    }

    /** A subscription: the snapshot arrives in onExecute, later ADD/UPDATE/DELETE pushes in onResponse. */
    interface OnSubscribeListener extends OnResponseListener {
        void onExecute(JsonResponse response, String requestId);
    }

    interface OnConnectionStateListener {
        void onConnectionStateChanged(ConnectionState state, ConnectionErrorReason reason, ConnectionErrorType type);
    }

    interface OnUserStateListener {
        void onUserStateChanged(UserState state, int errorCode);
    }

    interface OnUserOrgStateListener {
        void onUserOrgStateChanged(String orgId, String orgName);
    }

    interface OnStorageUsageListener {
        void onResourceUploadExceedMonthlyLimitation(android.os.Bundle bundle);

        void onResourceUploadExceedSizeLimitation(int code, String fileName);
    }

    interface OnNotificationListener {
        void onNotification(android.os.Bundle bundle);
    }

    void init(BinderSdkConfig config);

    void cleanup();

    void setLogger(ILogger logger);

    void setLogLevel(LogLevel level);

    /** Answers at once that the request is under way; the result goes to the listener. */
    JsonResponse sendRequest(JsonRequest request, OnResponseListener listener);

    void sendBytesRequest(JsonRequest request, OnResponseListener listener);

    void sendLongRequest(JsonRequest request);

    void registerSubscribeListener(String subscribeId, OnSubscribeListener listener);

    void unregisterSubscribeListener(String subscribeId);

    String getUserId();

    boolean isLoggedIn();

    UserState getUserState();

    ConnectionState getConnectionState();

    void addConnectionStateListener(OnConnectionStateListener listener);

    void removeConnectionStateListener(OnConnectionStateListener listener);

    void addUserStateListener(OnUserStateListener listener);

    void setOnUserOrgStateListener(OnUserOrgStateListener listener);

    void setOnStorageUsageListener(OnStorageUsageListener listener);

    void setOnNotificationListener(OnNotificationListener listener);

    void setIcalParserImpl(IcalParser parser);

    void reconnectWithProxy(BinderSdkProxyConfig proxyConfig);

    String getPropertyStringValue(String objectId, String itemId, String key);

    int getPropertyIntValue(String objectId, String itemId, String key);

    long getPropertyLongValue(String objectId, String itemId, String key);

    boolean getPropertyBoolValue(String objectId, String itemId, String key);

    ArrayList<String> getPropertyStringArrayValue(String objectId, String itemId, String key);

    boolean isSendNotificationOff(String binderId);

    void setSendNotificationOff(String binderId, boolean off);

    String getResourceTempFolder();

    void uploadCrashReport(String path);

    void updateDeviceToken(String token);

    void statisticUserEnterForground();

    void setAppBackground();

    void saveCacheToDisk();
}
