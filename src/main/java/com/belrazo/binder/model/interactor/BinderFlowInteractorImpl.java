/*
 * Connects one flow of a binder to MxBinderSdk. Each operation builds a JsonRequest with a fresh
 * UUID, sends it, and maps the reply's code type to onCompleted or onError on the caller's
 * callback. init must run first, because most methods read the flow and binder object it stores.
 * Six subscriptions each keep a UUID that serves as both the long-request id and the listener key;
 * each subscribe first drops its previous one, and cleanup drops them all. onExecute hands the
 * first list to the caller, while onResponse applies add, update and delete batches to per-kind id
 * maps and reports them to the callbacks given to init.
 */
package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.TeamMember;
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
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds per-flow state, so one instance serves one flow at a time. Calling init again replaces the
 * flow and the callbacks but leaves the id maps as the earlier flow filled them.
 */
public class BinderFlowInteractorImpl implements BinderFlowInteractor {
    private static final String TAG = BinderFlowInteractorImpl.class.getSimpleName();

    /**
     * Obtained once in the constructor; every request and every listener registration in this
     * class goes through this one SDK instance.
     */
    private final MxBinderSdk binderSdk;

    /**
     * Set by init and read by most methods. Its id is the item id and its object id the object id
     * of most requests, so those methods dereference null if init has not run.
     */
    private BinderFlow flow;
    /**
     * Built in init with only the flow's binder id as object id. Used as the target of the file
     * import step and as the object id of upload requests and the references they return.
     */
    private BinderObject binderObject;

    /**
     * Each subscribe id is null while its subscription is inactive. The matching unsubscribe
     * method checks it for emptiness, unregisters the listener stored under it, and resets it to
     * null.
     */
    private String flowSubscribeId;
    private String activitiesSubscribeId;
    private String checklistsSubscribeId;
    private String checklistTasksSubscribeId;
    private String checklistTemplatesSubscribeId;
    private String referencesSubscribeId;
    /**
     * Long-lived callbacks set by init. The subscription handlers check each one for null before
     * use, so any of them may be passed as null, and that kind of change is then not reported.
     */
    private OnBinderFlowCallback binderFlowCallback;
    private OnFlowActivityCallback flowActivityCallback;
    private OnFlowChecklistCallback flowChecklistCallback;
    private OnChecklistTaskCallback checklistTaskCallback;
    /**
     * Caches of entities keyed by server id. Both the initial list handlers and the update
     * handlers fill them, so repeated ids hand back the same instance. Entries are removed only
     * when a DELETE operation arrives, and neither init nor cleanup clears them.
     */
    private Map<String, BinderFeed> feedsById = new HashMap<>();
    private Map<String, BinderChecklist> checklistsById = new HashMap<>();
    private Map<String, ChecklistTask> checklistTasksById = new HashMap<>();
    private Map<String, ChecklistTemplate> checklistTemplatesById = new HashMap<>();
    private Map<String, FlowReference> referencesById = new HashMap<>();

    /**
     * Takes the SDK from SdkFactory. No flow state exists until init is called.
     */
    public BinderFlowInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    /**
     * Stores the flow and the four callbacks and sends nothing. The BinderObject is a fresh object
     * carrying only the binder id: a flow whose getBinderId() is B yields an object whose
     * getObjectId() is B. Subscriptions made for an earlier flow stay registered until cleanup or
     * the next subscribe of each kind.
     */
    @Override
    public void init(BinderFlow feed, OnBinderFlowCallback callback, OnFlowActivityCallback activityCallback, OnFlowChecklistCallback checklistCallback, OnChecklistTaskCallback checklistTaskCallback) {
        flow = feed;

        binderObject = new BinderObject();
        binderObject.setObjectId(flow.getBinderId());

        binderFlowCallback = callback;
        flowActivityCallback = activityCallback;
        flowChecklistCallback = checklistCallback;
        this.checklistTaskCallback = checklistTaskCallback;
    }

    /**
     * Subscribes to pushed events about the flow itself. The listener is registered before the
     * request is sent, so it is in place when a reply for this request id comes back.
     */
    @Override
    public void subscribe(final Interactor.Callback<Void> callback) {
        // Drops any previous flow subscription first, which also sends the server an unsubscribe.
        // This keeps at most one flow listener registered by this instance.
        unsubscribeFlow();

        // The same UUID serves as the listener key and as the request id, which ties replies to
        // this request to this listener.
        flowSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(flowSubscribeId, new MxBinderSdk.OnSubscribeListener() {

            @Override
            public void onResponse(JsonResponse response, String subscriber) {
                // Non-success pushes are ignored. A push with no data, or with data lacking an
                // event key, is dropped without any callback.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    if (data == null || !data.hasKey("event")) {
                        return;
                    }

                    // datasWithKey may still return null even after hasKey succeeded, so the array
                    // is checked separately.
                    List<JsonResponseData> eventArray = data.datasWithKey("event");
                    if (eventArray == null) {
                        return;
                    }

                    // One push can carry several events, and each is dispatched in array order.
                    // FLOW_UPDATED and FLOW_SET_BOOKMARK_UPDATE both map to onBinderFlowUpdated.
                    // Event names outside the four listed here are ignored silently.
                    for (JsonResponseData eventData : eventArray) {
                        String eventName = eventData.stringValueWithKey("name");
                        if ("FLOW_UPDATED".equals(eventName)) {
                            if (binderFlowCallback != null) {
                                binderFlowCallback.onBinderFlowUpdated();
                            }
                        } else if ("FLOW_DELETED".equals(eventName)) {
                            if (binderFlowCallback != null) {
                                binderFlowCallback.onBinderFlowDeleted();
                            }
                        } else if ("FLOW_SET_BOOKMARK_UPDATE".equals(eventName)) {
                            if (binderFlowCallback != null) {
                                binderFlowCallback.onBinderFlowUpdated();
                            }
                        } else if ("FLOW_TODO_UPDATED".equals(eventName)) {
                            if (binderFlowCallback != null) {
                                binderFlowCallback.onFlowTodoUpdated();
                            }
                        }
                    }
                }
            }

            // onExecute reports the outcome of the subscribe request itself. Success completes the
            // caller with null because the reply carries no payload; failure passes the server's
            // code and description through.
            @Override
            public void onExecute(JsonResponse response, String subscriber) {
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

        // The item id is the flow id and the object id is the flow's object id. setSubscribe(true)
        // marks the request as a subscription, and it is sent as a long request rather than
        // through sendRequest.
        JsonRequest request = new JsonRequest("SUBSCRIBE_BOARD_FLOW");
        request.setRequestId(flowSubscribeId);
        request.setSubscribe(true);
        request.setItemId(flow.getId());
        request.setObjectId(flow.getObjectId());

        // Logs the request before sending, so the log shows exactly what was subscribed even if no
        // reply arrives.
        Log.i(TAG, "subscribe(), request={}", request);
        binderSdk.sendLongRequest(request);
    }

    /**
     * Follows the same pattern as the other list subscriptions. The first list goes to callback
     * through handleReferencesResponse, and later change batches go to binderFlowCallback through
     * handleReferencesUpdate.
     */
    @Override
    public void subscribeReferences(final Interactor.Callback<List<FlowReference>> callback) {
        Log.i(TAG, "subscribeReferences");

        // Only one references listener lives at a time. A second call replaces the first, and the
        // earlier callback gets no further results.
        unsubscribeReferences();

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");

		/*
         * subscribe for references update
		 */
        referencesSubscribeId = UUID.randomUUID().toString();
        // The listener splits the two reply kinds: onResponse carries change batches and onExecute
        // the reply to this RETRIEVE_LIST request.
        binderSdk.registerSubscribeListener(referencesSubscribeId, new MxBinderSdk.OnSubscribeListener() {

            @Override
            public void onResponse(JsonResponse response, String subscriber) {
                handleReferencesUpdate(response);
            }

            @Override
            public void onExecute(JsonResponse response, String subscriber) {
                handleReferencesResponse(response, callback);
            }
        });

        // The request id must equal the listener key registered above, or the replies would not
        // reach this listener.
        request.setRequestId(referencesSubscribeId);
        request.setObjectId(flow.getObjectId());
        request.setItemId(flow.getId());
        request.setSubscribe(true);
        // The property data item selects which list of the flow RETRIEVE_LIST returns. The
        // handlers read the array under the same key, references.
        request.addDataItem("property", "references");

        Log.i(TAG, "subscribeReferences(), req={}", request);
        binderSdk.sendLongRequest(request);
    }

    /**
     * Initial activities go to callback, and later batches go to flowActivityCallback.
     * Re-subscribing keeps feedsById, so feeds seen before come back as the same instances.
     */
    @Override
    public void subscribeActivities(final Interactor.Callback<List<BinderFeed>> callback) {
        Log.i(TAG, "subscribeActivities");

        // Unregisters the previous activities listener locally before the new one is keyed by a
        // fresh UUID.
        unsubscribeActivities();

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");

		/*
         * subscribe for activities update
		 */
        activitiesSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(activitiesSubscribeId, new MxBinderSdk.OnSubscribeListener() {

            @Override
            public void onResponse(JsonResponse response, String subscriber) {
                handleActivitiesUpdate(response);
            }

            @Override
            public void onExecute(JsonResponse response, String subscriber) {
                handleActivitiesResponse(response, callback);
            }
        });

        request.setRequestId(activitiesSubscribeId);
        request.setItemId(flow.getId());
        request.setObjectId(flow.getObjectId());
        request.setSubscribe(true);
        // This property value must match the key that handleActivitiesResponse and
        // handleActivitiesUpdate read, activities.
        request.addDataItem("property", "activities");

        Log.i(TAG, "subscribeActivities(), req={}", request);
        binderSdk.sendLongRequest(request);
    }

    /**
     * Initial checklists go to callback, and change batches go to flowChecklistCallback. Both
     * paths go through checklistsById, so a checklist from the first list and one from a later
     * UPDATE are the same object.
     */
    @Override
    public void subscribeChecklists(final Interactor.Callback<List<BinderChecklist>> callback) {
        Log.i(TAG, "subscribeChecklists");

        // Only one checklists listener exists at a time; this drops the previous one.
        unsubscribeChecklists();

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");

        /*
         * subscribe for checklists update
         */
        checklistsSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(checklistsSubscribeId, new MxBinderSdk.OnSubscribeListener() {

            @Override
            public void onResponse(JsonResponse response, String subscriber) {
                handleChecklistsUpdate(response);
            }

            @Override
            public void onExecute(JsonResponse response, String subscriber) {
                handleChecklistsResponse(response, callback);
            }
        });

        request.setRequestId(checklistsSubscribeId);
        request.setItemId(flow.getId());
        request.setObjectId(flow.getObjectId());
        request.setSubscribe(true);
        // The list name checklists is also the key both checklist handlers read from the reply
        // data.
        request.addDataItem("property", "checklists");

        Log.i(TAG, "subscribeChecklists(), req={}", request);
        binderSdk.sendLongRequest(request);
    }

    /**
     * Subscribes to the tasks of one checklist. A null checklist is only logged, and the callback
     * is never called. Because there is a single task subscription id, subscribing to a second
     * checklist drops the first checklist's listener.
     */
    @Override
    public void subscribeChecklistTasks(BinderChecklist checklist, final Interactor.Callback<List<ChecklistTask>> callback) {
        Log.i(TAG, "subscribeChecklistTasks");

        if (checklist == null) {
            Log.w(TAG, "subscribeChecklistTasks: <checklist> must not be null!");
            return;
        }

        // Unsubscribing happens after the null check, so a null argument leaves an existing task
        // subscription in place.
        unsubscribeChecklistTasks();

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");

        /*
         * subscribe for checklists tasks update
         */
        checklistTasksSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(checklistTasksSubscribeId, new MxBinderSdk.OnSubscribeListener() {

            @Override
            public void onResponse(JsonResponse response, String subscriber) {
                handleChecklistTasksUpdate(response);
            }

            @Override
            public void onExecute(JsonResponse response, String subscriber) {
                handleChecklistTasksResponse(response, callback);
            }
        });

        request.setRequestId(checklistTasksSubscribeId);
        // Unlike the other subscriptions, the item id and object id come from the checklist, not
        // from the flow.
        request.setItemId(checklist.getId());
        request.setObjectId(checklist.getObjectId());
        request.setSubscribe(true);
        // The handlers read the reply under the same key, checklist_tasks.
        request.addDataItem("property", "checklist_tasks");

        Log.i(TAG, "subscribeChecklistTasks(), req={}", request);
        binderSdk.sendLongRequest(request);
    }

    /**
     * Templates are scoped to the binder, so the request carries the binder id as object id and
     * sets no item id at all. Initial templates go to callback; later batches only update
     * checklistTemplatesById.
     */
    @Override
    public void subscribeChecklistTemplates(final Interactor.Callback<List<ChecklistTemplate>> callback) {
        Log.i(TAG, "subscribeChecklistTemplates");

        unsubscribeChecklistTemplates();

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");

        /*
         * subscribe for checklist templates update
         */
        checklistTemplatesSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(checklistTemplatesSubscribeId, new MxBinderSdk.OnSubscribeListener() {

            @Override
            public void onResponse(JsonResponse response, String subscriber) {
                handleChecklistTemplatesUpdate(response);
            }

            @Override
            public void onExecute(JsonResponse response, String subscriber) {
                handleChecklistTemplatesResponse(response, callback);
            }
        });

        request.setRequestId(checklistTemplatesSubscribeId);
        // Uses getBinderId rather than getObjectId, which keeps the subscription in line with the
        // create, update and delete template requests.
        request.setObjectId(flow.getBinderId());
        request.setSubscribe(true);
        request.addDataItem("property", "checklist_templates");

        Log.i(TAG, "subscribeChecklistTemplates(), req={}", request);
        binderSdk.sendLongRequest(request);
    }

    /**
     * Creates a template under the binder and ties it to this flow through flow_item_id, which is
     * always sent. The name and subtasks keys appear only when non-empty. For example, name ""
     * with subtasks {"a","b"} sends only flow_item_id and subtasks. The callback gets null on
     * success because no id is read from the reply.
     */
    @Override
    public void createChecklistTemplate(@NonNull String name, String[] subtasks, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "createChecklistTemplate: name={}, subTasks={}", name, subtasks);

        JsonRequest request = new JsonRequest("CREATE_CHECKLIST_TEMPLATE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(flow.getBinderId());

        // StringUtils.isNotEmpty is null-safe, so a null name is treated like an empty one even
        // though the parameter is annotated @NonNull.
        if (StringUtils.isNotEmpty(name)) {
            request.addDataItem("name", name);
        }

        request.addDataItem("flow_item_id", flow.getId());

        // A null or zero-length array leaves the subtasks key out entirely.
        if (subtasks != null && subtasks.length > 0) {
            request.addDataItem("subtasks", subtasks);
        }

        Log.i(TAG, "createChecklistTemplate: req={}", request);
        // Sent with sendRequest and a one-shot listener, so exactly one reply is mapped to the
        // callback.
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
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
     * The template's id is the item id and the binder id is the object id, matching how templates
     * are addressed when subscribed. A null template throws on getId, since no null check precedes
     * it.
     */
    @Override
    public void deleteChecklistTemplate(@NonNull ChecklistTemplate template, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "deleteChecklistTemplate: template={}", template);

        JsonRequest request = new JsonRequest("DELETE_CHECKLIST_TEMPLATE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(template.getId());
        request.setObjectId(flow.getBinderId());

        Log.i(TAG, "deleteChecklistTemplate: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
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
     * Builds the change from the difference with the local template. Subtasks are added whenever
     * non-empty, without comparing them to the template. The callback receives null on success.
     */
    @Override
    public void updateChecklistTemplate(@NonNull ChecklistTemplate template, String name, String[] subtasks, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "updateChecklistTemplate: template={}, name={}, subTasks={}", template, name, subtasks);

        JsonRequest request = new JsonRequest("UPDATE_CHECKLIST_TEMPLATE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(template.getId());
        request.setObjectId(flow.getBinderId());

        // StringUtils.equals is null-aware. Name "Weekly" against a template named "Weekly" leaves
        // name out, while a null name against "Weekly" calls addDataItem with a null value.
        if (!StringUtils.equals(name, template.getName())) {
            request.addDataItem("name", name);
        }

        // An empty array behaves like null here: no subtasks key is sent.
        if (subtasks != null && subtasks.length > 0) {
            request.addDataItem("subtasks", subtasks);
        }

        Log.i(TAG, "updateChecklistTemplate: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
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
     * Posts a comment on the flow. Plain text goes under text and the mention markup under
     * rich_text; each is left out when null or empty. Nothing here rejects the case where all
     * three inputs are empty, in which case the request carries no data items.
     */
    @Override
    public void sendTextMessage(String text, String mention, List<String> mentionedIDs, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "sendTextMessage: text={}, richText={}", text, mention);
        JsonRequest request = new JsonRequest("CREATE_FLOW_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(flow.getId());
        request.setObjectId(flow.getObjectId());

        if (!StringUtils.isEmpty(text)) {
            request.addDataItem("text", text);
        }

        if (!StringUtils.isEmpty(mention)) {
            request.addDataItem("rich_text", mention);
        }

        if (mentionedIDs != null && !mentionedIDs.isEmpty()) {
            // The list is passed as is, so duplicate ids reach the server unchanged.
            request.addDataItem("mentioned_user_ids", mentionedIDs);
        }

        Log.i(TAG, "sendTextMessage: req={}", request);
        // Comment, bookmark and due-date requests go out through sendBytesRequest, while
        // checklist, template and to-do requests use sendRequest; both map the reply the same way.
        binderSdk.sendBytesRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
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
     * Edits an existing comment, addressed by the comment's own id as item id together with the
     * flow's object id. A null comment is reported as error 404 and nothing is sent.
     */
    @Override
    public void updateTextMessage(@NonNull BinderComment comment, String text, String mention, List<String> mentionedIDs, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "updateTextMessage: text={}, richText={}", text, mention);

        if (comment == null) {
            Log.w(TAG, "updateTextMessage: no comment object!");
            if (callback != null) {
                callback.onError(404, "No comment");
            }
            return;
        }

        JsonRequest request = new JsonRequest("UPDATE_FLOW_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(comment.getId());
        request.setObjectId(flow.getObjectId());

        // Each field is optional in the same way as in sendTextMessage: empty strings and empty
        // lists leave their key out.
        if (!StringUtils.isEmpty(text)) {
            request.addDataItem("text", text);
        }

        if (!StringUtils.isEmpty(mention)) {
            request.addDataItem("rich_text", mention);
        }

        if (mentionedIDs != null && !mentionedIDs.isEmpty()) {
            request.addDataItem("mentioned_user_ids", mentionedIDs);
        }

        // is_modified is always true, so every edit is flagged as modified, even when text and
        // rich text are both omitted.
        request.addDataItem("is_modified", true);

        Log.i(TAG, "updateTextMessage: req={}", request);
        binderSdk.sendBytesRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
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
     * Unlike the update, this request uses the flow as item id and names the comment through the
     * comment_id data item. A null comment fails locally with 404.
     */
    @Override
    public void deleteTextMessage(@NonNull BinderComment comment, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "deleteTextMessage");

        if (comment == null) {
            Log.w(TAG, "deleteTextMessage: no comment object!");
            if (callback != null) {
                callback.onError(404, "No comment");
            }
            return;
        }

        JsonRequest request = new JsonRequest("DELETE_FLOW_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(flow.getId());
        request.setObjectId(flow.getObjectId());
        request.addDataItem("comment_id", comment.getId());

        Log.i(TAG, "deleteTextMessage: req={}", request);
        binderSdk.sendBytesRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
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
     * Uploads a recorded file as a flow comment. An empty or null path fails with 404 before any
     * request is built.
     */
    @Override
    public void sendVoiceMessage(String voicePath, long duration, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "sendVoiceMessage: filePath={}, duration={}", voicePath, duration);

        if (StringUtils.isEmpty(voicePath)) {
            Log.w(TAG, "sendVoiceMessage: <filePath> must not be null!");
            if (callback != null) {
                callback.onError(404, "No file path");
            }
            return;
        }

        JsonRequest request = new JsonRequest("UPLOAD_FLOW_COMMENT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(flow.getId());
        request.setObjectId(flow.getObjectId());

        if (StringUtils.isNotEmpty(voicePath)) {
            request.addDataItem("path", voicePath);
        }

        // duration is optional: 3200 is sent as is, while 0 or any negative value leaves the key
        // out.
        if (duration > 0) {
            request.addDataItem("duration", duration);
        }

        Log.i(TAG, "sendVoiceMessage: req={}", request);
        binderSdk.sendBytesRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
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
     * is_bookmarked is sent whatever the current state, so a call that repeats the present state
     * still sends a request. The flow object itself is not updated here.
     */
    @Override
    public void setBookmarked(boolean isBookmarked, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "setBookmarked: bookmarked={}", isBookmarked);

        JsonRequest request = new JsonRequest("FLOW_BOOKMARK");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(flow.getId());
        request.setObjectId(flow.getObjectId());
        request.addDataItem("is_bookmarked", isBookmarked);

        Log.i(TAG, "setBookmarked: req={}", request);
        binderSdk.sendBytesRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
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
     * due_time is forwarded as given with no range check, so 0 or a negative value is sent
     * unchanged.
     */
    @Override
    public void setDueDate(final long dueTime, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "setDueDate: dueTime={}", dueTime);

        JsonRequest request = new JsonRequest("FLOW_SET_DUE_DATE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(flow.getId());
        request.setObjectId(flow.getObjectId());
        request.addDataItem("due_time", dueTime);

        Log.i(TAG, "setDueDate: req={}", request);
        binderSdk.sendBytesRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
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
     * Turns the flow into a to-do or back. The IllegalArgumentException reaches the caller
     * directly, not through callback, and no request has been sent by then.
     */
    @Override
    public void makeTodo(boolean isTodo, String name, List<String> mentionedIDs, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "makeTodo: isTodo={}, name={}", isTodo, name);

        JsonRequest request = new JsonRequest("BASIC_FLOW_REQUEST_SET_TODO");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(flow.getId());
        request.setObjectId(flow.getObjectId());

        // is_todo is always sent. An empty name throws IllegalArgumentException only when isTodo
        // is true. A non-empty name is sent only when isTodo is true.
        request.addDataItem("is_todo", isTodo);
        if (isTodo && !StringUtils.isEmpty(name)) {
            request.addDataItem("name", name);
        } else if (isTodo) {
            throw new IllegalArgumentException("name must be specified!");
        }

        // Mentioned ids are added for both isTodo values whenever the list has entries.
        if (mentionedIDs != null && !mentionedIDs.isEmpty()) {
            request.addDataItem("mentioned_user_ids", mentionedIDs);
        }

        Log.i(TAG, "makeTodo: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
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
     * Updates the to-do fields of the flow. It refuses with error 500, and sends no request, when
     * the flow is null or lacks the to-do flag. Each field is compared with the local flow, and
     * only differences are sent.
     */
    @Override
    public void update(String name, List<String> mentionedIDs, String description, boolean isTodoMarked, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "update: name={}, description={}, marked={}", name, description, isTodoMarked);

        if (flow == null || !flow.hasTodoFlag()) {
            if (callback != null) {
                callback.onError(500, "Invalid flow");
            }
            return;
        }

        JsonRequest request = new JsonRequest("FLOW_REQUEST_UPDATE_FLOW_INFO");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(flow.getId());
        request.setObjectId(flow.getObjectId());

        // For a flow named "Plan" with note "x" and not marked, update("Plan", null, "y", false)
        // sends only note "y". If nothing differs, the request still goes out with no data items.
        if (!StringUtils.equals(name, flow.getName())) {
            request.addDataItem("name", name);
        }

        if (mentionedIDs != null && !mentionedIDs.isEmpty()) {
            request.addDataItem("mentioned_user_ids", mentionedIDs);
        }

        if (!StringUtils.equals(description, flow.getNote())) {
            request.addDataItem("note", description);
        }

        // is_marked is the same field that setFlagged writes.
        if (isTodoMarked != flow.isMarked()) {
            request.addDataItem("is_marked", isTodoMarked);
        }

        Log.i(TAG, "makeTodo: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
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
     * An empty name fails with 404 locally. On success, the reply's item_id becomes the id of a
     * new BinderChecklist carrying the flow's object id. If the reply has no data, the callback
     * gets null.
     */
    @Override
    public void createCheckList(String checklistName, List<String> mentionedIDs, final Interactor.Callback<BinderChecklist> callback) {
        Log.i(TAG, "createCheckList: checklistName={}", checklistName);

        if (StringUtils.isEmpty(checklistName)) {
            Log.w(TAG, "createCheckList: <checklistName> must not be empty!");
            if (callback != null) {
                callback.onError(404, "No checklist name");
            }
            return;
        }

        JsonRequest request = new JsonRequest("CREATE_FLOW_CHECKLIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(flow.getId());
        request.setObjectId(flow.getObjectId());
        request.addDataItem("name", checklistName);

        if (mentionedIDs != null && !mentionedIDs.isEmpty()) {
            request.addDataItem("mentioned_user_ids", mentionedIDs);
        }

        Log.i(TAG, "createCheckList: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String id) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderChecklist checklist = null;
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        String checklistId = data.stringValueWithKey("item_id");
                        checklist = new BinderChecklist();
                        checklist.setId(checklistId);
                        // This instance is not put into checklistsById, so a later ADD push for
                        // the same id yields a different object.
                        checklist.setObjectId(flow.getObjectId());
                    }

                    if (callback != null) {
                        callback.onCompleted(checklist);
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
     * Checks run in order: null checklist, then empty name, then unchanged name. The first two
     * report 404. An unchanged name returns with only a log entry, and the callback is never
     * called.
     */
    @Override
    public void updateChecklist(@NonNull BinderChecklist checklist, String newChecklistName, List<String> mentionedIDs, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "updateChecklist: newChecklistName={}", newChecklistName);

        if (checklist == null) {
            Log.w(TAG, "updateChecklist: <checklist> must not be null!");
            if (callback != null) {
                callback.onError(404, "No checklist");
            }
            return;
        }

        if (StringUtils.isEmpty(newChecklistName)) {
            Log.w(TAG, "updateChecklist: <newChecklistName> must not be empty!");
            if (callback != null) {
                callback.onError(404, "No task name");
            }
            return;
        }

        if (StringUtils.equals(newChecklistName, checklist.getName())) {
            Log.w(TAG, "updateChecklist: no changes, ignore it!");
            return;
        }

        JsonRequest request = new JsonRequest("UPDATE_FLOW_CHECKLIST");
        request.setRequestId(UUID.randomUUID().toString());
        // The checklist id is the item id; the object id comes from the flow.
        request.setItemId(checklist.getId());
        request.setObjectId(flow.getObjectId());
        request.addDataItem("name", newChecklistName);

        if (mentionedIDs != null && !mentionedIDs.isEmpty()) {
            request.addDataItem("mentioned_user_ids", mentionedIDs);
        }

        Log.i(TAG, "updateChecklist: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String id) {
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
     * Addressed through the flow as item id, with checklist_id in the data. updateChecklist
     * instead uses the checklist id as item id. A null checklist fails locally with 404.
     */
    @Override
    public void deleteChecklist(@NonNull BinderChecklist checklist, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "deleteChecklist");

        if (checklist == null) {
            Log.w(TAG, "deleteChecklist: <checklist> must not be null!");
            if (callback != null) {
                callback.onError(404, "No checklist");
            }
            return;
        }

        JsonRequest request = new JsonRequest("DELETE_FLOW_CHECKLIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(flow.getId());
        request.setObjectId(flow.getObjectId());
        request.addDataItem("checklist_id", checklist.getId());

        Log.i(TAG, "deleteChecklist: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String id) {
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
     * The task is created under the checklist: the checklist's id is the item id, while the object
     * id comes from the flow. A null checklist or an empty name fails with 404 and nothing is
     * sent.
     */
    @Override
    public void createChecklistTask(@NonNull BinderChecklist checklist, String taskName, List<String> mentionedIDs, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "createChecklistTask: taskName={}", taskName);

        if (checklist == null) {
            Log.w(TAG, "createChecklistTask: <checklist> must not be null!");
            if (callback != null) {
                callback.onError(404, "No checklist");
            }
            return;
        }

        if (StringUtils.isEmpty(taskName)) {
            Log.w(TAG, "createChecklistTask: <taskName> must not be empty!");
            if (callback != null) {
                callback.onError(404, "No task name");
            }
            return;
        }

        JsonRequest request = new JsonRequest("CREATE_FLOW_CHECKLIST_TASK");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(checklist.getId());
        request.setObjectId(flow.getObjectId());
        request.addDataItem("name", taskName);

        if (mentionedIDs != null && !mentionedIDs.isEmpty()) {
            request.addDataItem("mentioned_user_ids", mentionedIDs);
        }

        Log.i(TAG, "createChecklistTask: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String id) {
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
     * Addressed by the task's own id. A null task fails locally with 404.
     */
    @Override
    public void updateChecklistTask(@NonNull ChecklistTask task, String newTaskName, List<String> mentionedIDs, boolean isCompleted, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "updateChecklistTask: newTaskName={}", newTaskName);

        if (task == null) {
            Log.w(TAG, "updateChecklistTask: <checklistTask> must not be null!");
            if (callback != null) {
                callback.onError(404, "No checklist task");
            }
            return;
        }

        JsonRequest request = new JsonRequest("UPDATE_FLOW_CHECKLIST_TASK");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(task.getId());
        request.setObjectId(flow.getObjectId());

        // A null or empty name is left out rather than clearing the task name.
        if (StringUtils.isNotEmpty(newTaskName)) {
            request.addDataItem("name", newTaskName);
        }

        if (mentionedIDs != null && !mentionedIDs.isEmpty()) {
            request.addDataItem("mentioned_user_ids", mentionedIDs);
        }

        // is_completed is always sent, so renaming a task also writes its completion state; pass
        // the task's current state to keep it.
        request.addDataItem("is_completed", isCompleted);

        Log.i(TAG, "updateChecklistTask: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String id) {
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
     * Both arguments are checked, checklist first, and each null reports 404. The checklist id is
     * the item id, and the task id travels as task_id.
     */
    @Override
    public void deleteChecklistTask(@NonNull BinderChecklist checklist, @NonNull ChecklistTask task, final Interactor.Callback<Void> callback) {
        if (checklist == null) {
            Log.w(TAG, "deleteChecklistTask: <checklist> must not be null!");
            if (callback != null) {
                callback.onError(404, "No checklist");
            }
            return;
        }

        if (task == null) {
            Log.w(TAG, "deleteChecklistTask: <task> must not be null!");
            if (callback != null) {
                callback.onError(404, "No checklist task");
            }
            return;
        }

        JsonRequest request = new JsonRequest("DELETE_FLOW_CHECKLIST_TASK");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(checklist.getId());
        request.setObjectId(flow.getObjectId());
        request.addDataItem("task_id", task.getId());

        Log.i(TAG, "deleteChecklistTask: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String id) {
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
     * Attaches existing binder files and pages to the flow by id. No local check rejects the case
     * where both lists are empty; the request then goes out with neither key.
     */
    @Override
    public void createReferences(List<BinderFile> files, List<BinderPage> binderPages, final Interactor.Callback<Void> callback) {
        JsonRequest request = new JsonRequest("FLOW_CREATE_REFERENCE");

        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(flow.getId());
        request.setObjectId(flow.getObjectId());

        // Null entries are skipped. Files [f1, null] with pages null send files [f1.getId()] and
        // no pages key.
        if (files != null && !files.isEmpty()) {
            List<String> fileIds = new ArrayList<String>();

            // add file id into array
            for (BinderFile temp : files) {
                if (temp != null) {
                    fileIds.add(temp.getId());
                }
            }

            request.addDataItem("files", fileIds);
        }

        // Handled like files: only non-null pages contribute ids, in list order.
        if (binderPages != null && !binderPages.isEmpty()) {
            List<String> binderPageIds = new ArrayList<String>();

            for (BinderPage temp : binderPages) {
                if (temp != null) {
                    binderPageIds.add(temp.getId());
                }
            }

            request.addDataItem("pages", binderPageIds);
        }

        Log.i(TAG, "createReferences: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String id) {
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
     * Removes one reference from the flow. A null reference fails with 404 before anything is
     * sent.
     */
    @Override
    public void deleteReference(FlowReference reference, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "deleteReference");

        if (reference == null) {
            Log.w(TAG, "deleteReference: <reference> must not be null!");
            if (callback != null) {
                callback.onError(404, "No deleted file list");
            }
            return;
        }

        JsonRequest request = new JsonRequest("FLOW_DELETE_REFERENCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(flow.getId());
        request.setObjectId(flow.getObjectId());

        // The single id travels under references as a one-element array.
        request.addDataItem("references", new String[]{reference.getId()});

        Log.i(TAG, "deleteReference: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String id) {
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
     * Delegates to uploadFile with attach_clip set to true. uploadResourceFile differs only in
     * passing false.
     */
    @Override
    public void uploadClipFile(BinderFolder dstFolder, String path, String name, Interactor.Callback<BinderReference> callback) {
        uploadFile(path, name, true, callback);
    }

    @Override
    public void uploadResourceFile(BinderFolder dstFolder, String path, String name, Interactor.Callback<BinderReference> callback) {
        uploadFile(path, name, false, callback);
    }

    /**
     * Guarded like update: without a flow that has the to-do flag, the callback gets error 500 and
     * nothing is sent. is_completed is sent as given, even if it matches the current state.
     */
    @Override
    public void setCompleted(boolean isCompleted, final Interactor.Callback<Void> callback) {
        if (flow == null || !flow.hasTodoFlag()) {
            if (callback != null) {
                callback.onError(500, "Invalid flow");
            }
            return;
        }

        JsonRequest request = new JsonRequest("FLOW_REQUEST_SET_COMPLETE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(flow.getId());
        request.setObjectId(flow.getObjectId());
        request.addDataItem("is_completed", isCompleted);

        Log.i(TAG, "setCompleted: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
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
     * Uses the same FLOW_REQUEST_UPDATE_FLOW_INFO request as update but skips its to-do check. The
     * local flow is not changed here, so the comparison uses whatever state the flow object
     * currently holds.
     */
    @Override
    public void setFlagged(boolean isFlagged, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "setFlagged: flagged={}", isFlagged);

        JsonRequest request = new JsonRequest("FLOW_REQUEST_UPDATE_FLOW_INFO");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(flow.getId());
        request.setObjectId(flow.getObjectId());

        // When isFlagged already equals flow.isMarked(), the request is still sent, just with no
        // data items.
        if (isFlagged != flow.isMarked()) {
            request.addDataItem("is_marked", isFlagged);
        }

        Log.i(TAG, "setFlagged: req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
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
     * reminder_time is forwarded unchecked, and the flow's item and object ids address it as in
     * the other flow requests.
     */
    @Override
    public void setReminderMe(final long reminderTime, final Interactor.Callback<Void> callback) {
        JsonRequest request = new JsonRequest("FLOW_REQUEST_SET_REMINDER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(flow.getId());
        request.setObjectId(flow.getObjectId());
        request.addDataItem("reminder_time", reminderTime);

        Log.i(TAG, "setReminderMe(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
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
     * Picks one of three payloads. A BinderMember whose isTeam() is true sends only
     * assignee_team_id from its team. Any other user sends assignee_id, plus assignee_team_id when
     * it is a TeamMember. A null user sends no data and sets the is_null option instead.
     */
    @Override
    public void assignTo(final UserObject user, final Interactor.Callback<Void> callback) {
        JsonRequest request = new JsonRequest("BOARD_REQUEST_ASSIGN_FLOW");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(flow.getId());
        request.setObjectId(flow.getObjectId());

        if (user != null) {
            // The instanceof test runs before the cast, so a plain UserObject never reaches
            // isTeam().
            if (user instanceof BinderMember && ((BinderMember) user).isTeam()) {
                request.addDataItem("assignee_team_id", ((BinderMember) user).getTeam().getTeamId());
            } else {
                request.addDataItem("assignee_id", user.getId());
                if (user instanceof TeamMember) {
                    request.addDataItem("assignee_team_id", ((TeamMember) user).getTeamId());
                }
            }
        } else {
            // is_null is an option item rather than a data item, marking the absence of any
            // assignee.
            request.addOptionItem("is_null", true);
        }

        Log.i(TAG, "assignTo(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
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
     * Turns the first activities list into BinderFeed objects, reusing cached instances by id and
     * caching new ones with the flow's object id. A null response returns with only a log entry,
     * leaving callback uncalled.
     */
    private void handleActivitiesResponse(JsonResponse response, Interactor.Callback<List<BinderFeed>> callback) {
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            // A success with no data, or with no activities array, completes with this empty list.
            List<BinderFeed> feeds = new ArrayList<>();
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> array = data.datasWithKey("activities");
                if (array != null) {
                    for (JsonResponseData activityData : array) {
                        String id = activityData.stringValueWithKey("id");
                        // Entries keep server order. A repeated id in one reply appears twice in
                        // the list as the same object.
                        BinderFeed feed = feedsById.get(id);

                        if (feed == null) {
                            feed = new BinderFeed();
                            feed.setId(id);
                            feed.setObjectId(flow.getObjectId());
                            feedsById.put(id, feed);
                        }

                        feeds.add(feed);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(feeds);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Uses the same id lookup and caching as the other list handlers, but returns only references
     * whose getFiles() is non-null and non-empty.
     */
    private void handleReferencesResponse(JsonResponse response, Interactor.Callback<List<FlowReference>> callback) {
        if (response == null) {
            Log.w(TAG, "handleReferencesResponse(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<FlowReference> referenceList = new ArrayList<>();
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> dataArray = data.datasWithKey("references");
                if (dataArray != null) {
                    for (JsonResponseData refData : dataArray) {
                        String id = refData.stringValueWithKey("id");
                        FlowReference reference = referencesById.get(id);

                        if (reference == null) {
                            reference = new FlowReference();
                            reference.setId(id);
                            reference.setObjectId(flow.getObjectId());
                            referencesById.put(id, reference);
                        }

                        // References without files are still cached. With two ids where only the
                        // second has files, the caller gets a one-element list while
                        // referencesById holds both.
                        List<EntityBase> files = reference.getFiles();
                        if (files != null && !files.isEmpty()) {
                            referenceList.add(reference);
                        }
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(referenceList);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Sorts a pushed batch by each entry's operation field. Operations other than ADD, UPDATE and
     * DELETE are skipped, as are non-success responses.
     */
    private void handleReferencesUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleReferencesUpdate(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<FlowReference> addedList = new ArrayList<>();
            List<FlowReference> updatedList = new ArrayList<>();
            List<FlowReference> deletedList = new ArrayList<>();

            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> dataArray = data.datasWithKey("references");
                if (dataArray != null) {
                    for (JsonResponseData refData : dataArray) {
                        String id = refData.stringValueWithKey("id");
                        String operation = refData.stringValueWithKey("operation");

                        // ADD reuses a cached reference when one exists, so an ADD for a known id
                        // reports the existing object rather than a new one.
                        if ("ADD".equals(operation)) {
                            FlowReference reference = referencesById.get(id);

                            if (reference == null) {
                                reference = new FlowReference();
                                reference.setId(id);
                                reference.setObjectId(flow.getObjectId());
                                referencesById.put(id, reference);
                            }

                            addedList.add(reference);
                        } else if ("UPDATE".equals(operation)) {
                            // UPDATE reports only ids already cached. An update for an id never
                            // seen by this instance is dropped.
                            FlowReference reference = referencesById.get(id);

                            if (reference != null) {
                                updatedList.add(reference);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // DELETE removes the entry, so later pushes for that id start fresh. A
                            // DELETE for an unknown id is ignored.
                            FlowReference reference = referencesById.remove(id);

                            if (reference != null) {
                                deletedList.add(reference);
                            }
                        }
                    }

                    // Each non-empty list goes to binderFlowCallback in the fixed order created,
                    // updated, deleted. Empty lists trigger no call, and nothing is delivered when
                    // the batch has no references array.
                    if (binderFlowCallback != null) {
                        if (!addedList.isEmpty()) {
                            binderFlowCallback.onFlowAttachmentsCreated(addedList);
                        }
                        if (!updatedList.isEmpty()) {
                            binderFlowCallback.onFlowAttachmentsUpdated(updatedList);
                        }
                        if (!deletedList.isEmpty()) {
                            binderFlowCallback.onFlowAttachmentsDeleted(deletedList);
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors handleReferencesUpdate for feedsById. A batch of [a ADD, b UPDATE, c DELETE] where
     * only c is cached yields one created feed a, no updated call because b is unknown, and one
     * deleted feed c.
     */
    private void handleActivitiesUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleActivitiesUpdate(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> addedFeeds = new ArrayList<>();
            List<BinderFeed> updatedFeeds = new ArrayList<>();
            List<BinderFeed> deletedFeeds = new ArrayList<>();

            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> array = data.datasWithKey("activities");
                if (array != null) {
                    for (JsonResponseData activityData : array) {
                        String id = activityData.stringValueWithKey("id");
                        String operation = activityData.stringValueWithKey("operation");

                        if ("ADD".equals(operation)) {
                            BinderFeed feed = feedsById.get(id);

                            if (feed == null) {
                                feed = new BinderFeed();
                                feed.setId(id);
                                feed.setObjectId(flow.getObjectId());
                                feedsById.put(id, feed);
                            }

                            addedFeeds.add(feed);
                        } else if ("UPDATE".equals(operation)) {
                            BinderFeed feed = feedsById.get(id);

                            if (feed != null) {
                                updatedFeeds.add(feed);
                            }
                        } else if ("DELETE".equals(operation)) {
                            BinderFeed feed = feedsById.remove(id);

                            if (feed != null) {
                                deletedFeeds.add(feed);
                            }
                        }
                    }

                    // Delivered to flowActivityCallback only. If init was given null, the cache
                    // still changes but no caller is told.
                    if (flowActivityCallback != null) {
                        if (!addedFeeds.isEmpty()) {
                            flowActivityCallback.onActivitiesCreated(addedFeeds);
                        }
                        if (!updatedFeeds.isEmpty()) {
                            flowActivityCallback.onActivitiesUpdated(updatedFeeds);
                        }
                        if (!deletedFeeds.isEmpty()){
                            flowActivityCallback.onActivitiesDeleted(deletedFeeds);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the initial checklist list, reusing entries from checklistsById. A null response
     * leaves callback uncalled, and a success without a checklists array completes with an empty
     * list.
     */
    private void handleChecklistsResponse(JsonResponse response, Interactor.Callback<List<BinderChecklist>> callback) {
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderChecklist> checklists = new ArrayList<>();
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> array = data.datasWithKey("checklists");
                if (array != null) {
                    for (JsonResponseData checklistData : array) {
                        String id = checklistData.stringValueWithKey("id");
                        BinderChecklist checklist = checklistsById.get(id);

                        if (checklist == null) {
                            checklist = new BinderChecklist();
                            checklist.setId(id);
                            checklist.setObjectId(flow.getObjectId());
                            checklistsById.put(id, checklist);
                        }

                        checklists.add(checklist);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(checklists);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Applies the same ADD, UPDATE and DELETE sorting as the activities handler to checklistsById
     * and reports the results to flowChecklistCallback.
     */
    private void handleChecklistsUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleActivitiesUpdate(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderChecklist> addedList = new ArrayList<>();
            List<BinderChecklist> updatedList = new ArrayList<>();
            List<BinderChecklist> deletedList = new ArrayList<>();

            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> array = data.datasWithKey("checklists");
                if (array != null) {
                    // Entries are applied in order. A DELETE followed by an ADD for the same id in
                    // one batch creates a fresh instance, because the DELETE already removed the
                    // cached one, and both lists report that id.
                    for (JsonResponseData checklistData : array) {
                        String id = checklistData.stringValueWithKey("id");
                        String operation = checklistData.stringValueWithKey("operation");

                        if ("ADD".equals(operation)) {
                            BinderChecklist checklist = checklistsById.get(id);

                            if (checklist == null) {
                                checklist = new BinderChecklist();
                                checklist.setId(id);
                                checklist.setObjectId(flow.getObjectId());
                                checklistsById.put(id, checklist);
                            }

                            addedList.add(checklist);
                        } else if ("UPDATE".equals(operation)) {
                            BinderChecklist checklist = checklistsById.get(id);

                            if (checklist != null) {
                                updatedList.add(checklist);
                            }
                        } else if ("DELETE".equals(operation)) {
                            BinderChecklist checklist = checklistsById.remove(id);

                            if (checklist != null) {
                                deletedList.add(checklist);
                            }
                        }
                    }

                    if (flowChecklistCallback != null) {
                        if (!addedList.isEmpty()) {
                            flowChecklistCallback.onChecklistsCreated(addedList);
                        }
                        if (!updatedList.isEmpty()) {
                            flowChecklistCallback.onChecklistsUpdated(updatedList);
                        }
                        if (!deletedList.isEmpty()) {
                            flowChecklistCallback.onChecklistsDeleted(deletedList);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the initial task list. New tasks get the flow's object id and are cached in
     * checklistTasksById, which holds tasks from every checklist subscribed so far.
     */
    private void handleChecklistTasksResponse(JsonResponse response, Interactor.Callback<List<ChecklistTask>> callback) {
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<ChecklistTask> tasks = new ArrayList<>();
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> array = data.datasWithKey("checklist_tasks");
                if (array != null) {
                    for (JsonResponseData taskData : array) {
                        String id = taskData.stringValueWithKey("id");
                        ChecklistTask task = checklistTasksById.get(id);

                        if (task == null) {
                            task = new ChecklistTask();
                            task.setId(id);
                            task.setObjectId(flow.getObjectId());
                            checklistTasksById.put(id, task);
                        }

                        tasks.add(task);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(tasks);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Applies change batches to checklistTasksById and reports them to checklistTaskCallback in
     * created, updated, deleted order.
     */
    private void handleChecklistTasksUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleActivitiesUpdate(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<ChecklistTask> addedList = new ArrayList<>();
            List<ChecklistTask> updatedList = new ArrayList<>();
            List<ChecklistTask> deletedList = new ArrayList<>();

            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> array = data.datasWithKey("checklist_tasks");
                if (array != null) {
                    for (JsonResponseData taskData : array) {
                        String id = taskData.stringValueWithKey("id");
                        String operation = taskData.stringValueWithKey("operation");

                        if ("ADD".equals(operation)) {
                            ChecklistTask checklistTask = checklistTasksById.get(id);

                            if (checklistTask == null) {
                                checklistTask = new ChecklistTask();
                                checklistTask.setId(id);
                                checklistTask.setObjectId(flow.getObjectId());
                                checklistTasksById.put(id, checklistTask);
                            }

                            addedList.add(checklistTask);
                        } else if ("UPDATE".equals(operation)) {
                            ChecklistTask checklistTask = checklistTasksById.get(id);

                            if (checklistTask != null) {
                                updatedList.add(checklistTask);
                            }
                        } else if ("DELETE".equals(operation)) {
                            ChecklistTask checklistTask = checklistTasksById.remove(id);

                            if (checklistTask != null) {
                                deletedList.add(checklistTask);
                            }
                        }
                    }

                    if (checklistTaskCallback != null) {
                        if (!addedList.isEmpty()) {
                            checklistTaskCallback.onChecklistTasksCreated(addedList);
                        }
                        if (!updatedList.isEmpty()) {
                            checklistTaskCallback.onChecklistTasksUpdated(updatedList);
                        }
                        if (!deletedList.isEmpty()) {
                            checklistTaskCallback.onChecklistTasksDeleted(deletedList);
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps checklistTemplatesById in step with pushed batches. New templates get the binder id as
     * object id, matching the binder-level request in subscribeChecklistTemplates.
     */
    private void handleChecklistTemplatesUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleActivitiesUpdate(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<ChecklistTemplate> addedList = new ArrayList<>();
            List<ChecklistTemplate> updatedList = new ArrayList<>();
            List<ChecklistTemplate> deletedList = new ArrayList<>();

            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> array = data.datasWithKey("checklist_templates");
                if (array != null) {
                    for (JsonResponseData templateData : array) {
                        String id = templateData.stringValueWithKey("id");
                        String operation = templateData.stringValueWithKey("operation");

                        if ("ADD".equals(operation)) {
                            ChecklistTemplate template = checklistTemplatesById.get(id);

                            if (template == null) {
                                template = new ChecklistTemplate();
                                template.setId(id);
                                template.setObjectId(flow.getBinderId());
                                checklistTemplatesById.put(id, template);
                            }

                            addedList.add(template);
                        } else if ("UPDATE".equals(operation)) {
                            ChecklistTemplate template = checklistTemplatesById.get(id);

                            if (template != null) {
                                updatedList.add(template);
                            }
                        } else if ("DELETE".equals(operation)) {
                            ChecklistTemplate checklistTask = checklistTemplatesById.remove(id);

                            if (checklistTask != null) {
                                deletedList.add(checklistTask);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Builds the initial template list, reusing or caching each ChecklistTemplate by id with the
     * binder id as object id. A success without a checklist_templates array completes with an
     * empty list.
     */
    private void handleChecklistTemplatesResponse(JsonResponse response, Interactor.Callback<List<ChecklistTemplate>> callback) {
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<ChecklistTemplate> templates = new ArrayList<>();
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> array = data.datasWithKey("checklist_templates");
                if (array != null) {
                    for (JsonResponseData taskData : array) {
                        String id = taskData.stringValueWithKey("id");
                        ChecklistTemplate template = checklistTemplatesById.get(id);

                        if (template == null) {
                            template = new ChecklistTemplate();
                            template.setId(id);
                            template.setObjectId(flow.getBinderId());
                            checklistTemplatesById.put(id, template);
                        }

                        templates.add(template);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(templates);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }


    /**
     * Runs in two steps. A new FileImportInteractorImpl bound to binderObject fills an
     * UploadFileFeed with an upload id and a file id. The FLOW_UPLOAD_ATTACHMENT request then
     * carries those ids along with the path and name, and asks for progress reports.
     */
    private void uploadFile(String path, String name, boolean isClip, final Interactor.Callback<BinderReference> callback) {
        Log.i(TAG, "uploadResourceFile: path={}, fileName={}", path, name);

        // An empty path fails with 404 before any import interactor is created.
        if (StringUtils.isEmpty(path)) {
            Log.w(TAG, "uploadResourceFile: no file path!");
            if (callback != null) {
                callback.onError(404, "no file path");
            }
            return;
        }

        FileImportInteractor interactor = new FileImportInteractorImpl();
        interactor.init(binderObject);
        FileImportInteractor.UploadFileFeed feed = new FileImportInteractor.UploadFileFeed();

        // generateUploadFileFeed fills the passed feed; mFeedId and mFileId are read from it right
        // after.
        interactor.generateUploadFileFeed(feed);
        Log.i(TAG, "uploadResourceFile(), uploadId={}, uploadFileId={}", feed.mFeedId, feed.mFileId);
        // Both ids must be non-empty. Otherwise the callback gets error 500 and no upload request
        // is sent.
        if (!StringUtils.isEmpty(feed.mFeedId) && !StringUtils.isEmpty(feed.mFileId)) {

            JsonRequest request = new JsonRequest("FLOW_UPLOAD_ATTACHMENT");
            request.setRequestId(UUID.randomUUID().toString());
            request.setItemId(flow.getId());
            // The object id is the binder id held by binderObject, not the flow.getObjectId() that
            // most other flow requests use.
            request.setObjectId(binderObject.getObjectId());
            request.setReportProgress(true);
            request.addDataItem("path", path);
            // A null name is sent as an empty string, so the name key is always present.
            request.addDataItem("name", name == null ? "" : name);
            request.addDataItem("upload_id", feed.mFeedId);
            request.addDataItem("upload_file_id", feed.mFileId);
            request.addOptionItem("attach_clip", isClip);

            Log.i(TAG, "uploadResourceFile(), req={}", request);
            binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

                @Override
                public void onResponse(JsonResponse response, String id) {
                    // Only SUCCESS and ERROR reach the callback; replies of any other code type
                    // are ignored here.
                    JsonResponse.ResponseCodeType type = response.getCodeType();
                    if (type == JsonResponse.ResponseCodeType.SUCCESS) {
                        BinderReference reference = null;
                        JsonResponseData data = response.getDatas();
                        if (data != null) {
                            String itemId = data.stringValueWithKey("item_id");
                            Log.d(TAG, "handleUploadResourceResponse(), id={}", itemId);

                            // A success with no data, or with an empty item_id, completes with
                            // null rather than failing, so callers must handle a null reference.
                            if (!StringUtils.isEmpty(itemId)) {
                                reference = new BinderReference();
                                reference.setId(itemId);
                                reference.setObjectId(binderObject.getObjectId());
                            }
                        }

                        if (callback != null) {
                            callback.onCompleted(reference);
                        }
                    } else if (type == JsonResponse.ResponseCodeType.ERROR) {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        } else {
            Log.w(TAG, "uploadResourceFile(), generate upload id failed.");
            if (callback != null) {
                callback.onError(500, "generate upload id failed");
            }
        }
    }

    /**
     * Drops all six subscriptions. Each unsubscribe method is guarded by its id, so a second
     * cleanup, or one before any subscribe, does nothing. The id caches and callbacks are left as
     * they are.
     */
    @Override
    public void cleanup() {
        unsubscribeFlow();
        unsubscribeActivities();
        unsubscribeReferences();
        unsubscribeChecklists();
        unsubscribeChecklistTasks();
        unsubscribeChecklistTemplates();
    }

    /**
     * Only the flow subscription also tells the server. It sends UNSUBSCRIBE_BOARD_FLOW with the
     * flow's object id and a fresh request id, with no response listener, before unregistering the
     * local listener. It reads flow, so it relies on init having run whenever a flow subscription
     * exists.
     */
    private void unsubscribeFlow() {
        if (StringUtils.isNotEmpty(flowSubscribeId)) {
            JsonRequest request = new JsonRequest("UNSUBSCRIBE_BOARD_FLOW");
            request.setObjectId(flow.getObjectId());
            request.setRequestId(UUID.randomUUID().toString());
            binderSdk.sendRequest(request, null);

            binderSdk.unregisterSubscribeListener(flowSubscribeId);
            flowSubscribeId = null;
        }
    }

    /**
     * The list subscriptions are dropped locally only: the listener is unregistered and the id
     * cleared, with no request sent to the server.
     */
    private void unsubscribeActivities() {
        if (StringUtils.isNotEmpty(activitiesSubscribeId)) {
            binderSdk.unregisterSubscribeListener(activitiesSubscribeId);
            activitiesSubscribeId = null;
        }
    }

    private void unsubscribeChecklists() {
        if (StringUtils.isNotEmpty(checklistsSubscribeId)) {
            binderSdk.unregisterSubscribeListener(checklistsSubscribeId);
            checklistsSubscribeId = null;
        }
    }

    private void unsubscribeChecklistTasks() {
        if (StringUtils.isNotEmpty(checklistTasksSubscribeId)) {
            binderSdk.unregisterSubscribeListener(checklistTasksSubscribeId);
            checklistTasksSubscribeId = null;
        }
    }

    private void unsubscribeChecklistTemplates() {
        if (StringUtils.isNotEmpty(checklistTemplatesSubscribeId)) {
            binderSdk.unregisterSubscribeListener(checklistTemplatesSubscribeId);
            checklistTemplatesSubscribeId = null;
        }
    }

    /**
     * Called at the start of subscribeReferences and from cleanup. !isEmpty here is the same test
     * as isNotEmpty in the other unsubscribe methods.
     */
    private void unsubscribeReferences() {
        if (!StringUtils.isEmpty(referencesSubscribeId)) {
            binderSdk.unregisterSubscribeListener(referencesSubscribeId);
            referencesSubscribeId = null;
        }
    }
}
