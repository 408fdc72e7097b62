/*
 * Wraps a binder SDK so callers can list, subscribe to, create, change and query the current
 * user's binders and an organization's public binders. It does this by building JsonRequest
 * commands and turning JsonResponse data into UserBinder and OrgPublicBinder objects. Each request
 * is tagged with a fresh random UUID, except the two subscriptions, which reuse their subscription
 * id. Most operations report back on the passed Callback, and a null Callback is allowed and
 * simply skipped. Two caches hold shared state: userBinders, filled by subscribe and
 * retrieveBinders and consulted by createBinder and startConversation, and orgPublicBinders,
 * rebuilt by subscribeOrgPublicBinders. Each subscription must be ended with its unsubscribe
 * method, or with cleanup, before it can be started again, and ending it also drops the matching
 * listener.
 */
package com.belrazo.binder.model.interactor;

import android.os.Build;
import android.support.annotation.NonNull;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.OrgPublicBinder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.JsonHelper;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class UserBindersInteractorImpl implements UserBindersInteractor {

    private static final String TAG = "UserBindersInteractorImpl";

    /**
     * SDK connection fetched once in the constructor; every request and subscription goes through
     * it, and getUserId() supplies the object id that most requests and every UserBinder built
     * here carry.
     */
    private MxBinderSdk binderSdk;
    /**
     * Cache of user binders keyed by the user-board id, the "id" field of each board entry. It is
     * filled by the timeline subscription and by retrieveBinders, read by createBinder and
     * startConversation so a known binder comes back as the same instance, and emptied by
     * unsubscribe.
     */
    private Map<String, UserBinder> userBinders = new HashMap<>();
    /**
     * Cache of the subscribed organization's public binders keyed by their "id". Each full list in
     * subscribeOrgPublicBinders replaces it wholesale, its change events patch it, and
     * unsubscribeOrgPublicBinders empties it.
     */
    private Map<String, OrgPublicBinder> orgPublicBinders = new HashMap<>();

    /**
     * Receives created, updated and deleted batches from the timeline subscription; unsubscribe
     * sets it back to null, so it has to be set again for a later subscription.
     */
    private OnUserBinderCallback userBinderCallback;
    /**
     * Non-empty while the timeline subscription is active. It keys the registered subscribe
     * listener and also serves as the request id of the long request, and subscribe will not start
     * a second subscription while it is set.
     */
    private String timelineSubscriptionId;

    /**
     * Receives the whole cached public binder collection after each change batch of the org public
     * subscription; reset to null by unsubscribeOrgPublicBinders.
     */
    private OnOrgPublicBinderCallback orgPublicBinderCallback;
    /**
     * Non-empty while the org public subscription is active; plays the same double role as
     * timelineSubscriptionId, as listener key and as request id.
     */
    private String orgPublicSubscriptionId;


    /**
     * Takes the SDK from SdkFactory; subscribe, retrieveBinders and subscribeOrgPublicBinders
     * throw IllegalStateException if this left it null.
     */
    public UserBindersInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void setOnUserBinderCallback(OnUserBinderCallback callback) {
        this.userBinderCallback = callback;
    }

    /**
     * Org public binders and ordinary ones use different commands. An org public binder gets
     * UPDATE_ORG_PUBLIC_BOARD addressed to the current user, with an is_favorite data item
     * carrying the choice. An ordinary binder picks FAVORITE_BOARD or UNFAVORITE_BOARD from the
     * flag and is addressed by its own object id. In both cases the item id is the binder's
     * getId(). Success reports onCompleted(null); any other code passes the reply's error code and
     * description to onError.
     */
    @Override
    public void markBinderAsFavorite(final UserBinder binder, final boolean isFavorite, final Callback<Void> callback) {
        Log.d(TAG, "markBinderAsFavorite, binder={}, isFavorite={}", binder, isFavorite);
        JsonRequest request;
        if (binder.isOrgPublicBinder()) {
            request = new JsonRequest("UPDATE_ORG_PUBLIC_BOARD");
            request.setRequestId(UUID.randomUUID().toString());
            request.setObjectId(binderSdk.getUserId());
            request.setItemId(binder.getId());
            request.addDataItem("is_favorite", isFavorite);
        } else {
            String requestId = UUID.randomUUID().toString();
            request = new JsonRequest(isFavorite ? "FAVORITE_BOARD" : "UNFAVORITE_BOARD");
            request.setRequestId(requestId);
            request.setObjectId(binder.getObjectId());
            request.setItemId(binder.getId());
        }
        Log.d(TAG, "markBinderAsFavorite(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String seq) {
                Log.i(TAG, "markBinderAsFavorite(), response={}", response);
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
     * Org public binders are updated through UPDATE_ORG_PUBLIC_BOARD with an accessed_time of 0L
     * on the current user's object. Other binders send USER_CLEAR_USERBOARD_UNREAD_BADGE on the
     * binder's object id, naming the user board by getId() in the userboard_id data item rather
     * than as the item id.
     */
    @Override
    public void markBinderAsRead(final UserBinder binder, final Callback<Void> callback) {
        JsonRequest request;
        if (binder.isOrgPublicBinder()) {
            request = new JsonRequest("UPDATE_ORG_PUBLIC_BOARD");
            request.setRequestId(UUID.randomUUID().toString());
            request.setObjectId(binderSdk.getUserId());
            request.setItemId(binder.getId());
            request.addDataItem("accessed_time", 0L);
        } else {
            String requestId = UUID.randomUUID().toString();
            request = new JsonRequest("USER_CLEAR_USERBOARD_UNREAD_BADGE");
            request.setRequestId(requestId);
            request.setObjectId(binder.getObjectId());
            request.addDataItem("userboard_id", binder.getId());
        }

        Log.d(TAG, "markBinderAsRead(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String seq) {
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
     * Delegates to setNotificationLevel, mapping mute=true to level 20 and mute=false to level 0.
     * A null binder therefore reaches the callback as onError(404, ...) from there.
     */
    @Override
    public void mute(UserBinder binder, boolean mute, Callback<Void> callback) {
        Log.d(TAG, "mute(), userBinder={}, mute={}", binder, mute);
        setNotificationLevel(binder, mute ? 20 : 0, callback);
    }

    /**
     * Sends ACCEPT_BOARD through sendBinderRequest, which fills the object id and board id from
     * the binder; the reply only signals success or the server's error.
     */
    @Override
    public void acceptBinder(UserBinder binder, final Callback<Void> callback) {
        Log.d(TAG, "acceptBinder()");
        sendBinderRequest(binder, "ACCEPT_BOARD", new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String seq) {
                Log.d(TAG, "acceptBinder(), response={}", response);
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
     * Same flow as acceptBinder with DECLINE_BOARD; neither method changes the userBinders cache
     * itself.
     */
    @Override
    public void declineBinder(UserBinder binder, final Callback<Void> callback) {
        Log.d(TAG, "declineBinder()");
        sendBinderRequest(binder, "DECLINE_BOARD", new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String seq) {
                Log.d(TAG, "declineBinder(), response={}", response);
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
     * Unlike accept and decline, DELETE_BOARD sets no object id; the board is named only by
     * getBinderId() in the object_id data item. The cache is left as it is here.
     */
    @Override
    public void deleteBinder(UserBinder binder, final Callback<Void> callback) {
        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("DELETE_BOARD");
        request.setRequestId(requestId);
        request.addDataItem("object_id", binder.getBinderId());
        Log.d(TAG, "deleteBinder(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String seq) {
                Log.d(TAG, "deleteBinder(), response={}", response);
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
     * Subscribe timeline to get the updates.
     */
    @Override
    public void subscribe(boolean exceptMeet, final Callback<Collection<UserBinder>> callback) {
        // Same as asking for the timeline without org public boards.
        subscribe(exceptMeet, false, callback);
    }

    /**
     * Starts a single timeline subscription. The first call registers a subscribe listener and
     * sends a RETRIEVE_TIMELINE_V1 long request marked as a subscription, and its callback is
     * answered from the listener's onExecute with the cached collection. A call made while already
     * subscribed sends nothing, ignores its filter flags and answers the callback at once with
     * whatever userBinders holds. Created, updated and deleted notifications go to
     * userBinderCallback, not to this callback.
     */
    @Override
    public void subscribe(boolean exceptMeet, boolean includeOrgPublicBoards, final Callback<Collection<UserBinder>> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        // A null or empty id means no subscription is active. The id is assigned here, so later
        // calls take the else branch until unsubscribe clears it.
        if (StringUtils.isEmpty((CharSequence) timelineSubscriptionId)) {
            timelineSubscriptionId = UUID.randomUUID().toString();
            // The listener is registered under the new id before the request carrying that same id
            // is sent, so it is in place before any reply can come back.
            binderSdk.registerSubscribeListener(timelineSubscriptionId, new MxBinderSdk.OnSubscribeListener() {
                @Override
                public void onExecute(JsonResponse response, String seq) {
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        JsonResponseData data = response.getDatas();
                        List<JsonResponseData> datas = data.datasWithKey("boards");
                        if (datas != null) {
                            for (JsonResponseData binder : datas) {
                                // Each entry carries three ids: "id" is the user-board id used as
                                // the cache key, "board_id" goes to setInnerBinderId and
                                // "real_board_id" goes to setBinderId.
                                String id = binder.stringValueWithKey("id");
                                String userBinderId = binder.stringValueWithKey("board_id");
                                String binderId = binder.stringValueWithKey("real_board_id");
                                UserBinder userBinder = new UserBinder();
                                userBinder.setId(id);
                                userBinder.setObjectId(binderSdk.getUserId());
                                userBinder.setBinderId(binderId);
                                userBinder.setInnerBinderId(userBinderId);
                                // is_meet and last_feed_timestamp are read only when present,
                                // matching the properties requested below; absent keys leave the
                                // UserBinder defaults.
                                if (binder.hasKey("is_meet")) {
                                    userBinder.setIsMeet(binder.boolValueWithKey("is_meet"));
                                }
                                if (binder.hasKey("last_feed_timestamp")) {
                                    userBinder.setLastFeedTimestamp(binder.longValueWithKey("last_feed_timestamp"));
                                }
                                // put replaces by id, so when an id repeats within one reply the
                                // later entry wins.
                                userBinders.put(id, userBinder);
                            }
                        }

                        for (UserBinder binder : userBinders.values()) {
                            Log.d(TAG, "handleRetrieveListResponse, binder={}, name={}", binder.toString(), binder.getName());
                        }

                        if (callback != null) {
                            // The callback gets the HashMap's live values view, not a copy, so
                            // later cache changes show through it.
                            callback.onCompleted(userBinders.values());
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(0, response.toString());
                        }
                    }
                }

                @Override
                public void onResponse(JsonResponse response, String seq) {
                    if(response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        JsonResponseData data = response.getDatas();
                        List<JsonResponseData> datas = data.datasWithKey("boards");
                        if (datas != null) {
                            List<UserBinder> createdBinders = null;
                            List<UserBinder> updatedBinders = null;
                            List<UserBinder> deletedBinders = null;
                            for (JsonResponseData binder : datas) {
                                String id = binder.stringValueWithKey("id");
                                String operation = binder.stringValueWithKey("operation");
                                // ADD reuses a cached instance when one exists; otherwise it
                                // caches a new one holding only the id and the current user id.
                                // Either way the binder is reported as created, so a repeated ADD
                                // reports the same instance again.
                                if ("ADD".equals(operation)) {
                                    UserBinder userBinder = userBinders.get(id);
                                    if (userBinder == null) {
                                        userBinder = new UserBinder();
                                        userBinder.setId(id);
                                        userBinder.setObjectId(binderSdk.getUserId());
                                        userBinders.put(id, userBinder);
                                    }
                                    if (createdBinders == null) {
                                        createdBinders = new ArrayList<>();
                                    }
                                    createdBinders.add(userBinder);
                                } else if ("UPDATE".equals(operation)) {
                                    UserBinder userBinder = userBinders.get(id);
                                    if (userBinder != null) {
                                        if (updatedBinders == null) {
                                            updatedBinders = new ArrayList<>();
                                        }
                                        updatedBinders.add(userBinder);
                                        userBinder.clearCache();
                                    }
                                } else if ("DELETE".equals(operation)) {
                                    if (deletedBinders == null) {
                                        deletedBinders = new ArrayList<>();
                                    }
                                    UserBinder userBinder = userBinders.remove(id);
                                    if (userBinder == null) {
                                        userBinder = new UserBinder();
                                        userBinder.setId(id);
                                        userBinder.setObjectId(binderSdk.getUserId());
                                    }
                                    deletedBinders.add(userBinder);
                                }
                            }
                            // Listeners fire in the fixed order created, updated, deleted, after
                            // the whole batch has been applied to the cache; with no callback set,
                            // the cache still changes.
                            if(userBinderCallback != null) {
                                if (createdBinders != null && !createdBinders.isEmpty()) {
                                    userBinderCallback.onUserBindersCreated(createdBinders);
                                }
                                if (updatedBinders != null && !updatedBinders.isEmpty()) {
                                    userBinderCallback.onUserBindersUpdated(updatedBinders);
                                }
                                if (deletedBinders != null && !deletedBinders.isEmpty()) {
                                    userBinderCallback.onUserBindersDeleted(deletedBinders);
                                }
                            }
                        }
                    }
                }
            });
            // The request id is the subscription id, and setSubscribe(true) with sendLongRequest
            // sends it as the subscription request. No OnResponseListener is passed, so its
            // replies are handled only through the listener registered under that id.
            JsonRequest request = new JsonRequest("RETRIEVE_TIMELINE_V1");
            request.setRequestId(timelineSubscriptionId);
            request.setObjectId(binderSdk.getUserId());
            request.setSubscribe(true);
            // except_meet is added as a filter, while the org public choice is sent as an option
            // item plus one more requested property.
            if (exceptMeet) {
                request.addFilter("except_meet");
            }
            if (includeOrgPublicBoards) {
                request.addOptionItem("show_org_public_board", true);
            }
            // Properties name the optional fields each board entry should carry; is_meet and
            // last_feed_timestamp are the ones onExecute reads when present.
            List<String> properties = new ArrayList<>();
            properties.add("is_meet");
            properties.add("last_feed_timestamp");
            if (includeOrgPublicBoards) {
                properties.add("is_org_public_board");
            }
            request.addDataItem("properties", properties);
            Log.d(TAG, "subscribe(), request={}", request);
            binderSdk.sendLongRequest(request);
        } else {
            // While subscribed, a second subscribe is logged and answered from the cache; the
            // flags of this call only take effect after unsubscribe and a fresh subscribe.
            Log.w(TAG, "subscribe(), it is already subscribed, please call unsubscribe() first!");
            if (callback != null) {
                callback.onCompleted(userBinders.values());
            }
        }
    }

    /**
     * The cache is cleared on every call, even when nothing was subscribed. The listener is
     * unregistered and the id and userBinderCallback are reset only while a subscription is
     * active, so a repeated call only clears the cache again and subscribe can then start afresh.
     */
    @Override
    public void unsubscribe() {
        userBinders.clear();
        if (!StringUtils.isEmpty((CharSequence) timelineSubscriptionId)) {
            binderSdk.unregisterSubscribeListener(timelineSubscriptionId);
            timelineSubscriptionId = null;
            userBinderCallback = null;
        }
    }

    /**
     * One-shot variant of the timeline fetch: a fresh request id, no subscription, no properties
     * list and no org public option, with the hasKey checks covering fields the reply may lack.
     * Its reply is parsed like the subscription snapshot and also writes into the shared
     * userBinders cache. The callback therefore receives every cached binder, including ones from
     * an active subscription, not only those in this reply.
     */
    @Override
    public void retrieveBinders(boolean exceptMeet, final Callback<Collection<UserBinder>> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }
        JsonRequest request = new JsonRequest("RETRIEVE_TIMELINE_V1");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        if (exceptMeet) {
            request.addFilter("except_meet");
        }
        Log.d(TAG, "retrieveBinders(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String seq) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    List<JsonResponseData> datas = data.datasWithKey("boards");
                    if (datas != null) {
                        for (JsonResponseData binder : datas) {
                            String id = binder.stringValueWithKey("id");
                            String userBinderId = binder.stringValueWithKey("board_id");
                            String binderId = binder.stringValueWithKey("real_board_id");
                            UserBinder userBinder = new UserBinder();
                            userBinder.setId(id);
                            userBinder.setObjectId(binderSdk.getUserId());
                            userBinder.setBinderId(binderId);
                            userBinder.setInnerBinderId(userBinderId);
                            if (binder.hasKey("is_meet")) {
                                userBinder.setIsMeet(binder.boolValueWithKey("is_meet"));
                            }
                            if (binder.hasKey("last_feed_timestamp")) {
                                userBinder.setLastFeedTimestamp(binder.longValueWithKey("last_feed_timestamp"));
                            }
                            userBinders.put(id, userBinder);
                        }
                    }

                    for (UserBinder binder : userBinders.values()) {
                        Log.d(TAG, "handleRetrieveListResponse, binder={}, name={}", binder.toString(), binder.getName());
                    }

                    if (callback != null) {
                        callback.onCompleted(userBinders.values());
                    }
                } else {
                    if (callback != null) {
                        callback.onError(0, response.toString());
                    }
                }
            }
        });
    }

    /**
     * Throws IllegalArgumentException on null invitees. Only non-empty invitee lists are sent,
     * under the keys email, user_ids and team_ids; unique ids and org ids are not part of this
     * request. The resulting binders carry only an id and the current user id and are not put into
     * the cache.
     */
    @Override
    public void retrieveSimilarBinders(InviteesVO invitees, final Callback<List<UserBinder>> callback) {
        if (invitees == null) {
            throw new IllegalArgumentException("<invitees> must not be null");
        }
        JsonRequest req = new JsonRequest("GET_SIMILAR_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());

        List<String> emails = invitees.getEmails();
        if (emails != null && !emails.isEmpty()) {
            req.addDataItem("email", emails);
        }
        List<String> userIds = invitees.getUserIds();
        if (userIds != null && !userIds.isEmpty()) {
            req.addDataItem("user_ids", userIds);
        }
        List<String> teamIds = invitees.getTeamIds();
        if (teamIds != null && !teamIds.isEmpty()) {
            req.addDataItem("team_ids", teamIds);
        }

        Log.d(TAG, "retrieveSimilarBinders(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String seq) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<UserBinder> result = new ArrayList<>();
                    JsonResponseData data = resp.getDatas();
                    List<JsonResponseData> datas = data.datasWithKey("boards");
                    if (datas != null) {
                        for (JsonResponseData binderData : datas) {
                            String id = binderData.stringValueWithKey("id");
                            UserBinder binder = new UserBinder();
                            binder.setId(id);
                            binder.setObjectId(binderSdk.getUserId());
                            result.add(binder);
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(result);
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
     * An empty id returns after a warning without calling the callback. On success, the callback
     * receives null when the reply has no data or an empty id, and otherwise a bare binder with
     * the returned id.
     */
    @Override
    public void queryBinder(@NonNull String binderId, final Callback<UserBinder> callback) {
        if (StringUtils.isEmpty((CharSequence) binderId)) {
            Log.w(TAG, "queryBinder(), <binderId> cannot be empty!");
            return;
        }
        JsonRequest req = new JsonRequest("USER_QUERY_USERBOARD_BY_BOARD_ID");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("id", binderId);
        Log.d(TAG, "queryBinder(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String seq) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    UserBinder binder = null;
                    JsonResponseData data = resp.getDatas();
                    if (data != null) {
                        String inviteeId = data.stringValueWithKey("id");
                        if (!StringUtils.isEmpty((CharSequence) inviteeId)) {
                            binder = new UserBinder();
                            binder.setId(inviteeId);
                            binder.setObjectId(binderSdk.getUserId());
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(binder);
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
     * Same flow as queryBinder, keyed by meet_key; here a binder is built whenever reply data
     * exists, even if its id is missing or empty.
     */
    @Override
    public void queryMeet(@NonNull String meetId, final Callback<UserBinder> callback) {
        if (StringUtils.isEmpty((CharSequence) meetId)) {
            Log.w(TAG, "queryMeet(), <meetId> cannot be empty!");
            return;
        }
        JsonRequest req = new JsonRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("meet_key", meetId);
        Log.d(TAG, "queryMeet(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String seq) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    UserBinder binder = null;
                    JsonResponseData data = resp.getDatas();
                    if (data != null) {
                        String userBinderId = data.stringValueWithKey("id");
                        binder = new UserBinder();
                        binder.setId(userBinderId);
                        binder.setObjectId(binderSdk.getUserId());
                    }
                    if (callback != null) {
                        callback.onCompleted(binder);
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
     * Creates an unrestricted binder through the full overload.
     */
    @Override
    public void createBinder(String name, Callback<UserBinder> callback) {
        createBinder(name,false,callback);
    }

    /**
     * A null name is sent as an empty string, and is_restricted is only added when true. The new
     * id from the reply is looked up in userBinders, so if the timeline subscription has already
     * cached it, the caller gets that same instance; otherwise a bare binder is returned without
     * being cached.
     */
    @Override
    public void createBinder(final String name, boolean restricted, final Callback<UserBinder> callback) {
        final String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("CREATE_BOARD");
        request.setRequestId(requestId);
        request.addDataItem("name", name != null ? name : "");
        if (restricted) {
            request.addDataItem("is_restricted", true);
        }
        Log.d(TAG, "createBinder(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String seq) {
                Log.d(TAG, "handleCreateBinderResponse, " + response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    String id = data.stringValueWithKey("id");
                    UserBinder userBinder = userBinders.get(id);
                    if (userBinder == null) {
                        userBinder = new UserBinder();
                        userBinder.setId(id);
                        userBinder.setObjectId(binderSdk.getUserId());
                    }
                    if (callback != null) {
                        callback.onCompleted(userBinder);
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
     * Deprecated overload that sends invite_directly=false.
     */
    @Deprecated
    @Override
    public void startConversation(InviteesVO invitees, final Callback<UserBinder> callback) {
        startConversation(invitees, false, callback);
    }

    /**
     * Throws IllegalArgumentException on null invitees. Each invitee list is added only when
     * non-empty, invite_directly is sent in every case, and the reply id is resolved against the
     * cache as createBinder does.
     */
    @Override
    public void startConversation(InviteesVO invitees, boolean inviteDirectly, final Callback<UserBinder> callback) {
        if (invitees == null) {
            throw new IllegalArgumentException("invitees must not be null");
        }

        final String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("CREATE_CONVERSATION");
        request.setRequestId(requestId);
        List<String> emails = invitees.getEmails();
        if (emails != null && !emails.isEmpty()) {
            request.addDataItem("emails", emails);
        }
        List<String> userIds = invitees.getUserIds();
        if (userIds != null && !userIds.isEmpty()) {
            request.addDataItem("user_ids", userIds);
        }
        List<String> uniqueIds = invitees.getUniqueIds();
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            request.addDataItem("unique_ids", uniqueIds);
        }

        // Cross-organization invitees become one map per organization, in the map's iteration
        // order: {o1: [u1, u2]} becomes [{org_id: o1, unique_ids: [u1, u2]}]. On API levels below
        // KITKAT the list goes out as a JSON string from JsonHelper.stringify, otherwise as the
        // list itself.
        Map<String, List<String>> orgIds = invitees.getOrgIds();
        if (orgIds != null && !orgIds.isEmpty()) {
            List<Map<String, Object>> restbl = new ArrayList<>();
            for(String orgId : orgIds.keySet()) {
                Map<String, Object> resitem = new HashMap<>();
                resitem.put("org_id", orgId);
                resitem.put("unique_ids", orgIds.get(orgId));
                restbl.add(resitem);
            }
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                request.addDataItem("cross_org_unique_ids", JsonHelper.stringify(restbl));
            } else {
                request.addDataItem("cross_org_unique_ids", restbl);
            }
        }

        request.addOptionItem("invite_directly",inviteDirectly);
        Log.d(TAG, "startConversation(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String seq) {
                Log.d(TAG, "handleCreateBinderResponse, " + response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    String id = data.stringValueWithKey("id");
                    UserBinder userBinder = userBinders.get(id);
                    if (userBinder == null) {
                        userBinder = new UserBinder();
                        userBinder.setId(id);
                        userBinder.setObjectId(binderSdk.getUserId());
                    }
                    if (callback != null) {
                        callback.onCompleted(userBinder);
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
     * Unlike startConversation, null invitees only logs and returns without calling the callback.
     * The request carries the same invitee fields as startConversation but no invite option. The
     * result list here is a new local one, so the userBinders cache field is left as it is.
     */
    @Override
    public void retrieveConversations(InviteesVO invitees, final Callback<List<UserBinder>> callback) {
        if (invitees == null) {
            Log.w(TAG, "retrieveConversations(), <inviteesVO> cannot be null!!");
            return;
        }
        JsonRequest req = new JsonRequest("GET_CONVERSATION");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        List<String> emails = invitees.getEmails();
        if (emails != null && !emails.isEmpty()) {
            req.addDataItem("emails", emails);
        }
        List<String> userIds = invitees.getUserIds();
        if (userIds != null && !userIds.isEmpty()) {
            req.addDataItem("user_ids", userIds);
        }
        List<String> uniqueIds = invitees.getUniqueIds();
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            req.addDataItem("unique_ids", uniqueIds);
        }

        // Org ids are packed exactly as in startConversation, including the pre-KITKAT string
        // form.
        Map<String, List<String>> orgIds = invitees.getOrgIds();
        if (orgIds != null && !orgIds.isEmpty()) {
            List<Map<String, Object>> restbl = new ArrayList<>();
            for(String orgId : orgIds.keySet()) {
                Map<String, Object> resitem = new HashMap<>();
                resitem.put("org_id", orgId);
                resitem.put("unique_ids", orgIds.get(orgId));
                restbl.add(resitem);
            }
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                req.addDataItem("cross_org_unique_ids", JsonHelper.stringify(restbl));
            } else {
                req.addDataItem("cross_org_unique_ids", restbl);
            }
        }

        Log.d(TAG, "retrieveConversations(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String seq) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<UserBinder> userBinders = new ArrayList<>();
                    JsonResponseData data = resp.getDatas();
                    if (data != null) {
                        List<JsonResponseData> datas = data.datasWithKey("boards");
                        if (datas != null) {
                            for (JsonResponseData binderData : datas) {
                                String id = binderData.stringValueWithKey("id");
                                UserBinder binder = new UserBinder();
                                binder.setId(id);
                                binder.setObjectId(binderSdk.getUserId());
                                userBinders.add(binder);
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(userBinders);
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
     * Sends RETRIEVE_SHARED_BOARDS naming the given user id. The listener appends one bare binder,
     * holding id and current user id, per board in a successful reply to sharedBinders, and it
     * tolerates missing data or a missing boards list. A failed reply is only logged.
     */
    @Override
    public List<UserBinder> getSharedBinders(String sharingID) {

        final List<UserBinder> sharedBinders = new ArrayList<>();

        JsonRequest request = new JsonRequest("RETRIEVE_SHARED_BOARDS");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("user_id", sharingID);

        Log.d(TAG, "fetchSharedBinders(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String seq) {
                Log.i(TAG, "fetchSharedBinders(), response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    List<JsonResponseData> datas = data == null ? null : data.datasWithKey("boards");
                    if (datas != null) {
                        for (JsonResponseData binder : datas) {
                            String id = binder.stringValueWithKey("id");
                            UserBinder userBinder = new UserBinder();
                            userBinder.setId(id);
                            userBinder.setObjectId(binderSdk.getUserId());
                            sharedBinders.add(userBinder);
                        }
                    }
                }
            }
        });
        return sharedBinders;
    }

    /**
     * Ends both subscriptions and empties both caches; for either one that is not active, its call
     * only clears the cache.
     */
    @Override
    public void cleanup() {
        unsubscribe();
        unsubscribeOrgPublicBinders();
    }

    /**
     * A null binder or an empty name returns with a warning and no callback. The source is named
     * by getBinderId() rather than the user-board id. On success the callback receives a bare
     * binder for the returned id of the copy, or null when the reply has no data.
     */
    @Override
    public void duplicateBinder(UserBinder binder, String name, final Callback<UserBinder> callback) {
        if (binder == null) {
            Log.w(TAG, "duplicateBinder(), <userBinder> cannot be null!");
            return;
        }
        if (StringUtils.isEmpty((CharSequence) name)) {
            Log.w(TAG, "duplicateBinder(), <newName> cannot be empty!");
            return;
        }
        JsonRequest req = new JsonRequest("DUPLICATE_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        // name of the new duplicated one.
        req.addDataItem("name", name);
        // The ID of the source binder (binder_id)
        req.addDataItem("id", binder.getBinderId());
        Log.d(TAG, "duplicateBinder(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String seq) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    UserBinder newBinder = null;
                    JsonResponseData data = resp.getDatas();
                    if (data != null) {
                        String inviteeId = data.stringValueWithKey("id");
                        newBinder = new UserBinder();
                        newBinder.setId(inviteeId);
                        newBinder.setObjectId(binderSdk.getUserId());
                    }
                    if (callback != null) {
                        callback.onCompleted(newBinder);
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
     * A null binder or null invitees returns without a callback. Unlike most requests, the object
     * id is the binder's getBinderId(), and the request goes out silent when the SDK reports
     * notifications off for that binder. access_type, email_off (from selfDestruct) and
     * invite_directly are sent in every case, and the message only when non-empty. Each invitee
     * list is added only when non-empty, with org ids packed as in startConversation.
     */
    @Override
    public void inviteMembers(UserBinder binder, InviteesVO invitees, int accessType, String welcomeMsg, boolean selfDestruct, boolean inviteDirectly, final Interactor.Callback<Void> callback) {
        if (binder == null || invitees == null) {
            Log.w(TAG, "inviteMembers(), <binder> or <invitees> cannot be null!");
            return;
        }
        final JsonRequest request = new JsonRequest("BOARD_INVITE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getBinderId());
        if(binderSdk.isSendNotificationOff(binder.getBinderId())) {
            request.setSilent(true);
        }
        request.addDataItem("access_type", accessType);
        List<String> emails = invitees.getEmails();
        if (emails != null && !emails.isEmpty()) {
            request.addDataItem("emails", emails);
        }
        List<String> userIds = invitees.getUserIds();
        if (userIds != null && !userIds.isEmpty()) {
            request.addDataItem("user_ids", userIds);
        }
        List<String> uniqueIds = invitees.getUniqueIds();
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            request.addDataItem("unique_ids", uniqueIds);
        }
        List<String> teamIds = invitees.getTeamIds();
        if (teamIds != null && !teamIds.isEmpty()) {
            request.addDataItem("team_ids", teamIds);
        }

        Map<String, List<String>> orgIds = invitees.getOrgIds();
        if (orgIds != null && !orgIds.isEmpty()) {
            List<Map<String, Object>> restbl = new ArrayList<>();
            for(String orgId : orgIds.keySet()) {
                Map<String, Object> resitem = new HashMap<>();
                resitem.put("org_id", orgId);
                resitem.put("unique_ids", orgIds.get(orgId));
                restbl.add(resitem);
            }
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                request.addDataItem("cross_org_unique_ids", JsonHelper.stringify(restbl));
            } else {
                request.addDataItem("cross_org_unique_ids", restbl);
            }
        }

        if(!StringUtils.isEmpty((CharSequence) welcomeMsg)) {
            request.addDataItem("message", welcomeMsg);
        }
        request.addOptionItem("email_off", selfDestruct);
        request.addOptionItem("invite_directly", inviteDirectly);

        Log.d(TAG, "inviteMembers(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String seq) {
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
     * Only emails, user ids and unique ids are examined. When all three are null or empty, no
     * request is sent and the callback gets (false, null) at once. Otherwise a successful reply
     * gives (true, null), and a failed reply gives (false, members). Here members holds the
     * non-empty email, user id and unique id lists from the reply data, so a failed reply without
     * data yields an empty InviteesVO.
     */
    @Override
    public void checkIfExistExternalMembers(InviteesVO inviteeVO, final OnRestrictCallback callback) {
        if (inviteeVO == null) {
            Log.w(TAG, "checkIfExistExternalMembers(), <inviteesVO> cannot be null");
            return;
        }

        boolean existEmail = false,existUserId = false,existUniqueId = false;
        List<String> emails = inviteeVO.getEmails();
        List<String> userIds = inviteeVO.getUserIds();
        List<String> uniqueIds = inviteeVO.getUniqueIds();

        JsonRequest request = new JsonRequest("CONVERSATION_CHECK_USER_ISRESTRICT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        if (emails != null && emails.size() > 0) {
            existEmail = true;
            request.addDataItem("emails", emails);
        }
        if (userIds != null && userIds.size() > 0) {
            existUserId = true;
            request.addDataItem("user_ids", userIds);
        }
        if (uniqueIds != null && uniqueIds.size() > 0) {
            existUniqueId = true;
            request.addDataItem("unique_ids", uniqueIds);
        }
        Log.d(TAG, "checkIfExistExternalMembers(), request={}", request);
        // The three flags record which lists were added while the request was built; the request
        // is logged even when it is then dropped here.
        if (!existEmail && !existUserId && !existUniqueId) {
            if (callback != null) {
                callback.onCompleted(false, null);
            }
            return;
        }
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String seq) {
                if (response.isRequestSuccess()) {
                    // no denied members
                    if (callback != null) {
                        callback.onCompleted(true, null);
                    }
                } else {
                    InviteesVO externalMembers = new InviteesVO();
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        List<String> emails = data.stringArrayValueWithKey("emails");
                        List<String> userIds = data.stringArrayValueWithKey("user_ids");
                        List<String> uniqueIds = data.stringArrayValueWithKey("unique_ids");
                        if (emails != null && emails.size() > 0) {
                            externalMembers.setEmails(emails);
                        }
                        if (userIds != null && userIds.size() > 0) {
                            externalMembers.setUserIds(userIds);
                        }
                        if (uniqueIds != null && uniqueIds.size() > 0) {
                            externalMembers.setUniqueIds(uniqueIds);
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(false, externalMembers);
                    }
                }
            }
        });
    }

    /**
     * An empty id returns without a callback. GET_BOARD's reply is read as a boards list and only
     * the first entry's id is used, so an empty or missing list gives null. The result is not
     * stored in userBinders.
     */
    @Override
    public void fetchUserBinder(@NonNull String binderId, final Callback<UserBinder> callback) {
        if (StringUtils.isEmpty((CharSequence) binderId)) {
            return;
        }
        JsonRequest req = new JsonRequest("GET_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("id",binderId);
        Log.d(TAG, "fetchUserBinder: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String seq) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS){
                    UserBinder binder = null;
                    JsonResponseData data = resp.getDatas();
                    List<JsonResponseData> datas = data.datasWithKey("boards");
                    if(datas != null && !datas.isEmpty()) {
                        String id = datas.get(0).stringValueWithKey("id");
                        binder = new UserBinder();
                        binder.setId(id);
                        binder.setObjectId(binderSdk.getUserId());
                        // TODO update map?
                    }

                    if (callback != null) {
                        callback.onCompleted(binder);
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
     * A null binder is answered right away with onError(404, ...), so even this guard reports to
     * the callback. The level is sent unchanged as push_notification_level, with the user-board id
     * as item id on the current user's object.
     */
    @Override
    public void setNotificationLevel(UserBinder userBinder, int level, final Interactor.Callback<Void> callback) {
        if (userBinder == null) {
            if (callback != null) {
                callback.onError(404, "no user board.");
            }
            return;
        }

        final JsonRequest req = new JsonRequest("UPDATE_NOTIFICATION_LEVEL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.setItemId(userBinder.getId());
        req.addDataItem("push_notification_level", level);
        Log.d(TAG, "setNotificationLevel: req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String seq) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS){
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
     * Each call replaces the previous callback; unsubscribeOrgPublicBinders resets it to null.
     */
    @Override
    public void setOnOrgPublicBinderCallback(OnOrgPublicBinderCallback callback) {
        orgPublicBinderCallback = callback;
    }

    /**
     * Starts one subscription to the public binder list of orgId through RETRIEVE_LIST on the
     * org_public_boards property, registering the listener before sending the long request, as
     * subscribe does. Unlike subscribe, a call made while already subscribed only logs: its
     * callback is not invoked, and a different orgId has no effect until
     * unsubscribeOrgPublicBinders runs.
     */
    @Override
    public void subscribeOrgPublicBinders(@NonNull final String orgId, final Callback<Collection<OrgPublicBinder>> callback) {
        if (binderSdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        if (StringUtils.isEmpty((CharSequence) orgPublicSubscriptionId)) {
            orgPublicSubscriptionId = UUID.randomUUID().toString();
            binderSdk.registerSubscribeListener(orgPublicSubscriptionId, new MxBinderSdk.OnSubscribeListener() {
                @Override
                public void onExecute(JsonResponse response, String seq) {
                    Log.d(TAG, "handleRetrieveOrgPublicBinderListResponse, response={}", response);
                    if (response.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
                        Log.w(TAG, "handleRetrieveOrgPublicBinderListResponse error, response={}", response);
                        if (callback != null) {
                            callback.onError(0, response.toString());
                        }
                        return;
                    }

                    JsonResponseData data = response.getDatas();
                    if (data == null) {
                        Log.w(TAG, "handleRetrieveOrgPublicBinderListResponse unexcpet result, data absent");
                    } else {
                        List<JsonResponseData> datas = data.datasWithKey("org_public_boards");
                        if (datas == null) {
                            Log.w(TAG, "handleRetrieveOrgPublicBinderListResponse unexcpet result, boards absent");
                        } else {
                            orgPublicBinders.clear();
                            for (JsonResponseData binder : datas) {
                                // Here "id" is the public binder's id and cache key, passed with
                                // the subscribed orgId to OrgPublicBinder, while "board_id"
                                // becomes the inner binder id.
                                String binderId = binder.stringValueWithKey("id");
                                String userBinderId = binder.stringValueWithKey("board_id");
                                OrgPublicBinder orgPublicBinder = new OrgPublicBinder(orgId, binderId);
                                orgPublicBinder.setInnerBinderId(userBinderId);

                                orgPublicBinders.put(binderId, orgPublicBinder);
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(orgPublicBinders.values());
                    }
                }

                // Applies change entries to the cache, then hands the whole cached collection, not
                // just the changed entries, to orgPublicBinderCallback. Failures and missing data
                // only log and return without notifying.
                @Override
                public void onResponse(JsonResponse response, String seq) {
                    if (response.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
                        Log.i(TAG, "handleOrgPublicBindersUpdate error, response={}", response);
                        return;
                    }

                    JsonResponseData data = response.getDatas();
                    if (data == null) {
                        Log.w(TAG, "handleOrgPublicBindersUpdate unexcpet result, data absent");
                        return;
                    }

                    List<JsonResponseData> datas = data.datasWithKey("org_public_boards");
                    if (datas == null) {
                        Log.w(TAG, "handleOrgPublicBindersUpdate unexcpet result, boards absent");
                        return;
                    }

                    for (JsonResponseData binderData : datas) {
                        String binderId = binderData.stringValueWithKey("id");
                        OrgPublicBinder orgPublicBinder = orgPublicBinders.get(binderId);
                        // An uncached id gets a fresh instance up front, stored only if the
                        // operation is ADD or UPDATE. Both of those therefore insert when missing
                        // and leave an existing instance untouched, while DELETE of an unknown id
                        // changes nothing. Example: cache {p1} with entries UPDATE p2 and DELETE
                        // p1 ends as {p2}. Instances made here get no inner binder id.
                        boolean cached = true;
                        if (orgPublicBinder == null) {
                            orgPublicBinder = new OrgPublicBinder(orgId, binderId);
                            cached = false;
                        }

                        String operation = binderData.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            if (!cached) {
                                orgPublicBinders.put(binderId, orgPublicBinder);
                            }
                        } else if ("UPDATE".equals(operation)) {
                            if (!cached) {
                                orgPublicBinders.put(binderId, orgPublicBinder);
                            }
                        } else if ("DELETE".equals(operation)) {
                            if (cached) {
                                orgPublicBinders.remove(binderId);
                            }
                        }
                    }

                    // Called after every successful batch, even one that changed nothing.
                    if(orgPublicBinderCallback != null) {
                        orgPublicBinderCallback.onUpdated(orgPublicBinders.values());
                    }
                }
            });

            // The request id is the subscription id and the object is the org, the same orgId that
            // every cached OrgPublicBinder of this subscription is built with.
            final JsonRequest request = new JsonRequest("RETRIEVE_LIST");
            request.setRequestId(orgPublicSubscriptionId);
            request.setObjectId(orgId);
            request.addDataItem("property","org_public_boards");
            request.setSubscribe(true);
            Log.d(TAG, "subscribeOrgPublicBinders(), request={}", request);
            binderSdk.sendLongRequest(request);
        } else {
            Log.w(TAG, "subscribeOrgPublicBinders(), it is already subscribed, please call unsubscribe() first!");
        }
    }

    /**
     * Same pattern as unsubscribe: the cache is cleared on every call, while the listener, id and
     * callback are reset only when a subscription is active.
     */
    @Override
    public void unsubscribeOrgPublicBinders() {
        orgPublicBinders.clear();
        if (!StringUtils.isEmpty((CharSequence) orgPublicSubscriptionId)) {
            binderSdk.unregisterSubscribeListener(orgPublicSubscriptionId);
            orgPublicSubscriptionId = null;
            orgPublicBinderCallback = null;
        }
    }

    /**
     * The org comes from the orgId argument and the item from the binder's getId(); the reply only
     * signals success or the server's error.
     */
    @Override
    public void followOrgPublicBinder(@NonNull String orgId, @NonNull OrgPublicBinder orgPublicBinder, Callback<Void> callback) {
        final JsonRequest request = new JsonRequest("FOLLOW_ORG_PUBLIC_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(orgId);
        request.setItemId(orgPublicBinder.getId());
        Log.d(TAG, "followOrgPublicBinder(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String seq) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS){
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
     * Mirrors followOrgPublicBinder, but takes the org from orgPublicBinder.getObjectId() instead
     * of a separate argument.
     */
    @Override
    public void unfollowOrgPublicBinder(@NonNull OrgPublicBinder orgPublicBinder, Callback<Void> callback) {
        final JsonRequest request = new JsonRequest("UNFOLLOW_ORG_PUBLIC_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(orgPublicBinder.getObjectId());
        request.setItemId(orgPublicBinder.getId());
        Log.d(TAG, "followOrgPublicBinder(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String seq) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS){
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
     * Used by acceptBinder and declineBinder. It throws IllegalArgumentException for an empty
     * command, otherwise builds the request with a fresh id, the binder's object id and its
     * getBinderId() in the id data item. The listener is passed straight to the SDK.
     */
    private <T> void sendBinderRequest(UserBinder userBinder, String command, MxBinderSdk.OnResponseListener callback) {
        if (StringUtils.isEmpty((CharSequence) command)) {
            throw new IllegalArgumentException("<type> must not be empty");
        }
        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest(command);
        request.setRequestId(requestId);
        request.setObjectId(userBinder.getObjectId());
        request.addDataItem("id", userBinder.getBinderId());
        Log.d(TAG, "sendRequest(), request={}", request);
        binderSdk.sendRequest(request, callback);
    }
}
