/*
 * Keeps one process-wide subscription to the signed-in user's audit log. Each pushed entry is
 * turned into an AuditLogEvent for the callback set by init. subscribe registers a listener and
 * sends SUBSCRIBE_USER_AUDIT_LOG as a long request under a fresh id, but only while no id is held,
 * so repeated calls do nothing. cleanup sends UNSUBSCRIBE_USER_AUDIT_LOG with that same id,
 * unregisters the listener and clears the id, after which subscribe can start again.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class AuditLogInteractorImpl implements AuditLogInteractor {

    private static final String logTag = "AuditLogInteractorImpl";

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile AuditLogInteractorImpl instance;

    private MxBinderSdk binderSdk = SdkFactory.getBinderSdk();

    /**
     * May be null; in that case events are still parsed but then dropped.
     */
    private AuditLogInteractor.OnAuditLogCallback callback;

    private String subscribeId;

    public static AuditLogInteractorImpl getInstance() {
        // The unlocked check skips the lock once the instance exists. The second check inside the
        // lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (MyProfileInteractorImpl.class) {
                if (instance == null) {
                    instance = new AuditLogInteractorImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(AuditLogInteractor.OnAuditLogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void subscribe() {
        // Guards against a second subscription, since the id is kept until cleanup.
        if (StringUtils.isEmpty(subscribeId)) {
            subscribeId = UUID.randomUUID().toString();
            JsonRequest subscribeRequest = new JsonRequest("SUBSCRIBE_USER_AUDIT_LOG");
            subscribeRequest.setRequestId(subscribeId);
            subscribeRequest.setObjectId(binderSdk.getUserId());
            binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
                @Override
                public void onExecute(final JsonResponse response, String sessionKey) {

                }

                @Override
                public void onResponse(final JsonResponse response, String sessionKey) {
                    // Non-SUCCESS pushes, and pushes without an audit_log item, produce no event.
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        JsonResponseData datas = response.getDatas();
                        if (datas != null) {
                            JsonResponseData itemData = datas.dataWithKey("audit_log");
                            if (itemData != null) {
                                Map<String,String> extra_info_hash = new HashMap<>();
                                int action_id = itemData.intValueWithKey("action_id");
                                String binder_id = itemData.stringValueWithKey("board_id");
                                // The entry's feed_id field becomes the event's feedId.
                                long audit_log_id = itemData.longValueWithKey("feed_id");
                                JsonResponseData extra_info = itemData.dataWithKey("extra_info");
                                if(extra_info != null){
                                    List<String> keys = extra_info.getKeys();
                                    if(keys != null){
                                        for (String key : keys) {
                                            String value = extra_info.stringValueWithKey(key);
                                            // Keys with empty values are dropped. extraInfo
                                            // therefore holds only non-empty strings, and it is an
                                            // empty map, not null, when extra_info is absent.
                                            if(!StringUtils.isEmpty(value)){
                                                extra_info_hash.put(key,value);
                                            }
                                        }
                                    }
                                }
                                AuditLogEvent event = new AuditLogEvent();
                                event.actionId = action_id;
                                event.binderId = binder_id;
                                event.feedId = audit_log_id;
                                event.extraInfo = extra_info_hash;

                                if (callback != null) {
                                    callback.onLogEvent(event);
                                }
                            }
                        }
                    }
                }
            });
            Log.i(logTag, "subscribe: req={}", subscribeRequest);
            binderSdk.sendLongRequest(subscribeRequest);
        }
    }

    @Override
    public void cleanup() {
        if (!StringUtils.isEmpty(subscribeId)) {
            Log.i(logTag, "cleanup");
            JsonRequest unsubscribeRequest = new JsonRequest("UNSUBSCRIBE_USER_AUDIT_LOG");
            // Reuses the subscription id as the request id so the unsubscribe names the same
            // subscription. The request is sent with no response listener.
            unsubscribeRequest.setRequestId(subscribeId);
            unsubscribeRequest.setObjectId(binderSdk.getUserId());
            binderSdk.sendRequest(unsubscribeRequest, null);
            // The local listener is removed right after sending, without waiting for any reply.
            binderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }
}
