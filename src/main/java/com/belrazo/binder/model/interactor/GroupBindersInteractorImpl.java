/*
 * Keeps an id-keyed set of an organization's group binders in step with the server and reports
 * adds, updates, deletions and feed activity. init stores the org id, the change callback and the
 * SDK. subscribe then registers one subscribe listener under a fresh request id and sends a
 * long-lived list request. The listener's onExecute rebuilds binderMap from the first list, and
 * onResponse applies pushed ADD, UPDATE and DELETE entries to the same map, so later callbacks
 * reuse the same GroupBinder objects. Integration add and remove go out as one-shot requests, and
 * cleanup only drops the local listener.
 */
package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.GroupBinder;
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

public class GroupBindersInteractorImpl implements GroupBindersInteractor {
    private static final String TAG = "GroupBindersInteractorImpl";
    /**
     * Set only by init. subscribe and both integration requests dereference it, so init must run
     * before any of them.
     */
    private MxBinderSdk binderSdk;

    /**
     * Id of the active list subscription, or null when there is none. It is also the key the
     * subscribe listener is registered under, which is why cancelSubscription needs it to
     * unregister.
     */
    private String subscribeRequestId;
    private String orgId;
    private OnGroupBinderCallback groupBinderCallback;
    /**
     * Cache from binder id to GroupBinder, shared by both listener callbacks. It holds one
     * instance per id, so the created, updated, deleted and feed callbacks all hand out the same
     * objects.
     */
    private final Map<String, GroupBinder> binderMap = new HashMap<>();

    @Override
    public void init(final String orgId, final OnGroupBinderCallback callback) {
        // Only the org id is validated. A null callback is allowed, and every notification checks
        // for it before calling.
        if (orgId == null) {
            throw new IllegalArgumentException("Org id cannot be null!");
        }
        this.orgId = orgId;
        this.groupBinderCallback = callback;
        this.binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void subscribe(final Interactor.Callback<List<GroupBinder>> callback) {
        // Drops any earlier listener first, so calling subscribe again does not leave an older
        // listener registered under a stale id.
        cancelSubscription();

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        subscribeRequestId = UUID.randomUUID().toString();
        // The listener is registered under the new id before sendLongRequest runs, so a handler
        // for this id is already in place when the request goes out.
        binderSdk.registerSubscribeListener(subscribeRequestId, new MxBinderSdk.OnSubscribeListener() {
            // Handles pushes that arrive after the first reply. A null response is only logged,
            // and a non-success code is ignored; neither one reaches groupBinderCallback.
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response == null) {
                    Log.w(TAG, "handleRetrieveListUpdates(), no response");
                    return;
                }

                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData resp = response.getDatas();
                    if (resp != null) {
                        // A payload with an event key counts only as feed activity and returns
                        // early, so a boards list in the same payload is never applied.
                        if (resp.hasKey("event")) {
                            List<JsonResponseData> events = resp.datasWithKey("event");
                            if (events != null) {
                                for (final JsonResponseData event : events) {
                                    String eventName = event.stringValueWithKey("name");
                                    if ("GROUP_BOARD_UPDATE".equals(eventName)) {
                                        String groupBinderId = event.stringValueWithKey("group_board_id");
                                        // An id that is not yet in binderMap yields null, and
                                        // onLastFeedUpdated receives that null. Events with any
                                        // other name are skipped.
                                        GroupBinder groupBinder = binderMap.get(groupBinderId);
                                        if (groupBinderCallback != null) {
                                            groupBinderCallback.onLastFeedUpdated(groupBinder);
                                        }
                                    }
                                }
                            }
                            return;
                        }

                        List<GroupBinder> updatedGroupBinders = new ArrayList<>();
                        List<GroupBinder> createdGroupBinders = new ArrayList<>();
                        List<GroupBinder> deletedGroupBinders = new ArrayList<>();

                        List<JsonResponseData> groupBinderResps = resp.datasWithKey("boards");
                        if (groupBinderResps != null) {
                            for (final JsonResponseData groupBinderResp : groupBinderResps) {
                                String binderId = groupBinderResp.stringValueWithKey("id");
                                String operation = groupBinderResp.stringValueWithKey("operation");
                                // ADD reuses the cached instance when the id is already known. A
                                // repeated ADD therefore reports the same object as created again
                                // instead of making a second one.
                                if ("ADD".equals(operation)) {
                                    GroupBinder groupBinder = binderMap.get(binderId);
                                    if (groupBinder == null) {
                                        groupBinder = new GroupBinder(binderSdk, orgId, binderId);
                                        binderMap.put(binderId, groupBinder);
                                    }
                                    createdGroupBinders.add(groupBinder);
                                } else if ("UPDATE".equals(operation)) {
                                    // An UPDATE for an id missing from binderMap is dropped,
                                    // because there is no instance to report.
                                    GroupBinder groupBinder = binderMap.get(binderId);
                                    if (groupBinder != null) {
                                        updatedGroupBinders.add(groupBinder);
                                    }
                                } else if ("DELETE".equals(operation)) {
                                    // remove both evicts the entry and returns it, so a DELETE for
                                    // an unknown id, or a second DELETE for the same id, reports
                                    // nothing. Operations other than these three are ignored.
                                    GroupBinder groupBinder = binderMap.remove(binderId);
                                    if (groupBinder != null) {
                                        deletedGroupBinders.add(groupBinder);
                                    }
                                }
                            }
                        }

                        // Callbacks fire in a fixed order, created then updated then deleted, and
                        // empty lists are skipped. Example: boards [{id a, ADD}, {id b, DELETE}]
                        // with b cached gives onGroupBindersCreated([a]) and then
                        // onGroupBindersDeleted([b]), with no update call.
                        if (groupBinderCallback != null) {
                            if (!createdGroupBinders.isEmpty()) {
                                groupBinderCallback.onGroupBindersCreated(createdGroupBinders);
                            }
                            if (!updatedGroupBinders.isEmpty()) {
                                groupBinderCallback.onGroupBindersUpdated(updatedGroupBinders);
                            }
                            if (!deletedGroupBinders.isEmpty()) {
                                groupBinderCallback.onGroupBindersDeleted(deletedGroupBinders);
                            }
                        }
                    }
                }
            }

            // Handles the first reply to the list request. A null response is only logged, so the
            // caller's callback never fires in that case.
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                if (response == null) {
                    Log.w(TAG, "handleRetrieveListResponse(), no response");
                    return;
                }
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData resp = response.getDatas();
                    // Clearing before the rebuild makes a new subscribe replace the set rather
                    // than merge into it. Ids missing from the fresh list disappear, and every id
                    // that remains gets a new GroupBinder. The get check inside the loop only
                    // merges duplicate ids within this one list.
                    binderMap.clear();
                    List<JsonResponseData> groupBinderResps = resp != null ? resp.datasWithKey("boards") : null;
                    if (groupBinderResps != null) {
                        for (final JsonResponseData groupBinderResp : groupBinderResps) {
                            String binderId = groupBinderResp.stringValueWithKey("id");
                            GroupBinder groupBinder = binderMap.get(binderId);
                            if (groupBinder == null) {
                                groupBinder = new GroupBinder(binderSdk, orgId, binderId);
                                binderMap.put(binderId, groupBinder);
                            }
                        }
                    }
                    if (callback != null) {
                        // Hands out a new ArrayList, so the caller cannot change binderMap through
                        // it. Its order follows HashMap iteration, not the server's order. When
                        // the reply has no data or no boards, the list is empty.
                        callback.onCompleted(new ArrayList<>(binderMap.values()));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });

        // Must equal the id the listener was registered under, which ties this request to that
        // listener.
        request.setRequestId(subscribeRequestId);
        request.setObjectId(orgId);
        request.setSubscribe(true); // set subscribe
        request.addDataItem("property", "boards");

        Log.i(TAG, "subscribe(), req={}", request);
        binderSdk.sendLongRequest(request);
    }

    @Override
    public void subscribeGroupBinder(@NonNull GroupBinder groupBinder, Interactor.Callback<Void> callback) {
        // Sends a one-shot add_integration request for the binder's integration sequence under the
        // org id. The result comes through createResponseListener, not through the subscription
        // listener.
        JsonRequest request = new JsonRequest("add_integration");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(orgId);
        request.addDataItem("integration_sequence", groupBinder.getIntegrationSequence());
        binderSdk.sendRequest(request, createResponseListener(callback));
    }

    @Override
    public void unsubscribeGroupBinder(@NonNull GroupBinder groupBinder, Interactor.Callback<Void> callback) {
        // Counterpart of subscribeGroupBinder using remove_integration. Neither method touches
        // binderMap or the list subscription.
        JsonRequest request = new JsonRequest("remove_integration");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(orgId);
        request.addDataItem("integration_sequence", groupBinder.getIntegrationSequence());
        binderSdk.sendRequest(request, createResponseListener(callback));
    }

    @Override
    public void cleanup() {
        // Only the local listener is removed. No request goes to the server, and binderMap keeps
        // its contents.
        cancelSubscription();
    }

    private void cancelSubscription() {
        // isEmpty covers both null and "". Setting the id to null afterwards turns a second call
        // into a no-op.
        if (!StringUtils.isEmpty((CharSequence) subscribeRequestId)) {
            binderSdk.unregisterSubscribeListener(subscribeRequestId);
            subscribeRequestId = null;
        }
    }

    /**
     * With a null callback no listener is built, and null is handed to sendRequest. Otherwise a
     * null response is dropped silently, success becomes onCompleted(null), and any other code
     * becomes onError with the server's code and description.
     */
    private static MxBinderSdk.OnResponseListener createResponseListener(final Interactor.Callback<Void> callback) {
        if (callback != null) {
            return new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    if (response == null) {
                        return;
                    }
                    if (JsonResponse.ResponseCodeType.SUCCESS == response.getCodeType()) {
                        callback.onCompleted(null);
                    } else {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            };
        }

        return null;
    }
}
