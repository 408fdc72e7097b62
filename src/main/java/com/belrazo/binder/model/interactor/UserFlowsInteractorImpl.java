/*
 * Keeps a live subscription to the current user's flow list and relays flow changes, and also
 * sends one-shot requests to access or dismiss a flow. subscribe first drops any earlier
 * subscription. It then registers a listener under a fresh random id and sends a long request
 * carrying that same id, so the listener is in place before the request goes out. The listener's
 * onExecute delivers the initial list to the caller's callback. Its onResponse turns pushed ADD,
 * UPDATE and DELETE entries into calls on the callback set by init. Flows are cached by flow id in
 * the flows map, so lists and notices reuse one instance per flow while it stays cached.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserFlow;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class UserFlowsInteractorImpl implements UserFlowsInteractor {

    private static final String logTag = UserFlowsInteractorImpl.class.getSimpleName();

    /**
     * Set by init and may stay null. Pushed changes still update the cache then, but no one is
     * told.
     */
    private OnUserFlowCallback onFlowCallback;

    private final MxBinderSdk binderSdk;
    /**
     * Id of the active subscription, also sent as the request id. It is null when no subscription
     * is active.
     */
    private String subscribeId;
    /**
     * Cache of flows by flow id. Neither unsubscribe nor cleanup clears it, so it outlives
     * resubscriptions.
     */
    private Map<String, UserFlow> flows;

    public UserFlowsInteractorImpl() {
        flows = new HashMap<String, UserFlow>();
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void init(OnUserFlowCallback d) {
        onFlowCallback = d;
    }

    /**
     * Subscribes to all flows without the is_todo filter.
     */
    @Override
    public void subscribe(final Interactor.Callback<List<UserFlow>> callback) {
        subscribe(false, callback);
    }

    @Override
    public void subscribe(boolean filterTodo, final Interactor.Callback<List<UserFlow>> callback) {
        Log.i(logTag, "subscribe");
        // Unregisters the previous listener first, so at most one subscription listener stays
        // registered by this object.
        unsubscribe();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        subscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            // Initial list of flows for this subscription
            @Override
            public void onExecute(JsonResponse resp, String subscribeId) {
                if (resp == null) {
                    Log.w(logTag, "no response");
                    return;
                }
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // This local list shadows the flows cache field, which is why the cache is
                    // reached through UserFlowsInteractorImpl.this.
                    List<UserFlow> flows = new ArrayList<UserFlow>();

                    JsonResponseData datas = resp.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> flowDatas =
                                datas.datasWithKey("user_flows");
                        if (flowDatas != null && !flowDatas.isEmpty()) {
                            for (JsonResponseData d : flowDatas) {
                                String flowId = d.stringValueWithKey("id");
                                UserFlow flow = UserFlowsInteractorImpl.this.flows.get(flowId);
                                if (flow == null) {
                                    flow = new UserFlow();
                                    // A flow's object id is the current user's id, the same object
                                    // id the subscription request is sent with.
                                    flow.setObjectId(binderSdk.getUserId());
                                    flow.setId(flowId);

                                    UserFlowsInteractorImpl.this.flows.put(flowId, flow);
                                }
                                flows.add(flow);
                            }
                        }
                    }
                    // The callback gets an empty list when the reply carries no user_flows
                    // entries. A failed reply goes to onError instead, and a null reply reaches
                    // neither.
                    if (callback != null) {
                        callback.onCompleted(flows);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
            // Changes pushed for the subscription
            @Override
            public void onResponse(JsonResponse resp, String subscribeId) {
                if (resp == null) {
                    Log.w(logTag, "no response");
                    return;
                }
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<UserFlow> createdFlows = null;
                    List<UserFlow> updatedFlows = null;
                    List<UserFlow> deletedFlows = null;

                    JsonResponseData datas = resp.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> flowDatas =
                                datas.datasWithKey("user_flows");
                        if (flowDatas != null && !flowDatas.isEmpty()) {
                            for (JsonResponseData d : flowDatas) {
                                String flowId = d.stringValueWithKey("id");
                                String opt = d.stringValueWithKey("operation");

                                UserFlow flow;
                                // ADD keeps a flow that is already cached rather than replacing
                                // it, so a repeated ADD reports the same instance as created
                                // again.
                                if ("ADD".equals(opt)) {
                                    flow = UserFlowsInteractorImpl.this.flows.get(flowId);
                                    if (flow == null) {
                                        flow = new UserFlow();
                                        flow.setObjectId(binderSdk.getUserId());
                                        flow.setId(flowId);

                                        UserFlowsInteractorImpl.this.flows.put(flowId, flow);
                                    }
                                    if (createdFlows == null) {
                                        createdFlows = new ArrayList<UserFlow>();
                                    }
                                    createdFlows.add(flow);
                                } else if ("UPDATE".equals(opt)) {
                                    // UPDATE only reports flows already in the cache. An update
                                    // for an unknown id is dropped.
                                    flow = UserFlowsInteractorImpl.this.flows.get(flowId);
                                    if (flow != null) {
                                        if (updatedFlows == null) {
                                            updatedFlows = new ArrayList<UserFlow>();
                                        }
                                        updatedFlows.add(flow);
                                    }
                                } else if ("DELETE".equals(opt)) {
                                    // DELETE removes the flow from the cache and reports the
                                    // removed instance. Deleting an unknown id reports nothing,
                                    // and a later ADD of that id builds a new instance.
                                    flow = UserFlowsInteractorImpl.this.flows.remove(flowId);
                                    if (flow != null) {
                                        if (deletedFlows == null) {
                                            deletedFlows = new ArrayList<UserFlow>();
                                        }
                                        deletedFlows.add(flow);
                                    }
                                }
                            }
                        }
                    }

                    // Listener methods fire in the order created, updated, deleted, each only with
                    // a non-empty list. With no listener set, the cache changes are still kept.
                    if (onFlowCallback != null) {
                        if (createdFlows != null && !createdFlows.isEmpty()) {
                            onFlowCallback.onUserFlowsCreated(createdFlows);
                        }
                        if (updatedFlows != null && !updatedFlows.isEmpty()) {
                            onFlowCallback.onUserFlowsUpdated(updatedFlows);
                        }
                        if (deletedFlows != null && !deletedFlows.isEmpty()) {
                            onFlowCallback.onUserFlowsDeleted(deletedFlows);
                        }
                    }
                }
            }
        });

        // The request reuses the id the listener was registered under, and it targets the
        // user_flows property of the current user. The is_todo filter is added only when
        // filterTodo is true.
        req.setRequestId(subscribeId);
        req.setObjectId(binderSdk.getUserId());
        req.setSubscribe(true);
        req.addDataItem("property", "user_flows");
        if (filterTodo) {
            req.addFilter("is_todo");
        }

        Log.i(logTag, "subscribe(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    /**
     * Sends an ACCESS_USER_FLOW request with the flow's id as the item id, under the current user.
     * A null flow fails at once with code 404 and no request is sent. On success the callback
     * completes with null, since there is no result value.
     */
    @Override
    public void access(UserFlow flow, final Interactor.Callback<Void> callback) {
        Log.i(logTag, "access: flow={}", flow);
        if (flow == null) {
            Log.w(logTag, "access: <flow> must not be null!");
            if (callback != null) {
                callback.onError(404, "No flow object");
            }
            return;
        }

        JsonRequest req = new JsonRequest("ACCESS_USER_FLOW");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(flow.getId());
        req.setObjectId(binderSdk.getUserId());

        Log.i(logTag, "access: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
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

    /**
     * Works like access, but it sends DISMISS_USER_FLOW and puts the flow id in a "flow_id" data
     * item rather than the item id.
     */
    @Override
    public void dismiss(UserFlow flow, final Interactor.Callback<Void> callback) {
        Log.i(logTag, "dismiss: flow={}", flow);
        if (flow == null) {
            Log.w(logTag, "dismiss: <flow> must not be null!");
            if (callback != null) {
                callback.onError(404, "No flow object");
            }
            return;
        }

        JsonRequest req = new JsonRequest("DISMISS_USER_FLOW");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("flow_id", flow.getId());

        Log.i(logTag, "dismiss: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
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

    /**
     * Only ends the subscription; the flow cache and the callback set by init are kept.
     */
    @Override
    public void cleanup() {
        unsubscribe();
    }

    /**
     * Does nothing when no subscription is active. Clearing subscribeId makes a second call a
     * no-op and lets subscribe start fresh.
     */
    private void unsubscribe() {
        if (!StringUtils.isEmpty(subscribeId)) {
            binderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }
}
