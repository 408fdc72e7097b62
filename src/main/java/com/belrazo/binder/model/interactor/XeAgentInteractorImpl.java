/*
 * Tracks the user's agents through a server subscription and sends per-agent commands: set a
 * passcode, list the root folder or a folder entry, and import an entry into a binder. init must
 * run first, because the subscribe listener and request both read user.getObjectId(). onExecute
 * rebuilds agentMap from a full list and answers the caller, while onResponse applies ADD, UPDATE
 * and DELETE items and reports them through the OnXeAgentCallback given to init. Each command is a
 * one-shot sendRequest with a random id, and its reply is mapped to the caller's success or
 * failure method. cleanup unregisters the subscription.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;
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

/**
 * A default implementation for {@link XeAgentInteractor}
 */
public class XeAgentInteractorImpl implements XeAgentInteractor {
    private static final String TAG = XeAgentInteractorImpl.class.getSimpleName();
    private MxBinderSdk binderSdk;
    /**
     * Set by init; its object id tags every cached agent and is the target of the subscribe
     * request.
     */
    private UserObject user;
    private OnXeAgentCallback callback;
    /**
     * Returned as is by getAgentDownloadLink; being public, static and non-final, any code can
     * reassign it.
     */
    public static String AGENT_DOWNLOAD_URL = "";
    /**
     * Cached agents by id, rebuilt by list replies and changed by subscription items.
     */
    private Map<String, XeAgent> agentMap = new HashMap<>();
    /**
     * Id naming both the subscribe listener and its request; null when not subscribed.
     */
    private String subscribeId;

    public XeAgentInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void init(UserObject user, OnXeAgentCallback callback) {
        this.user = user;
        this.callback = callback;
    }

    @Override
    public String getAgentDownloadLink() {
        return AGENT_DOWNLOAD_URL;
    }

    /**
     * Drops any earlier subscription, then registers a listener under a fresh id and sends a
     * subscribing RETRIEVE_LIST for the user's agents. agentMap is not cleared here; the full
     * list reply replaces its contents.
     */
    @Override
    public void subscribeAgents(final Interactor.Callback<List<XeAgent>> callback) {
        unsubscribeAgents();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        subscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {

            @Override
            public void onResponse(JsonResponse response, String subscribeId) {
                if (response == null) {
                    Log.w(TAG, "no response content!");
                    return;
                }
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<XeAgent> createdAgents = null;
                    List<XeAgent> updatedAgents = null;
                    List<XeAgent> deletedAgents = null;
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        List<JsonResponseData> agents = data.datasWithKey("agents");
                        if (agents != null) {
                            for (JsonResponseData para : agents) {
                                String id = para.stringValueWithKey("id");
                                String operation = para.stringValueWithKey("operation");

                                if ("ADD".equals(operation)) {
                                    XeAgent agent = agentMap.get(id);
                                    if (agent == null) {
                                        agent = new XeAgent();
                                        agent.setId(id);
                                        agent.setObjectId(user.getObjectId());
                                        agentMap.put(id, agent);
                                    }
                                    if (createdAgents == null) {
                                        createdAgents = new ArrayList<>();
                                    }
                                    createdAgents.add(agent);
                                } else if ("UPDATE".equals(operation)) {
                                    XeAgent agent = agentMap.get(id);
                                    if (agent != null) {
                                        if (updatedAgents == null) {
                                            updatedAgents = new ArrayList<>();
                                        }
                                        updatedAgents.add(agent);
                                    }
                                } else if ("DELETE".equals(operation)) {
                                    XeAgent agent = agentMap.remove(id);
                                    if (agent != null) {
                                        if (deletedAgents == null) {
                                            deletedAgents = new ArrayList<>();
                                        }
                                        deletedAgents.add(agent);
                                    }
                                }
                            }
                        }

                        // The qualified field is needed because inside this listener the name
                        // callback refers to the captured subscribeAgents parameter, which shadows
                        // the field.
                        OnXeAgentCallback agentCallback = XeAgentInteractorImpl.this.callback;
                        if (agentCallback != null) {
                            if (createdAgents != null && !createdAgents.isEmpty()) {
                                agentCallback.onAgentsCreated(createdAgents);
                            }
                            if (updatedAgents != null && !updatedAgents.isEmpty()) {
                                agentCallback.onAgentsUpdated(updatedAgents);
                            }
                            if (deletedAgents != null && !deletedAgents.isEmpty()) {
                                agentCallback.onAgentsDeleted(deletedAgents);
                            }
                        }
                    }
                }
            }

            // Full list. The cache is rebuilt from the listed agents only. The caller
            // receives a new list copied from the whole cache, so later map changes don't alter
            // it.
            @Override
            public void onExecute(JsonResponse response, String subscribeId) {
                if (response == null) {
                    Log.w(TAG, "no response content!");
                    return;
                }
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // Because the map is cleared before parsing, a success reply with no data
                    // gives the caller an empty list.
                    agentMap.clear();
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        List<JsonResponseData> agents = data.datasWithKey("agents");
                        if (agents != null) {
                            for (JsonResponseData para : agents) {
                                String id = para.stringValueWithKey("id");
                                XeAgent agent = new XeAgent();
                                agent.setId(id);
                                agent.setObjectId(user.getObjectId());
                                agentMap.put(id, agent);
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(new ArrayList<>(agentMap.values()));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });

        // The request is built after the listener is registered and reuses its id, so replies are
        // routed to that listener.
        req.setRequestId(subscribeId);
        req.setObjectId(user.getObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "agents");
        Log.i(TAG, "subscribeAgents(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void setPasscode(XeAgent agent, String passcode) {
        if (StringUtils.isEmpty((CharSequence) passcode)) {
            Log.w(TAG, "<passcode> cannot be empty!");
            return;
        }

        if (agent == null) {
            Log.w(TAG, "<agent> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("AGENT_REQUEST_SET_PASSCODE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(agent.getId());
        req.setObjectId(agent.getObjectId());
        req.addDataItem("passcode", passcode);
        Log.i(TAG, "setPasscode(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                Log.i(TAG, "setPasscode(), response={}", response);
            }
        });
    }

    @Override
    public void clearPasscode(XeAgent agent) {

    }

    @Override
    public void listAgentRootFolder(final XeAgent agent, final OnListAgentRootFolderCallback callback) {
        if (agent == null) {
            Log.w(TAG, "<agent> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("AGENT_REQUEST_LIST_FOLDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(agent.getId());
        req.setObjectId(agent.getObjectId());
        Log.i(TAG, "listAgentRootFolder(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onListAgentRootFolderRequestSuccess(agent);
                    }
                } else {
                    if (callback != null) {
                        callback.onListAgentRootFolderRequestFailed(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void refreshAgentRootFolder(XeAgent agent) {
        // TODO Unimplemented
    }

    @Override
    public void listFolder(final Entry entry, final OnListFolderCallback callback) {
        if (entry == null) {
            Log.w(TAG, "<entry> cannot be null!");
            return;
        }
        JsonRequest req = new JsonRequest("AGENT_REQUEST_LIST_FOLDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(entry.getId());
        req.setObjectId(entry.getObjectId());
        Log.i(TAG, "listFolder(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onListFolderRequestSuccess(entry);
                    }
                } else {
                    if (callback != null) {
                        callback.onListFolderRequestFailed(response.getErrorCode(),
                                response.getErrorDescription());
                    }

                }
            }
        });
    }

    @Override
    public void refreshFolder(XeAgent agent, Entry folderEntry) {
        // TODO Unimplemented
    }

    @Override
    public void importEntryTo(final XeAgent agent, final Entry entry, final String destBinderId,
            final Interactor.Callback<Void> callback) {
        if (agent == null || entry == null) {
            Log.w(TAG, "<agent> or <entry> cannot be null!");
            return;
        }

        if (StringUtils.isEmpty((CharSequence) destBinderId)) {
            Log.w(TAG, "<destBinderId> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("AGENT_REQUEST_UPLOAD_RESOURCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(agent.getId());
        req.setObjectId(agent.getObjectId());
        req.addDataItem("board_id", destBinderId);
        req.addDataItem("entry_id", entry.getId());
        Log.i(TAG, "importEntryTo(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        // Callback<Void> carries no value, so success is signalled with null.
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
    public void cleanup() {
        // Only the subscription is released; agentMap keeps its contents until the next full list
        // reply.
        unsubscribeAgents();
    }

    /**
     * Does nothing when no subscription is active; nulling the id makes a second call a no-op.
     */
    private void unsubscribeAgents() {
        if (!StringUtils.isEmpty((CharSequence) subscribeId)) {
            binderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }

}
