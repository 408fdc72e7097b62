/*
 * Keeps a per-user cache of call-log entries keyed by id, and sends list, create, update and
 * delete requests for them through the SDK. init must run first: it supplies the user whose object
 * id every request carries, and the listener for pushed changes. subscribeCallLogs registers a
 * listener under a fresh random id. Its onExecute builds the full list and passes it to that
 * call's callback. Its onResponse applies ADD, UPDATE and DELETE entries to the cache and forwards
 * them in batches to the init listener. retrieveCallLogs does a one-shot fetch into the same
 * cache, while create, update and delete only send requests and never touch the cache. cleanup
 * drops the subscription, the cache and the listener.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class UserCallLogsInteractorImpl implements UserCallLogsInteractor {
    private static final String logTag = UserCallLogsInteractorImpl.class.getSimpleName();
    private final MxBinderSdk binderSdk;
    /**
     * Call logs by id, filled by the subscription and retrieval handlers, which lock on this map
     * while editing it. An id keeps the same UserCallLog object, so a log from the initial list is
     * the very instance later reported as updated or deleted.
     */
    private final Map<String, UserCallLog> callLogCache = new HashMap<>();
    /**
     * Set by init; while null, subscribeCallLogs and both updateCallLog overloads return without
     * sending anything.
     */
    private UserObject user;
    /**
     * Receives pushed create, update and delete batches; cleanup sets it to null, so later pushes
     * are parsed but reported to no one.
     */
    private OnUserCallLogCallback callback;
    /**
     * Key of the registered subscribe listener and request id of the subscription request; null or
     * empty when none is active.
     */
    private String subscriptionId;

    public UserCallLogsInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(UserObject user, OnUserCallLogCallback callback) {
        this.user = user;
        this.callback = callback;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void subscribeCallLogs(Callback<List<UserCallLog>> callback) {
        // Without a user there is no object id to subscribe to, so no listener is registered and
        // the callback is never called.
        if (!isUserValid()) {
            return;
        }

        // Drops any earlier listener first, so repeated calls leave a single active subscription
        // instead of orphaned ones.
        unregisterSubscription();

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        // The same random id is used as the listener key here and as the request id below, which
        // is how SDK replies are matched to this listener.
        subscriptionId = UUID.randomUUID().toString();

        binderSdk.registerSubscribeListener(subscriptionId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse response, String subscribeId) {
                if (response == null) {
                    Log.w(logTag, "handleCallLogsUpdate(), no response content!");
                    return;
                }

                // Pushes are ignored while no user is set.
                if (!isUserValid()) {
                    return;
                }

                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> array = datas.datasWithKey("call_logs");
                        // Lists are created lazily, so an operation kind that does not occur in a
                        // batch stays null and its listener method is skipped.
                        List<UserCallLog> created = null;
                        List<UserCallLog> updated = null;
                        List<UserCallLog> deleted = null;

                        if (array != null) {
                            // The whole batch is applied under one lock, so the cache and the
                            // three lists come from a single consistent pass.
                            synchronized (callLogCache) {
                            for (JsonResponseData callLogObj : array) {
                                String id = callLogObj.stringValueWithKey("id");
                                String operation = callLogObj.stringValueWithKey("operation");
                                if ("ADD".equals(operation)) {
                                    // ADD reuses an entry already cached for the id, for example
                                    // one loaded by onExecute. That object is reported as created
                                    // rather than a duplicate, and the cache keeps one entry per
                                    // id.
                                    UserCallLog callLog = callLogCache.get(id);
                                    if (callLog == null) {
                                        callLog = new UserCallLog();
                                        callLog.setId(id);
                                        callLog.setObjectId(user.getObjectId());
                                        callLogCache.put(id, callLog);
                                    }

                                    if (created == null) {
                                        created = new ArrayList<>();
                                    }

                                    created.add(callLog);

                                } else if ("UPDATE".equals(operation)) {
                                    UserCallLog callLog = callLogCache.get(id);
                                    // An UPDATE for an id not in the cache is skipped and reported
                                    // nowhere.
                                    if (callLog == null) {
                                        continue;
                                    }

                                    if (updated == null) {
                                        updated = new ArrayList<>();
                                    }

                                    updated.add(callLog);

                                } else if ("DELETE".equals(operation)) {
                                    // DELETE removes the entry and reports the removed object;
                                    // unknown ids are skipped. Any operation other than ADD,
                                    // UPDATE and DELETE falls through all branches and is ignored.
                                    UserCallLog callLog = callLogCache.remove(id);
                                    if (callLog == null) {
                                        continue;
                                    }

                                    if (deleted == null) {
                                        deleted = new ArrayList<>();
                                    }

                                    deleted.add(callLog);
                                }
                            }
                            }
                        }

                        // Qualified access is needed because the method parameter named callback
                        // shadows the field here; batches go out in the order created, updated,
                        // deleted.
                        if (UserCallLogsInteractorImpl.this.callback != null) {
                            if (created != null && !created.isEmpty()) {
                                UserCallLogsInteractorImpl.this.callback.onUserCallLogsCreated(created);
                            }

                            if (updated != null && !updated.isEmpty()) {
                                UserCallLogsInteractorImpl.this.callback.onUserCallLogsUpdated(updated);
                            }

                            if (deleted != null && !deleted.isEmpty()) {
                                UserCallLogsInteractorImpl.this.callback.onUserCallLogsDeleted(deleted);
                            }
                        }
                    }

                }
            }

            @Override
            public void onExecute(JsonResponse response, String subscribeId) {
                if (response == null) {
                    Log.w(logTag, "handleCallLogsResponse: no response content!");
                    return;
                }

                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    // Stays null when the response has no data or no call_logs array, so
                    // onCompleted can receive null; an empty array yields an empty list instead.
                    List<UserCallLog> logList = null;
                    if (datas != null) {
                        List<JsonResponseData> array = datas.datasWithKey("call_logs");
                        if (array != null) {
                            logList = new ArrayList<>();
                            synchronized (callLogCache) {
                                // Build a local cache
                                for (JsonResponseData obj : array) {
                                    String id = obj.stringValueWithKey("id");

                                    UserCallLog callLog = callLogCache.get(id);
                                    if (callLog == null) {
                                        callLog = new UserCallLog();
                                        callLog.setId(id);
                                        // New entries take their object id from the current
                                        // profile user, while entries created by ADD pushes use
                                        // the user given to init.
                                        callLog.setObjectId(
                                                MyProfileInteractorImpl.getInstance().getCurrentUser().getObjectId());
                                        callLogCache.put(id, callLog);
                                    }

                                    logList.add(callLog);
                                }
                            }
                        }
                    }

                    // Here callback is the subscribeCallLogs argument, not the init listener, so
                    // the initial list goes only to the caller.
                    if (callback != null) {
                        callback.onCompleted(logList);
                    }

                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });

        // The request id must equal the listener key so the SDK routes both the initial reply and
        // later pushes to the listener above.
        request.setRequestId(subscriptionId);
        request.setObjectId(user.getObjectId());
        request.setSubscribe(true);
        request.addDataItem("property", "call_logs");
        Log.i(logTag, "subscribeCallLogs: req={}", request);
        // The listener is registered before this send, so a reply that arrives at once already has
        // a handler.
        binderSdk.sendLongRequest(request);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void retrieveCallLogs(Callback<List<UserCallLog>> callback) {
        // One-shot retrieval with no subscription, so later server changes are not seen. Its
        // parsing matches onExecute and fills the same shared cache, and it reports only to the
        // callback passed here.
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(user.getObjectId());
        request.addDataItem("property", "call_logs");
        Log.i(logTag, "subscribeCallLogs: req={}", request);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response == null) {
                    Log.w(logTag, "handleCallLogsResponse: no response content!");
                    return;
                }

                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    List<UserCallLog> logList = null;
                    if (datas != null) {
                        List<JsonResponseData> array = datas.datasWithKey("call_logs");
                        if (array != null) {
                            logList = new ArrayList<>();
                            synchronized (callLogCache) {
                                // Build a local cache
                                for (JsonResponseData obj : array) {
                                    String id = obj.stringValueWithKey("id");

                                    UserCallLog callLog = callLogCache.get(id);
                                    if (callLog == null) {
                                        callLog = new UserCallLog();
                                        callLog.setId(id);
                                        callLog.setObjectId(
                                                MyProfileInteractorImpl.getInstance().getCurrentUser().getObjectId());
                                        callLogCache.put(id, callLog);
                                    }

                                    logList.add(callLog);
                                }
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(logList);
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
     * {@inheritDoc}
     */
    @Override
    public void createCallLog(CallLogParam param, Callback<UserCallLog> callback) {
        // A null param returns without calling the callback.
        if (param == null) {
            Log.w(logTag, "createCallLog: <param> cannot be null!");
            return;
        }

        JsonRequest request = new JsonRequest("USER_CREATE_CALL_LOG");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(user.getObjectId());
        // Type, status and both client types are always sent; the optional strings below are added
        // only when non-null and non-empty.
        request.addDataItem("call_type", param.callType);
        request.addDataItem("call_status", param.callStatus);
        request.addDataItem("call_client_type", param.clientType);
        if (!StringUtils.isEmpty(param.meetBinderId)) {
            request.addDataItem("board_id", param.meetBinderId);
        }

        if (!StringUtils.isEmpty(param.meetId)) {
            request.addDataItem("session_key", param.meetId);
        }

        if (!StringUtils.isEmpty(param.peerUserId)) {
            request.addDataItem("peer_user_id", param.peerUserId);
        }

        request.addDataItem("peer_client_type", param.peerClientType);

        if (!StringUtils.isEmpty(param.peerSipAddress)) {
            request.addDataItem("peer_sip_address", param.peerSipAddress);
        }

        Log.i(logTag, "createCallLog: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response == null) {
                    Log.w(logTag, "onResponse: no response content!");
                    return;
                }

                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    UserCallLog callLog = null;
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        // The returned UserCallLog is built from the id in the reply and is not
                        // put into callLogCache. With no response data, onCompleted receives null.
                        String id = datas.stringValueWithKey("call_log_id");
                        callLog = new UserCallLog();
                        callLog.setObjectId(user.getObjectId());
                        callLog.setId(id);
                    }
                    if (callback != null) {
                        callback.onCompleted(callLog);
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
     * {@inheritDoc}
     */
    @Override
    public void updateCallLog(UserCallLog callLog, int callStatus, Callback<Void> callback) {
        // A null log or a missing user returns without calling the callback.
        if (callLog == null) {
            Log.w(logTag, "updateCallLog: <log> cannot be null!");
            return;
        }

        if (!isUserValid()) {
            return;
        }

        JsonRequest request = new JsonRequest("USER_UPDATE_CALL_LOG");
        request.setRequestId(UUID.randomUUID().toString());
        // The log is addressed by item id, unlike delete, which sends it as call_log_id data.
        request.setItemId(callLog.getId());
        request.setObjectId(user.getObjectId());
        request.addDataItem("call_status", callStatus);
        // Both overloads send this same fixed client type value.
        request.addDataItem("call_client_type", 0xA);
        Log.i(logTag, "updateCallLog: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(logTag, "updateCallLog: response={}", response);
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
     * {@inheritDoc}
     */
    @Override
    public void updateCallLog(UserCallLog callLog, int callStatus, String sessionKey, String meetBinderId, Callback<Void> callback) {
        // Same request as the shorter overload, plus board_id and session_key when those strings
        // are non-empty.
        if (callLog == null) {
            Log.w(logTag, "updateCallLog: <log> cannot be null!");
            return;
        }

        if (!isUserValid()) {
            return;
        }

        JsonRequest request = new JsonRequest("USER_UPDATE_CALL_LOG");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(callLog.getId());
        request.setObjectId(user.getObjectId());
        request.addDataItem("call_status", callStatus);
        if (!StringUtils.isEmpty(meetBinderId)) {
            request.addDataItem("board_id", meetBinderId);
        }
        if (!StringUtils.isEmpty(sessionKey)) {
            request.addDataItem("session_key", sessionKey);
        }
        request.addDataItem("call_client_type", 0xA);
        Log.i(logTag, "updateCallLog: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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
     * {@inheritDoc}
     */
    @Override
    public void deleteCallLog(UserCallLog callLog, Callback<Void> callback) {
        // A null log returns without calling the callback.
        if (callLog == null) {
            Log.w(logTag, "deleteCallLog: <log> cannot be null!");
            return;
        }

        JsonRequest request = new JsonRequest("USER_DELETE_CALL_LOG");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(user.getObjectId());
        // The cache is not changed here; an entry leaves callLogCache only when a DELETE push
        // reaches the subscription listener.
        request.addDataItem("call_log_id", callLog.getId());
        Log.i(logTag, "deleteCallLog: req={}", request);

        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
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

    @Override
    public void clearLogs() {
        // Sends one delete request per cached entry with no callback, so results are not reported.
        // The map is locked while iterating so handlers cannot edit it mid-loop, and entries stay
        // cached until DELETE pushes remove them.
        synchronized (callLogCache) {
            Set<Map.Entry<String, UserCallLog>> entries = callLogCache.entrySet();
            if (entries != null) {
                for (Map.Entry<String, UserCallLog> entry : entries) {
                    UserCallLog log = entry.getValue();
                    deleteCallLog(log, null);
                }
            }
        }
    }

    @Override
    public void cleanup() {
        // The user is kept, so a later subscribeCallLogs still works, but pushed batches reach no
        // listener until init is called again.
        unregisterSubscription();

        callLogCache.clear();

        this.callback = null;
    }

    private boolean isUserValid() {
        if (user == null) {
            Log.w(logTag, "checkUserValid: current user object is null!");
            return false;
        }
        return true;
    }

    private void unregisterSubscription() {
        // Clearing the id makes a second call a no-op and lets subscribeCallLogs know no listener
        // is left to remove.
        if (!StringUtils.isEmpty(subscriptionId)) {
            binderSdk.unregisterSubscribeListener(subscriptionId);
            subscriptionId = null;
        }
    }
}
