/*
 * Follows who enters and leaves a meet, and the meet's status events, through one long-lived
 * subscription on the SDK. init stores the binder and the callback and must come before subscribe,
 * which reads the binder's session key and binder id. subscribe registers a listener under a fresh
 * request id, then sends the request as a long request; each reply's rosters list becomes enter or
 * left calls and its event list becomes not-joined, ended or declined calls. The stored request id
 * ties subscribe to unsubscribe, which asks the server to stop, removes the listener and clears
 * the id; cleanup only unsubscribes.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class MeetStatusInteractorImpl implements MeetStatusInteractor {

    private static final String logTag = "MeetStatusInteractorImpl";
    private MxBinderSdk binderSdk;
    private UserBinder binder;
    private MeetStatusInteractor.OnMeetStatusCallback callback;
    /**
     * Id of the active subscription, or null when none; unsubscribe uses it both for the stop
     * request and to remove the listener.
     */
    private String requestId;

    public MeetStatusInteractorImpl(){
        this.binderSdk = SdkFactory.getBinderSdk();
    }


    @Override
    public void init(UserBinder binder, MeetStatusInteractor.OnMeetStatusCallback callback) {
        this.binder = binder;
        this.callback = callback;
    }

    @Override
    public void subscribe() {
        JsonRequest req = new JsonRequest("SUBSCRIBE_MEET_JOIN_STATUS");
        requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        req.addDataItem("meet_key", binder.getSessionKey());
        Log.i(logTag, "subscribe(), req={}",req);
        // The listener is registered under the id before the request is sent, so it is already in
        // place when the first reply for that id arrives.
        binderSdk.registerSubscribeListener(requestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String reqId) {

            }

            @Override
            public void onResponse(JsonResponse response, String reqId) {
                // Replies that are not SUCCESS are dropped without any callback.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> rosterDatas = datas.datasWithKey("rosters");
                        if (rosterDatas != null) {
                            for (JsonResponseData data : rosterDatas) {
                                String userId = data.stringValueWithKey("id");
                                String operation = data.stringValueWithKey("operation");
                                // A SessionRoster is built for each entry from the binder id and
                                // the user id; an operation other than ADD or DELETE builds one
                                // but reports nothing.
                                SessionRoster userRoster = new SessionRoster(binderSdk,binder.getBinderId(),userId);
                                if("ADD".equals(operation)) {
                                    if (null != callback) {
                                        callback.onUserRosterEnter(userRoster);
                                    }
                                }else if("DELETE".equals(operation)) {
                                    if (null != callback) {
                                        callback.onUserRosterLeft(userRoster);
                                    }
                                }
                            }
                        }
                        List<JsonResponseData> eventDatas = datas.datasWithKey("event");
                        if(eventDatas != null){
                            for(JsonResponseData eventData : eventDatas){
                               String name = eventData.stringValueWithKey("name");
                                // Event names other than these three are ignored.
                                if("MEET_STATUS_USER_NOT_JOINED".equals(name)){
                                    if (null != callback) {
                                        callback.onUserNotJoin();
                                    }
                                }else if("MEET_ENDED".equals(name)){
                                    if (null != callback) {
                                        callback.onMeetEnded();
                                    }
                                }else if("MEET_STATUS_USER_DID_DECLINED".equals(name)){
                                    if (null != callback) {
                                        callback.onUserDeclined();
                                    }
                                }
                            }
                        }

                    }
                }
            }
        });
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void unsubscribe() {
        // Does nothing when no subscription is active, so a second call, or a call before
        // subscribe, sends nothing.
        if (!StringUtils.isEmpty((CharSequence) requestId)) {
            JsonRequest req = new JsonRequest("UNSUBSCRIBE_MEET_JOIN_STATUS");
            req.setRequestId(requestId);
            req.addDataItem("meet_key", binder.getSessionKey());
            // The stop request reuses the subscription's id and passes no listener, so its reply
            // is not handled here.
            binderSdk.sendRequest(req, null);
            binderSdk.unregisterSubscribeListener(requestId);
            requestId = null;
        }
    }

    @Override
    public void cleanup() {
        unsubscribe();
    }

}
