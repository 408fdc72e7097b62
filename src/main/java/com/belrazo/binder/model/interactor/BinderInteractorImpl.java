/*
 * Drives one binder through the SDK: each operation builds a JsonRequest against the binder's
 * object id, sends it, and turns the reply into a Callback success or error. Live data comes from
 * long subscription requests for board state, members, waiting-room users, tags and transactions,
 * each keyed by a fresh UUID that serves as both the listener key and the request id. For the list
 * subscriptions, onExecute replies carry a full list that seeds an in-memory map, and onResponse
 * replies carry ADD/UPDATE/DELETE entries that are applied to that map and forwarded to the
 * listeners stored by init and the setOn... setters. load sets the object id and subscribes to the
 * board, whose state replies drive binderState and the load notifications. cleanup sends the board
 * unsubscribe, drops all five listener registrations and resets state. The members map is shared
 * by the member subscription, the one-shot member fetch and the board event handler, so each of
 * them changes what the others see.
 */
package com.belrazo.binder.model.interactor;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import com.belrazo.binder.model.Constants.BinderState;
import com.belrazo.binder.model.Constants.WaitingStatus;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor.Callback;
import com.belrazo.binder.model.util.TodoFactory;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.MxBinderSdk.OnResponseListener;
import com.belrazo.isdk.MxBinderSdk.OnSubscribeListener;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponse.ResponseCodeType;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.JsonHelper;
import com.belrazo.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-binder state: the cached entity maps, the listeners that receive changes, and the
 * subscription ids that let cleanup undo each subscription. The maps are changed inside SDK
 * listener callbacks, so their contents depend on which replies have arrived so far.
 */
public class BinderInteractorImpl implements BinderInteractor {

    private static final String TAG = BinderInteractorImpl.class.getSimpleName();
    /**
     * Taken from SdkFactory in the constructor; every request, listener registration and property
     * read in this class goes through it.
     */
    private MxBinderSdk binderSdk;
    /**
     * The constructor replaces null with a fresh BinderObject, and no method here assigns it
     * again. load only changes its object id, which every request then uses as its target.
     */
    private BinderObject binder;
    /**
     * Keyed by member id. Filled by the member subscription, by retrieveMembers and by
     * typing/enter events in handleEvents. A full list reply clears it, while DELETE entries
     * remove single ids.
     */
    private Map<String, BinderMember> members;
    /**
     * Keyed by waiting-user id. Unlike members, it is never cleared, so an initial list reply only
     * adds entries and DELETE entries are the only way one leaves.
     */
    private Map<String, SessionRoster> roomUsers;
    /**
     * Receives board state, member delta and board event notifications. It is read when each reply
     * arrives, and cleanup sets it to null.
     */
    private OnBinderCallback binderCallback;
    /**
     * Receives waiting-room deltas. cleanup sets it to null.
     */
    private OnRoomUserCallback roomUserCallback;

    /**
     * Set only through the two-argument init; the one-argument init stores null, which makes tag
     * deltas update the map silently. cleanup leaves this field as it is.
     */
    private OnBinderTagCallback tagCallback;
    /**
     * Keyed by tag id and filled by handleTagsResponse and handleTagsUpdate. Unlike the other
     * maps, it is created at field declaration rather than in the constructor.
     */
    private Map<String, BinderTag> tags = new HashMap<String, BinderTag>();
    /**
     * Keyed by transaction id. An initial list reply overwrites entries per id without clearing,
     * and DELETE entries remove them.
     */
    private Map<String, BinderTransaction> transactions;
    /**
     * Receives transaction deltas only; the initial list goes to the callback passed to
     * subscribeTransactions. cleanup does not reset it.
     */
    private OnTransactionCallback transactionCallback;

    /**
     * Non-empty while a board subscription listener is registered. subscribeBoard registers a new
     * listener only when this is empty, and cleanup sets it back to null.
     */
    private String binderSubscribeId; // board subscribe
    /**
     * Each of these ids is both the key the listener is registered under and the request id of the
     * long request it belongs to. The matching unsubscribe helper uses it to unregister, and a
     * null value means nothing is registered.
     */
    private String membersSubscribeId;
    private String roomUsersSubscribeId;
    private String tagsSubscribeId;
    private String transactionsSubscribeId;
    /**
     * Null until the first board reply and again after cleanup. Besides feeding isLoadSuccess, its
     * value before an UPTODATE reply decides whether that reply is reported as a first load or as
     * an update.
     */
    private BinderState binderState;
    /**
     * Static, so every instance adds and subtracts on the same counter. It grows by one on each
     * subscribeBoard call and shrinks by one on each cleanup that finds a board subscription, and
     * the shown code only logs it.
     */
    private static int subscribeCount = 0; // shared by all instances

    /**
     * No subscription or request starts here; the maps start empty and nothing is sent until load
     * or a subscribe method is called.
     */
    public BinderInteractorImpl(BinderObject binder) {
        binderSdk = SdkFactory.getBinderSdk();
        this.binder = binder;
        if (this.binder == null) {
            this.binder = new BinderObject();
        }
        this.members = new HashMap<String, BinderMember>();
        this.roomUsers = new HashMap<String, SessionRoster>();
        this.transactions = new HashMap<String, BinderTransaction>();
    }

    /**
     * Equivalent to passing a fresh BinderObject, whose object id stays unset until load supplies
     * one.
     */
    public BinderInteractorImpl() {
        this(new BinderObject());
    }

    @Override
    public void init(OnBinderCallback binderListener) {
        init(binderListener, null);
    }

    @Override
    public void init(OnBinderCallback binderListener, OnBinderTagCallback tagListener) {
        this.binderCallback = binderListener;
        this.tagCallback = tagListener;
    }

    @Override
    public void setOnRoomUserCallback(OnRoomUserCallback binderListener) {
        this.roomUserCallback = binderListener;
    }

    @Override
    public void setOnTransactionCallback(OnTransactionCallback listener) {
        this.transactionCallback = listener;
    }

    @Override
    public BinderObject getBinder() {
        return this.binder;
    }

    @Override
    public UserBinder getUserBinder() {
        if (binder == null) {
            return null;
        }
        return binder.getUserBinder();
    }

    @Override
    public void load(@NonNull UserBinder userBinder, Callback<BinderState> callback) {
        if (userBinder == null) {
            if (callback != null) {
                callback.onError(404, "No binder object");
            }
            return;
        }

        // This must happen before subscribeBoard, which reads the object id to build the
        // SUBSCRIBE_BOARD request.
        binder.setObjectId(userBinder.getBinderId());
        subscribeBoard(callback);
    }

    @Override
    public void load(@NonNull String binderId, Callback<BinderState> callback) {
        // When StringUtils.isEmpty(binderId) holds, nothing is subscribed and the callback gets 404 "No binder
        // id".
        if (StringUtils.isEmpty(binderId)) {
            if (callback != null) {
                callback.onError(404, "No binder id");
            }
            return;
        }
        //set the binder id for subscribing.
        binder.setObjectId(binderId);

        subscribeBoard(callback);
    }

    @Override
    public void subscribeTags() {
        if (binder == null) {
            Log.w(TAG, "subscribeTags: <mBinder> cannot be null!");
            return;
        }
        // Unregisters the old listener before tagsSubscribeId is overwritten; otherwise its id
        // would be lost and it could never be unregistered.
        unsubscribeTags();

        // A fresh UUID for each subscription, so replies to an older tag request cannot reach the
        // new listener.
        tagsSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(tagsSubscribeId, new OnSubscribeListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleTagsUpdate(response);
            }

            @Override
            public void onExecute(JsonResponse response, String requestId) {
                handleTagsResponse(response);
            }

        });

        // A list request on the binder's tags property with the subscribe flag set, whose request
        // id matches the listener key registered above.
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setSubscribe(true);
        req.setRequestId(tagsSubscribeId);
        req.setObjectId(binder.getObjectId());
        req.addDataItem("property", "tags");

        Log.i(TAG, "subscribeTags: req={}", req);
        // Sent with sendLongRequest, as every subscription here is, instead of sendRequest with a
        // one-shot listener; replies arrive through the registered OnSubscribeListener.
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void cleanup() {
        if (!StringUtils.isEmpty(binderSubscribeId)) {
            //UnSubscribe board at first.
            JsonRequest unSubscribeReq = new JsonRequest("UNSUBSCRIBE_BOARD");
            // The unsubscribe uses a new random request id instead of binderSubscribeId, and a
            // null response listener, so its outcome is never observed here.
            unSubscribeReq.setObjectId(binder.getObjectId());
            unSubscribeReq.setRequestId(UUID.randomUUID().toString());
            binderSdk.sendRequest(unSubscribeReq, null);
            Log.i(TAG, "cleanup(), mBinderSubscribeRequestId={}", binderSubscribeId);

            //then unregister the subscribe callback.
            binderSdk.unregisterSubscribeListener(binderSubscribeId);
            // Clearing the id lets the next load register a new listener instead of reusing the
            // removed one.
            binderSubscribeId = null;

            //update the subscribe count.
            subscribeCount--;
            Log.i(TAG, "unsubscribe(), mSubscribeCount={}", subscribeCount);
        }

        // These helpers only unregister local listeners; unlike the board, no unsubscribe request
        // is sent for the member, tag or room-user lists.
        unsubscribeMembers();
        unsubscribeTags();
        unsubscribeRoomUsers();

        // Transactions have no helper of their own, so the same unregister-and-null steps appear
        // inline here.
        if (!StringUtils.isEmpty(transactionsSubscribeId)) {
            binderSdk.unregisterSubscribeListener(transactionsSubscribeId);
            transactionsSubscribeId = null;
        }

        // With the state back to null, isLoadSuccess returns false, and a later UPTODATE reply is
        // reported as a first load again.
        binderState = null;
        this.binderCallback = null;
        this.roomUserCallback = null;
    }

    @Override
    public boolean isLoadSuccess() {
        return (binderState == BinderState.READY || binderState == BinderState.UPTODATE);
    }

    @Override
    public boolean isSendNotificationOff() {
        return binderSdk.isSendNotificationOff(this.binder.getObjectId());
    }

    @Override
    public void setSendNotificationOff(boolean off) {
        binderSdk.setSendNotificationOff(this.binder.getObjectId(), off);
    }

    @Override
    public void mute(boolean mute, final Callback<Void> callback) {
        Log.i(TAG, "mute()");
        String requestId = UUID.randomUUID().toString();
        String method = mute ? "MUTE_BOARD" : "UNMUTE_BOARD";
        JsonRequest request = new JsonRequest(method);
        request.setRequestId(requestId);
        request.setObjectId(binder.getObjectId());
        request.setItemId(binder.getId());
        Log.i(TAG, "mute(), request={}", request);

        binderSdk.sendRequest(request, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "mute(), response={}", response);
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
    public boolean canWrite() {
        return binder.getAccessType() >= 200;
    }

    @Override
    public String getBinderEmail() {
        return binder.getEmailAddress();
    }

    @Override
    public void updateDescription(String description, final Callback<Void> callback) {
        if (description == null)
            description = "";
        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("UPDATE_BOARD");
        request.setObjectId(binder.getObjectId());
        request.setRequestId(requestId);
        request.addDataItem("description", description);

        Log.i(TAG, "updateDescription(), request={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    Log.e(TAG, "Error when delete binder: {}", response.getErrorDescription());
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void deleteBinder(final Callback<Void> callback) {
        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("DELETE_BOARD");
        request.setRequestId(requestId);
        request.addDataItem("object_id", binder.getObjectId());
        Log.i(TAG, "deleteBinder(), request={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null) {
                    Log.e(TAG, "Error when delete binder: {}", response.getErrorDescription());
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void inviteMembers(InviteesVO invitees, int accessType, String message, boolean muteNotification, final Callback<Void> listener) {
        inviteMembers(invitees, accessType, message, muteNotification, false, listener);
    }

    @Override
    public void inviteMembers(final InviteesVO invitees, final int accessType, final String message, final boolean muteNotification, final boolean isSilent, final Callback<Void> listener) {
        boolean owner = false;
        boolean delegate = false;
        if (this.binder != null) {
            // getMyselfInBinder may return null, which counts as neither owner nor delegate and
            // leads to the capability lookup.
            BinderMember member = this.binder.getMyselfInBinder();
            owner = member != null && member.isOwner();
            delegate = member != null && member.isDelegate();
        }
        // The capability fetch is skipped in this case, so owners do not wait for an extra round
        // trip.
        boolean canSendInvites = owner || delegate;
        if (canSendInvites) {
            sendInvites2(invitees, accessType, message, muteNotification, isSilent, listener);
            return;
        }

        fetchOwnerCap(new Callback<Map<String, Object>>() {

            @Override
            public void onCompleted(Map<String, Object> result) {
                Log.i(TAG, "fetchOwnerCap: completed");
                // The key is missing when the reply had no group_cap block, because fetchOwnerCap
                // then completes with an empty map.
                if (result != null && result.containsKey("has_board_owner_delegate")) {
                    boolean has_board_owner_delegate = (Boolean) result.get("has_board_owner_delegate");
                    Log.i(TAG, "fetchOwnerCap: value={}", has_board_owner_delegate);
                    if (has_board_owner_delegate) {
                        // Delegation on: every invitee gets a request of its own.
                        Log.i(TAG, "sendSeparatedInvites()");
                        // Each email is wrapped in its own one-element list, so every address gets
                        // a separate BOARD_INVITE.
                        List<String> emails = invitees.getEmails();
                        if (emails != null && !emails.isEmpty()) {
                            for (String email : emails) {
                                // Arguments are forwarded by position: muteNotification fills the
                                // isSilent slot, which becomes the email_off option, and isSilent
                                // fills isAutoAccepet, which becomes invite_directly. The same
                                // listener receives the outcome of every one of these requests.
                                sendInvite(Arrays.asList(email), null, null, null, null, accessType, message, muteNotification, isSilent, listener);
                            }
                        }
                        List<String> userIds = invitees.getUserIds();
                        if (userIds != null && !userIds.isEmpty()) {
                            for (String userId : userIds) {
                                sendInvite(null, Arrays.asList(userId), null, null, null, accessType, message, muteNotification, isSilent, listener);
                            }
                        }
                        List<String> uniqueIds = invitees.getUniqueIds();
                        if (uniqueIds != null && !uniqueIds.isEmpty()) {
                            for (String uniqueId : uniqueIds) {
                                sendInvite(null, null, Arrays.asList(uniqueId), null, null, accessType, message, muteNotification, isSilent, listener);
                            }
                        }
                        List<String> teamIds = invitees.getTeamIds();
                        if (teamIds != null && !teamIds.isEmpty()) {
                            for (String teamId : teamIds) {
                                sendInvite(null, null, null, Arrays.asList(teamId), null, accessType, message, muteNotification, isSilent, listener);
                            }
                        }

                        // Each unique id under each org becomes its own cross-org entry; for
                        // example, org o1 with [u1, u2] yields two requests, each carrying
                        // [{org_id: o1, unique_ids: [u1]}] and then [u2].
                        Map<String, List<String>> map = invitees.getOrgIds();
                        if (map != null && !map.isEmpty()) {
                            Set<String> orgIds = map.keySet();
                            for (String orgId : orgIds) {
                                List<String> userUniqueIds = map.get(orgId);
                                if (userUniqueIds != null && !userUniqueIds.isEmpty()) {
                                    for (String uniqueId : userUniqueIds) {
                                        // A new list and map are built for every id, so requests
                                        // never share or reuse the same payload objects.
                                        List<Map<String, Object>> idList = new ArrayList<Map<String, Object>>();
                                        Map<String, Object> idMap = new HashMap<String, Object>();
                                        idMap.put("org_id", orgId);
                                        idMap.put("unique_ids", Arrays.asList(uniqueId));
                                        idList.add(idMap);
                                        sendInvite(null, null, null, null, idList, accessType, message, muteNotification, isSilent, listener);
                                    }
                                }
                            }
                        }
                    } else {
                        // Delegation is reported off, so one combined request carries all
                        // invitees.
                        sendInvites2(invitees, accessType, message, muteNotification, isSilent, listener);
                    }
                } else {
                    // Missing capability data is treated the same as delegation being off.
                    sendInvites2(invitees, accessType, message, muteNotification, isSilent, listener);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "fetchOwnerCap: errorCode={}, message={}", errorCode, errorMessage);
                // A failed or impossible capability lookup, such as fetchOwnerCap's 404 for a
                // binder with no owner org, still sends the invites as one combined request.
                sendInvites2(invitees, accessType, message, muteNotification, isSilent, listener);
            }
        });
    }

    @Override
    public void sendInvite(List<String> emails, List<String> userIds, List<String> uniqueIds,
                           List<String> teamIds, List<Map<String, Object>> crossOrgUserIds, int inviteAcceptUserRole, String message, final boolean isSilent, final boolean isAutoAccepet, final Callback<Void> listener) {
        Log.i(TAG, "sendInvite()");

        JsonRequest request = new JsonRequest("BOARD_INVITE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        // Reads the per-binder flag at send time, so a later setSendNotificationOff change affects
        // only requests built after it.
        if (binderSdk.isSendNotificationOff(binder.getObjectId())) {
            request.setSilent(true);
        }
        request.addDataItem("access_type", inviteAcceptUserRole);
        if (emails != null && !emails.isEmpty()) {
            request.addDataItem("emails", emails);
        }
        if (userIds != null && !userIds.isEmpty()) {
            request.addDataItem("user_ids", userIds);
        }
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            request.addDataItem("unique_ids", uniqueIds);
        }
        if (teamIds != null && !teamIds.isEmpty()) {
            request.addDataItem("team_ids", teamIds);
        }
        if (!StringUtils.isEmpty(message)) {
            request.addDataItem("message", message);
        }
        if (crossOrgUserIds != null && !crossOrgUserIds.isEmpty()) {
            // Below API 19 (KitKat) the cross-org list is sent as a JSON string built by
            // JsonHelper.stringify; from KitKat on it is added as the list itself.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // Send data as JSON string.
                request.addDataItem("cross_org_unique_ids", JsonHelper.stringify(crossOrgUserIds));
            } else {

                request.addDataItem("cross_org_unique_ids", crossOrgUserIds);
            }
        }
        // Both options are always added, false included, so the server always gets explicit
        // values.
        request.addOptionItem("email_off", isSilent);
        request.addOptionItem("invite_directly", isAutoAccepet);
        Log.i(TAG, "sendInvite(), request={}", request);

        binderSdk.sendRequest(request, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (listener != null) {
                        listener.onCompleted(null);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }

        });
    }

    @Override
    public void sendInvite(List<String> emails, List<String> userIds, List<String> uniqueIds,
        List<String> teamIds, List<Map<String, Object>> crossOrgUserIds, int accessType, String message, final boolean isSilent, final boolean isAutoAcceept, boolean isMeet, final Callback<Void> listener) {
        Log.i(TAG, "sendInvite()");

        JsonRequest request = new JsonRequest("BOARD_INVITE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        if (binderSdk.isSendNotificationOff(binder.getObjectId())) {
            request.setSilent(true);
        }
        // The access level is named accessType here and inviteAcceptUserRole in the other
        // overload, but it fills the same access_type field.
        request.addDataItem("access_type", accessType);
        if (emails != null && !emails.isEmpty()) {
            request.addDataItem("emails", emails);
        }
        if (userIds != null && !userIds.isEmpty()) {
            request.addDataItem("user_ids", userIds);
        }
        if (uniqueIds != null && !uniqueIds.isEmpty()) {
            request.addDataItem("unique_ids", uniqueIds);
        }
        if (teamIds != null && !teamIds.isEmpty()) {
            request.addDataItem("team_ids", teamIds);
        }
        if (!StringUtils.isEmpty(message)) {
            request.addDataItem("message", message);
        }
        if (crossOrgUserIds != null && !crossOrgUserIds.isEmpty()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // Send data as JSON string.
                request.addDataItem("cross_org_unique_ids", JsonHelper.stringify(crossOrgUserIds));
            } else {

                request.addDataItem("cross_org_unique_ids", crossOrgUserIds);
            }
        }
        request.addOptionItem("email_off", isSilent);
        request.addOptionItem("invite_directly", isAutoAcceept);
        // Always present; false is sent explicitly rather than left out.
        request.addOptionItem("is_meet", isMeet);
        Log.i(TAG, "sendInvite(), request={}", request);

        binderSdk.sendRequest(request, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (listener != null) {
                        listener.onCompleted(null);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }

        });
    }

    /**
     * Puts every invitee kind into one BOARD_INVITE, so the listener is called once. invitees must
     * be non-null, since its getters are called without a check. Each org in the org map becomes
     * one cross-org entry with its whole id list; for example {o1: [u1, u2], o2: [u3]} gives two
     * entries.
     */
    private void sendInvites2(InviteesVO invitees, int accessType, String message, final boolean isSilent, final boolean isAutoAcceept, final Callback<Void> listener) {
        Log.i(TAG, "sendInvites()");

        JsonRequest request = new JsonRequest("BOARD_INVITE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        if (binderSdk.isSendNotificationOff(binder.getObjectId())) {
            request.setSilent(true);
        }
        // Always included, even when no invitee list is non-empty.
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

        // message is added only when StringUtils.isEmpty(message) is false.
        if (!StringUtils.isEmpty(message)) {
            request.addDataItem("message", message);
        }
        // The order of the cross-org entries follows the key iteration order of whatever Map
        // invitees returns.
        Map<String, List<String>> orgMap = invitees.getOrgIds();
        if (orgMap != null && !orgMap.isEmpty()) {
            List<Map<String, Object>> idList = new ArrayList<Map<String, Object>>();
            Set<String> orgIds = orgMap.keySet();
            for (String orgId : orgIds) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("org_id", orgId);
                // The org's whole id list is put in as stored, unlike the delegated path, which
                // splits it into one id per request.
                map.put("unique_ids", orgMap.get(orgId));
                idList.add(map);
            }
            // Same API 19 split as in sendInvite: a JSON string below KitKat, the list itself from
            // KitKat on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // Send data as JSON string.
                request.addDataItem("cross_org_unique_ids", JsonHelper.stringify(idList));
            } else {

                request.addDataItem("cross_org_unique_ids", idList);
            }
        }
        // muteNotification from inviteMembers arrives here as isSilent and becomes email_off.
        request.addOptionItem("email_off", isSilent);
        request.addOptionItem("invite_directly", isAutoAcceept);
        Log.i(TAG, "sendInvites(), request={}", request);

        binderSdk.sendRequest(request, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (listener != null) {
                        listener.onCompleted(null);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }

        });
    }

    @Override
    public boolean isMeetAutoRecordingEnabled() {
        return binderSdk.getPropertyBoolValue(binder.getObjectId(), "", "auto_recording");
    }

    @Override
    public void subscribeMembers(final Callback<List<BinderMember>> callback) {
        subscribeMembers(false, callback);
    }

    @Override
    public void subscribeMembers(final boolean filtered, final Callback<List<BinderMember>> callback) {
        // Drops the previous members listener first, so a second call does not leave two listeners
        // writing to the same map.
        unsubscribeMembers();

        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        // The id is assigned before the listener is registered and reused as the request id below,
        // so the new listener is keyed correctly before the request goes out.
        membersSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(membersSubscribeId, new OnSubscribeListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response == null) {
                    Log.w(TAG, "handleMembersUpdate(), no response");
                    return;
                }
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<BinderMember> updatedMembers = new ArrayList<BinderMember>();
                    List<BinderMember> createdMembers = new ArrayList<BinderMember>();
                    List<BinderMember> deletedMembers = new ArrayList<BinderMember>();

                    JsonResponseData data = response.getDatas();
                    List<JsonResponseData> datas = data.datasWithKey("users");
                    if (datas != null) {
                        for (JsonResponseData dat : datas) {
                            String id = dat.stringValueWithKey("id");
                            String operation = dat.stringValueWithKey("operation");
                            // ADD reuses a member the map already holds, such as a placeholder
                            // created by a typing event, or creates one tied to this binder.
                            if ("ADD".equals(operation)) {
                                BinderMember member = members.get(id);
                                if (member == null) {
                                    member = new BinderMember();
                                    member.setId(id);
                                    member.setObjectId(binder.getObjectId());
                                    if (!filtered || (member.getLoginType() != 100)) {
                                        members.put(id, member);
                                    }
                                }
                                // A filtered member is neither stored nor reported as created.
                                if (filtered && (member.getLoginType() == 100)) {
                                    continue;
                                }
                                createdMembers.add(member);
                            } else if ("UPDATE".equals(operation)) {
                                BinderMember member = members.get(id);
                                if (member != null && (!filtered || member.getLoginType() != 100)) {
                                    updatedMembers.add(member);
                                }
                            } else if ("DELETE".equals(operation)) {
                                BinderMember member = members.remove(id);
                                if (member != null) {
                                    deletedMembers.add(member);
                                }
                            }
                        }
                    }

                    // Notifications follow a fixed order (created, updated, deleted) and skip
                    // empty lists. With no binderCallback the map still changes, but no one is
                    // told.
                    if (binderCallback != null) {
                        if (!createdMembers.isEmpty()) {
                            binderCallback.onBinderMembersCreated(createdMembers);
                        }
                        if (!updatedMembers.isEmpty()) {
                            binderCallback.onBinderMembersUpdated(updatedMembers);
                        }
                        if (!deletedMembers.isEmpty()) {
                            binderCallback.onBinderMembersDeleted(deletedMembers);
                        }
                    }
                }
            }

            @Override
            public void onExecute(JsonResponse response, String requestId) {
                if (response == null) {
                    Log.w(TAG, "handleMembersResponse(), no response");
                    return;
                }
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    List<JsonResponseData> datas = data.datasWithKey("users");
                    // must clear the old data first.
                    members.clear();
                    // Clearing first means members missing from this list do not linger from
                    // earlier replies or from placeholders added by board events.
                    if (datas != null) {
                        for (JsonResponseData dat : datas) {
                            String id = dat.stringValueWithKey("id");
                            // After the clear, a lookup can only hit when the same id appears
                            // twice in this list, and it collapses the duplicates into one member.
                            BinderMember member = members.get(id);
                            if (member == null) {
                                member = new BinderMember();
                                member.setId(id);
                                member.setObjectId(binder.getObjectId());
                                if (!filtered || (member.getLoginType() != 100)) {
                                    members.put(id, member);
                                }
                            }
                        }
                    }

                    if (callback != null) {
                        // A new ArrayList is handed out, so the caller's list does not change when
                        // later deltas edit the map.
                        callback.onCompleted(new ArrayList<BinderMember>(members.values()));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }

        });

        // The request is finished only after the listener is registered, so no reply can arrive
        // before a listener is in place.
        request.setRequestId(membersSubscribeId);
        request.setObjectId(binder.getObjectId());
        request.setSubscribe(true);
        // The users property is the same one retrieveMembers asks for, and both write into the
        // shared members map.
        request.addDataItem("property", "users");
        Log.i(TAG, "subscribeMembers(), req={}", request);
        binderSdk.sendLongRequest(request);
    }

    @Override
    public void subscribeRoomUsers(final Callback<List<SessionRoster>> callback) {
        // Drops the previous room-user listener before a new id is created.
        unsubscribeRoomUsers();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        roomUsersSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(roomUsersSubscribeId, new OnSubscribeListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response == null) {
                    Log.w(TAG, "handleWaitingUsersUpdate(), no response");
                    return;
                }
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<SessionRoster> updatedMembers = new ArrayList<SessionRoster>();
                    List<SessionRoster> createdMembers = new ArrayList<SessionRoster>();
                    List<SessionRoster> deletedMembers = new ArrayList<SessionRoster>();

                    JsonResponseData data = response.getDatas();
                    List<JsonResponseData> datas = data.datasWithKey("waiting_users");
                    if (datas != null) {
                        for (JsonResponseData dat : datas) {
                            String id = dat.stringValueWithKey("id");
                            String operation = dat.stringValueWithKey("operation");
                            if ("ADD".equals(operation)) {
                                // An id already in the map keeps its existing SessionRoster
                                // object, so ADD does not replace an instance callers may hold.
                                SessionRoster member = roomUsers.get(id);
                                if (member == null) {
                                    // Each entry is built from the SDK, the binder's object id and
                                    // the waiting-user id.
                                    member = new SessionRoster(binderSdk, binder.getObjectId(), id);
                                    roomUsers.put(id, member);
                                }
                                createdMembers.add(member);
                            } else if ("UPDATE".equals(operation)) {
                                // Only known waiting users are reported as updated; unknown ids
                                // are skipped.
                                SessionRoster member = roomUsers.get(id);
                                if (member != null) {
                                    updatedMembers.add(member);
                                }
                            } else if ("DELETE".equals(operation)) {
                                // Removal happens before notification, so listeners receive
                                // objects that are no longer in the map.
                                SessionRoster member = roomUsers.remove(id);
                                if (member != null) {
                                    deletedMembers.add(member);
                                }
                            }
                        }
                    }

                    // The notification order is created, updated, deleted, each sent only when
                    // non-empty.
                    if (roomUserCallback != null) {
                        if (!createdMembers.isEmpty()) {
                            roomUserCallback.onRoomUsersCreated(createdMembers);
                        }
                        if (!updatedMembers.isEmpty()) {
                            roomUserCallback.onRoomUsersUpdated(updatedMembers);
                        }
                        if (!deletedMembers.isEmpty()) {
                            roomUserCallback.onRoomUsersDeleted(deletedMembers);
                        }
                    }
                }
            }

            @Override
            public void onExecute(JsonResponse response, String requestId) {
                if (response == null) {
                    Log.w(TAG, "handleWaitingUsersResponse(), no response");
                    return;
                }
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    // Unlike the member list, the map is not cleared first, so entries from an
                    // earlier subscription stay and appear in the callback's list.
                    List<JsonResponseData> datas = data.datasWithKey("waiting_users");
                    if (datas != null) {
                        for (JsonResponseData dat : datas) {
                            String id = dat.stringValueWithKey("id");
                            SessionRoster member = roomUsers.get(id);
                            if (member == null) {
                                member = new SessionRoster(binderSdk, binder.getObjectId(), id);
                                roomUsers.put(id, member);
                            }
                        }
                    }

                    if (callback != null) {
                        // The callback gets a copy of all known waiting users, including any kept
                        // from before this reply.
                        callback.onCompleted(new ArrayList<SessionRoster>(roomUsers.values()));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }

        });

        request.setRequestId(roomUsersSubscribeId);
        request.setObjectId(binder.getObjectId());
        request.setSubscribe(true);
        request.addDataItem("property", "waiting_users");
        Log.i(TAG, "subscribeRoomUsers(), req={}", request);
        binderSdk.sendLongRequest(request);
    }

    @Override
    public void subscribeTransactions(final Callback<List<BinderTransaction>> callback) {
        if (!StringUtils.isEmpty(transactionsSubscribeId)) {
            binderSdk.unregisterSubscribeListener(transactionsSubscribeId);
        }
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        transactionsSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(transactionsSubscribeId, new OnSubscribeListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response == null) {
                    Log.w(TAG, "handleTransUpdates(), no response");
                    return;
                }
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<BinderTransaction> updatedTransactions = new ArrayList<BinderTransaction>();
                    List<BinderTransaction> createdTransactions = new ArrayList<BinderTransaction>();
                    List<BinderTransaction> deletedTransactions = new ArrayList<BinderTransaction>();

                    JsonResponseData data = response.getDatas();
                    List<JsonResponseData> datas = data.datasWithKey("transactions");
                    if (datas != null) {
                        for (JsonResponseData dat : datas) {
                            String id = dat.stringValueWithKey("id");
                            String operation = dat.stringValueWithKey("operation");
                            // ADD keeps an existing object for a known id and creates one only for
                            // new ids.
                            if ("ADD".equals(operation)) {
                                BinderTransaction transaction = transactions.get(id);
                                if (transaction == null) {
                                    transaction = new BinderTransaction();
                                    transaction.setId(id);
                                    transaction.setObjectId(binder.getObjectId());
                                    transactions.put(id, transaction);
                                }
                                createdTransactions.add(transaction);
                            } else if ("UPDATE".equals(operation)) {
                                // UPDATE reports known transactions only.
                                BinderTransaction transaction = transactions.get(id);
                                if (transaction != null) {
                                    updatedTransactions.add(transaction);
                                }
                            } else if ("DELETE".equals(operation)) {
                                // DELETE reports a transaction only when the map held it.
                                BinderTransaction transaction = transactions.remove(id);
                                if (transaction != null) {
                                    deletedTransactions.add(transaction);
                                }
                            }
                        }
                    }

                    // With no transactionCallback set, deltas still update the map but no one is
                    // told.
                    if (transactionCallback != null) {
                        if (!createdTransactions.isEmpty()) {
                            transactionCallback.onBinderTransactionsCreated(createdTransactions);
                        }
                        if (!updatedTransactions.isEmpty()) {
                            transactionCallback.onBinderTransactionsUpdated(updatedTransactions);
                        }
                        if (!deletedTransactions.isEmpty()) {
                            transactionCallback.onBinderTransactionsDeleted(deletedTransactions);
                        }
                    }
                }
            }

            @Override
            public void onExecute(JsonResponse response, String requestId) {
                if (response == null) {
                    Log.w(TAG, "handleTransResponse(), no response");
                    return;
                }
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    List<JsonResponseData> datas = data.datasWithKey("transactions");
                    if (datas != null) {
                        for (JsonResponseData dat : datas) {
                            String id = dat.stringValueWithKey("id");
                            // A new object is created for every listed id, so an instance stored
                            // earlier under the same id is replaced rather than reused. The map is
                            // not cleared, so ids absent from the list remain.
                            BinderTransaction transaction = new BinderTransaction();
                            transaction.setId(id);
                            transaction.setObjectId(binder.getObjectId());
                            transactions.put(id, transaction);
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(new ArrayList<BinderTransaction>(transactions.values()));
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }

        });

        request.setRequestId(transactionsSubscribeId);
        request.setObjectId(binder.getObjectId());
        request.setSubscribe(true);
        request.addDataItem("property", "transactions");
        Log.i(TAG, "subscribeTransactions(), req={}", request);
        binderSdk.sendLongRequest(request);
    }

    @Override
    public void createRoomUser(String name, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("CREATE_WAITING_USER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        // The name is added only when StringUtils.isEmpty(name) is false.
        if (!StringUtils.isEmpty(name)) {
            request.addDataItem("name", name);
        }
        Log.i(TAG, "createRoomUser: req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {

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
    public void setRoomUserStatus(SessionRoster member, WaitingStatus status,
        final Callback<Void> callback) {
        if (status == null) {
            Log.w(TAG, "setRoomUserStatus: <status> cannot be null!");
            return;
        }

        JsonRequest request = new JsonRequest("UPDATE_WAITING_USER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(member.getId());
        request.setObjectId(binder.getObjectId());
        // name() yields the constant's declared identifier, so renaming an enum constant changes
        // the string the server receives.
        request.addDataItem("waiting_user_status", status.name());
        Log.i(TAG, "setRoomUserStatus: req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {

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
    public void leaveWaitingRoom(SessionRoster member, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("DELETE_WAITING_USER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.addDataItem("waiting_users", member.getId());
        Log.i(TAG, "leaveWaitingRoom: req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {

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
    public void retrieveMembers(final Callback<List<BinderMember>> callback) {
        retrieveMembers(true, callback);
    }

    @Override
    public void retrieveMembers(final boolean filtered, final Callback<List<BinderMember>> callback) {
        if (binder == null) {
            Log.w(TAG, "retrieveMembers(), <mBinder> cannot be null!");
            return;
        }
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("property", "users");
        Log.i(TAG, "retrieveMembers(), req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response == null) {
                    Log.w(TAG, "handleMembersResponse(), no response");
                    return;
                }
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    List<JsonResponseData> datas = data.datasWithKey("users");
                    // must clear the old data first.
                    members.clear();
                    if (datas != null) {
                        for (JsonResponseData dat : datas) {
                            String id = dat.stringValueWithKey("id");
                            BinderMember member = members.get(id);
                            if (member == null) {
                                member = new BinderMember();
                                member.setId(id);
                                member.setObjectId(binder.getObjectId());
                                if (!filtered || member.getLoginType() != 100) {
                                    members.put(id, member);
                                }
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(new ArrayList<BinderMember>(members.values()));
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
    public void copyResource(BinderResource resource, UserBinder destBinder, BinderFolder destFolder, final Callback<Void> callback) {
        if (resource == null || destBinder == null) {
            Log.w(TAG, "copyResource(), <resource> or <binder> cannot be null");
            return;
        }
        JsonRequest request = new JsonRequest("BOARD_COPY_RESOURCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.addDataItem("resource_id", resource.getId());
        request.addDataItem("to_board_id", destBinder.getBinderId());
        // Without a folder, to_folder_id is omitted and the request names only the destination
        // binder.
        if (destFolder != null) {
            request.addDataItem("to_folder_id", destFolder.getId());
        }

        Log.i(TAG, "copyResource(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {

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
    public void copyResource(BinderResource resource, String newBinderName, final Callback<Void> callback) {
        if (resource == null || StringUtils.isEmpty(newBinderName)) {
            Log.w(TAG, "copyResource(), <resource> or <binder> cannot be null");
            return;
        }
        JsonRequest request = new JsonRequest("BOARD_COPY_RESOURCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.addDataItem("resource_id", resource.getId());
        request.addDataItem("to_new_board_name", newBinderName);

        Log.i(TAG, "copyResource(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {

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
    public void fetchPublicViewUrl(BinderResource resource, final OnRequestPublicViewUrlCallback callback) {
        if (resource == null) {
            Log.w(TAG, "fetchPublicViewUrl(), <resource> is null");
            return;
        }

        JsonRequest request = new JsonRequest("GET_RESOURCE_PUBLIC_URL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.addDataItem("resource_id", resource.getId());

        Log.i(TAG, "fetchPublicViewUrl(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    String viewUrl = null;
                    String previewUrl = null;
                    String downloadUrl = null;
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        viewUrl = datas.stringValueWithKey("url");
                        previewUrl = datas.stringValueWithKey("picture_url");
                        downloadUrl = datas.stringValueWithKey("download_url");
                    }
                    if (callback != null) {
                        callback.onRequestPublicViewUrlSuccess(viewUrl, previewUrl, downloadUrl);
                    }
                } else {
                    if (callback != null) {
                        callback.onRequestPublicViewUrlFailed(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }

        });
    }

    @Override
    public void fetchMeetRecordingPublicViewUrl(final OnRequestPublicViewUrlCallback callback) {
        JsonRequest request = new JsonRequest("GET_MEET_RECORDING_PUBLIC_URL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());

        Log.i(TAG, "fetchMeetRecordingPublicViewUrl(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    String viewUrl = null;
                    String previewUrl = null;
                    String downloadUrl = null;
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        viewUrl = datas.stringValueWithKey("url");
                    }
                    if (callback != null) {
                        callback.onRequestPublicViewUrlSuccess(viewUrl, previewUrl, downloadUrl);
                    }
                } else {
                    if (callback != null) {
                        callback.onRequestPublicViewUrlFailed(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }

        });
    }

    @Override
    public void changeMemberRole(BinderMember member, int role, final Callback<Void> callback) {
        if (member == null) {
            throw new IllegalArgumentException("<member> must not be null!");
        }
        JsonRequest request = new JsonRequest("BOARD_UPDATE_USER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(member.getId());
        request.setObjectId(binder.getObjectId());
        request.addDataItem("access_type", role);
        Log.i(TAG, "changeMemberRole(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {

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
    public void setMemberAsOwner(@NonNull BinderMember member, final Callback<Void> callback) {
        if (member == null) {
            throw new IllegalArgumentException("<member> must not be null!");
        }

        JsonRequest request = new JsonRequest("BOARD_SET_OWNER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.addDataItem("boarduser_id", member.getId());
        Log.i(TAG, "setMemberAsOwner(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {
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
    public void setMemberAsDelegate(@NonNull BinderMember member, boolean delegate, final Callback<Void> callback) {
        if (member == null) {
            Log.w(TAG, "setMemberAsDelegate(), <member> must not be null!");
            return;
        }
        JsonRequest request = new JsonRequest("BOARD_SET_OWNER_DELEGATE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setItemId(member.getId());
        request.setObjectId(binder.getObjectId());
        request.addDataItem("is_owner_delegate", delegate);
        Log.i(TAG, "setMemberAsDelegate(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {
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
    public void removeMember(BinderMember member, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("BOARD_EXPEL_USER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.addDataItem("user_id", member.getId());
        Log.i(TAG, "removeMember(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {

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
    public void renameBinder(String newName, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("UPDATE_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        if (newName == null)
            newName = "";
        request.addDataItem("name", newName);
        Log.i(TAG, "renameBinder(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {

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
    public void updateThumbnail(String url, String fileName, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("UPLOAD_BOARD_COVER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        if (binderSdk.isSendNotificationOff(binder.getObjectId())) {
            request.setSilent(true);
        }
        request.addDataItem("cover_path", url);
        if (!StringUtils.isEmpty(fileName)) {
            request.addDataItem("cover_name", fileName);
        }

        binderSdk.sendRequest(request, new OnResponseListener() {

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
    public void duplicateBinder(@NonNull String newName, final Callback<UserBinder> callback) {
        if (binder == null) {
            Log.w(TAG, "duplicateBinder(), no binder object!");
            return;
        }
        // An empty name returns without sending anything or calling the callback.
        if (StringUtils.isEmpty(newName)) {
            Log.w(TAG, "duplicateBinder(), <newName> cannot be empty!");
            return;
        }

        JsonRequest request = new JsonRequest("DUPLICATE_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("name", newName);
        request.addDataItem("id", binder.getObjectId());
        Log.i(TAG, "duplicateBinder(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    String newBinderId = null;
                    JsonResponseData data = response.getDatas();
                    UserBinder newBinder = null;
                    if (data != null) {
                        newBinderId = data.stringValueWithKey("id");
                        newBinder = new UserBinder();
                        newBinder.setId(newBinderId);
                        newBinder.setObjectId(binderSdk.getUserId());
                    }
                    if (callback != null) {
                        callback.onCompleted(newBinder);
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
    public void emailPublicViewUrl(List<String> emails, String message, final Callback<Void> callback) {
        if (emails == null || emails.isEmpty()) {
            Log.w(TAG, "emailPublicViewUrl(), <emails> cannot be empty!");
            return;
        }
        JsonRequest request = new JsonRequest("EMAIL_PUBLIC_URL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.addDataItem("emails", emails);
        if (StringUtils.isNotEmpty(message)) {
            request.addDataItem("message", message);
        }
        Log.i(TAG, "emailPublicViewUrl(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {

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
    public void emailPublicViewUrl(BinderResource topage, List<String> emails, String message, final Callback<Void> callback) {
        if (topage == null) {
            Log.w(TAG, "emailPublicViewUrl(), no resource!");
            return;
        }
        if (emails == null || emails.isEmpty()) {
            Log.w(TAG, "emailPublicViewUrl(), <emails> cannot be empty!");
            return;
        }

        JsonRequest request = new JsonRequest("EMAIL_RESOURCE_PUBLIC_URL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.addDataItem("resource_id", topage.getId());
        request.addDataItem("emails", emails);
        if (StringUtils.isNotEmpty(message)) {
            request.addDataItem("message", message);
        }
        Log.i(TAG, "emailPublicViewUrl(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {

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
    public void sendTypingIndication(final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("BOARD_SEND_TYPING_INDICATION");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        Log.i(TAG, "sendTypingIndication(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {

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
    public void createTags(Map<String, String> tagMap, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("BOARD_CREATE_TAG");
        request.setRequestId(UUID.randomUUID().toString());

        if (tagMap != null) {
            List<JSONObject> tagList = new ArrayList<JSONObject>();
            Set<Entry<String, String>> entrySet = tagMap.entrySet();
            // The try wraps the whole loop, so a JSONException ends it; tags collected before that
            // point are still sent.
            try {
                for (Entry<String, String> entry : entrySet) {
                    if (entry != null) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)) {
                            JSONObject itemObject = new JSONObject();
                            itemObject.put("key", key);
                            itemObject.put("value", value);
                            tagList.add(itemObject);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!tagList.isEmpty()) {
                request.addDataItem("tags", tagList);
            }
        }
        request.setObjectId(binder.getObjectId());
        Log.i(TAG, "createTags(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Success here is judged by isRequestSuccess, not by comparing the code type with
                // SUCCESS.
                if (response.isRequestSuccess()) {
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
    public void createUniqueTags(Map<String, String> tagMap, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("BOARD_CREATE_OR_UPDATE_TAG");
        request.setRequestId(UUID.randomUUID().toString());

        if (tagMap != null) {
            List<JSONObject> tagList = new ArrayList<JSONObject>();
            Set<Entry<String, String>> entrySet = tagMap.entrySet();
            try {
                for (Entry<String, String> entry : entrySet) {
                    if (entry != null) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)) {
                            JSONObject itemObject = new JSONObject();
                            itemObject.put("key", key);
                            itemObject.put("value", value);
                            tagList.add(itemObject);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!tagList.isEmpty()) {
                request.addDataItem("tags", tagList);
            }
        }
        request.setObjectId(binder.getObjectId());
        Log.i(TAG, "createUniqueTags(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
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
    public BinderResource getMeetRecordResource() {
        BinderResource resource = null;
        String resourceId = binderSdk.getPropertyStringValue(binder.getObjectId(), "", "meet_record_resource");
        if (!StringUtils.isEmpty(resourceId)) {
            resource = new BinderResource();
            resource.setId(resourceId);
            resource.setObjectId(binder.getObjectId());
        }
        return resource;
    }

    @Override
    public BinderResource getMeetRecordResource(long sequenceId) {
        List<String> resources = binderSdk.getPropertyStringArrayValue(binder.getObjectId(), "", "meet_record_all_resources");
        BinderResource resource = null;
        if (resources != null) {
            for (String resourceId : resources) {
                if (!StringUtils.isEmpty(resourceId)) {
                    resource = new BinderResource();
                    resource.setId(resourceId);
                    resource.setObjectId(binder.getObjectId());
                    if (resource.getSequence() == sequenceId) {
                        return resource;
                    }
                }
            }
        }
        return null;
    }

    @NonNull
    @Override
    public List<BinderResource> getAllMeetRecordResources() {
        List<BinderResource> resourceList = new ArrayList<>();
        List<String> resources = binderSdk.getPropertyStringArrayValue(binder.getObjectId(), "", "meet_record_all_resources");
        BinderResource resource = null;
        if (resources != null) {
            for (String resourceId : resources) {
                if (!StringUtils.isEmpty(resourceId)) {
                    resource = new BinderResource();
                    resource.setId(resourceId);
                    resource.setObjectId(binder.getObjectId());
                    resourceList.add(resource);
                }
            }
        }
        return resourceList;
    }

    @Override
    public void createSignatureFile(@NonNull final BinderFile file, boolean copyAttachment, final Callback<SignatureFile> callback) {
        if (file == null) {
            Log.w(TAG, "createSignatureFile: no original file!");
            return;
        }
        JsonRequest req = new JsonRequest("CREATE_BOARD_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("original_file", file.getId());
        req.addDataItem("copy_annotations", copyAttachment);
        Log.i(TAG, "createSignatureFile: req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    SignatureFile sigFile = null;
                    if (data != null) {
                        sigFile = new SignatureFile();
                        sigFile.setId(data.stringValueWithKey("signature_id"));
                        sigFile.setObjectId(binder.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(sigFile);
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
    public void updateSignatureFile(@NonNull BinderFile sigFile, String filename, String dueDate, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_BOARD_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        if (!StringUtils.isEmpty(filename)) {
            req.addDataItem("name", filename);
        }
        if (!StringUtils.isEmpty(dueDate)) {
            req.addDataItem("order_number", dueDate);
        }
        Log.i(TAG, "updateSignatureFile: req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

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
    public void deleteSignatureFile(@NonNull BinderFile file, final Callback<Void> callback) {
        if (file == null) {
            Log.w(TAG, "deleteSignatureFile: < file> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("DELETE_BOARD_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("signature_id", file.getId());
        Log.i(TAG, "deleteSignatureFile: req={}", req);

        binderSdk.sendRequest(req, new OnResponseListener() {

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
    public void declineSignatureFile(@NonNull BinderFile file, String msg, final Callback<Void> callback) {
        if (file == null) {
            Log.w(TAG, "declineSignatureFile: < file> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("DECLINE_SIGNATURE_ELEMENTS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(file.getId());
        req.setObjectId(binder.getObjectId());
        if (!StringUtils.isEmpty(msg)) {
            req.addDataItem("message", msg);
        }
        Log.i(TAG, "declineSignatureFile: req={}", req);

        binderSdk.sendRequest(req, new OnResponseListener() {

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
    public void finalizeSignatureFile(@NonNull BinderFile file, final Callback<Void> callback) {
        if (file == null) {
            Log.w(TAG, "finalizeSignatureFile: < file> cannot be null!");
            return;
        }
        JsonRequest req = new JsonRequest("START_SIGNATURE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(file.getId());
        req.setObjectId(binder.getObjectId());
        Log.i(TAG, "finalizeSignatureFile: req={}", req);

        binderSdk.sendRequest(req, new OnResponseListener() {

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
    public void submitSignatureFile(@NonNull BinderFile file, final Callback<Void> callback) {
        if (file == null) {
            Log.w(TAG, "submitSignatureFile: < file> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("SUBMIT_SIGNED_SIGNATURE_ELEMENTS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(file.getId());
        req.setObjectId(binder.getObjectId());
        Log.i(TAG, "submitSignatureFile: req={}", req);

        binderSdk.sendRequest(req, new OnResponseListener() {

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
    public void fetchOwnerCap(final Callback<Map<String, Object>> callback) {
        if (binder == null) {
            Log.w(TAG, "fetchOwnerCap: no binder object");
            if (callback != null) {
                callback.onError(404, "No binder object");
            }
            return;
        }

        BinderMember owner = binder.getOwner();
        if (owner == null || StringUtils.isEmpty(owner.getOrgId())) {
            Log.w(TAG, "fetchOwnerCap: no binder owner");
            if (callback != null) {
                callback.onError(404, "No binder owner");
            }
            return;
        }

        String requestId = UUID.randomUUID().toString();
        // Final so the listener can fill it. The same instance is passed to onCompleted after the
        // reply is parsed.
        final Map<String, Object> cap = new HashMap<String, Object>();
        JsonRequest request = new JsonRequest("GET_ORG_GROUP_CAP");
        request.setRequestId(requestId);
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("group_id", owner.getOrgId());
        Log.i(TAG, "fetchOrgCap: req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "onResponse: response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        JsonResponseData data = datas.dataWithKey("group_cap");
                        if (data != null) {
                            // Stored as booleans; inviteMembers casts has_board_owner_delegate
                            // back to Boolean.
                            cap.put("has_branding", data.boolValueWithKey("has_branding"));
                            cap.put("has_board_owner_delegate", data.boolValueWithKey("has_board_owner_delegate"));
                            cap.put("is_board_delegate_option_enabled", data.boolValueWithKey("is_board_delegate_option_enabled"));
                            cap.put("hide_belrazo_logo", data.boolValueWithKey("hide_belrazo_logo"));
                            cap.put("has_sip", data.boolValueWithKey("has_sip"));
                            // Each raw privilege long is wrapped in a BinderMemberPrivileges
                            // object, reusing one local variable for the owner, editor and viewer
                            // values.
                            long privilegesValue = data.longValueWithKey("board_owner_privileges");
                            BinderMemberPrivileges privileges = new BinderMemberPrivileges(privilegesValue);
                            cap.put("board_owner_privileges", privileges);
                            privilegesValue = data.longValueWithKey("board_editor_privileges");
                            privileges = new BinderMemberPrivileges(privilegesValue);
                            cap.put("board_editor_privileges", privileges);
                            privilegesValue = data.longValueWithKey("board_viewer_privileges");
                            privileges = new BinderMemberPrivileges(privilegesValue);
                            cap.put("board_viewer_privileges", privileges);

                            // The tags value arrives as a JSON string; for example "{\"k\":\"v\"}"
                            // becomes {k=v}, and optString turns any non-string value into text.
                            String tagsString = data.stringValueWithKey("tags");
                            if (!StringUtils.isEmpty(tagsString)) {
                                try {
                                    Map<String, String> tagMap = new HashMap<String, String>();
                                    JSONObject jsonTags = new JSONObject(tagsString);
                                    Iterator<String> it = jsonTags.keys();
                                    while (it.hasNext()) {
                                        String key = it.next();
                                        tagMap.put(key, jsonTags.optString(key));
                                    }
                                    // An empty object adds no tags key, so callers must expect the
                                    // key to be missing.
                                    if (!tagMap.isEmpty()) {
                                        cap.put("tags", tagMap);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(cap);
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
    public void fetchBots(final Callback<List<Bot>> callback) {
        if (binder == null) {
            Log.w(TAG, "fetchBots: no binder object");
            if (callback != null) {
                callback.onError(404, "No binder object");
            }
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_GET_BOTS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        Log.i(TAG, "fetchBots: req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "onResponse: response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    List<Bot> bots = new ArrayList<Bot>();
                    if (data != null) {
                        List<JsonResponseData> datas = data.datasWithKey("bots");
                        if (datas != null) {
                            for (JsonResponseData dat : datas) {
                                Bot bot = new Bot();
                                String name = dat.stringValueWithKey("name");
                                bot.setName(name);
                                String url = dat.stringValueWithKey("url");
                                bot.setUrl(url);

                                bots.add(bot);
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(bots);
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
    public void fetchFeedStatus(BinderFeed msg, final Callback<List<ReadStatus>> callback) {
        if (msg == null) {
            Log.w(TAG, "fetchFeedStatus: no feed object");
            if (callback != null) {
                callback.onError(404, "no feed object");
            }
            return;
        }
        JsonRequest request = new JsonRequest("FEED_GET_READ_STATUS");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.setItemId(msg.getId());
        Log.i(TAG, "fetchFeedStatus: req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<ReadStatus> statuses = new ArrayList<ReadStatus>();
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> members = datas.datasWithKey("members");
                        if (members != null && members.size() > 0) {
                            for (int i = 0; i < members.size(); i++) {
                                // Each status gets a new BinderMember, not the one in the shared
                                // members map.
                                BinderMember member = new BinderMember();
                                member.setId(members.get(i).stringValueWithKey("boarduser_id"));
                                member.setObjectId(binder.getObjectId());
                                ReadStatus status = new ReadStatus();
                                status.member = member;
                                status.timestamp = Long.parseLong(members.get(i).stringValueWithKey("timestamp"));
                                status.exacttime = members.get(i).boolValueWithKey("is_exact_time");
                                statuses.add(status);
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(statuses);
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
    public void fetchEntityBySequence(final String type, long sequenceId, final Callback<EntityBase> callback) {
        JsonRequest request = new JsonRequest("QUERY_OBJECT_BY_SEQUENCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.addDataItem("type", type);
        request.addDataItem("sequence", sequenceId);
        Log.i(TAG, "fetchEntityBySequence: req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    EntityBase object = null;
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        String itemId = datas.stringValueWithKey("item_id");
                        if (!TextUtils.isEmpty(itemId)) {
                            if ("feed".equals(type)) {
                                object = new BinderFeed();
                            } else if ("page".equals(type)) {
                                object = new BinderPage();
                            } else if ("todo".equals(type)) {
                                // The to-do kind is read from a property of the returned item, so
                                // the item id must be known before the object can be created.
                                String todoTypeStr = binderSdk.getPropertyStringValue(binder.getObjectId(), itemId, "todo_type");
                                object = TodoFactory.newTodo(todoTypeStr);
                            } else if ("flow".equals(type)) {
                                object = new BinderFlow();
                            }

                            if (object != null) {
                                object.setId(itemId);
                                object.setObjectId(binder.getObjectId());
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(object);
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
    public void createTodo(String name, String description, List<String> assignees, final Callback<BinderFlow> callback) {
        if (StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("<title> must not be empty");
        }
        JsonRequest request = new JsonRequest("PURE_FLOW_REQUEST_CREATE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.addDataItem("name", name);
        if (assignees != null && !assignees.isEmpty()) {
            request.addDataItem("mentioned_user_ids", assignees);
        }
        Log.i(TAG, "createTodo(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderFlow flow = null;
                    String flowId = null;
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        flowId = data.stringValueWithKey("flow_id");
                        flow = new BinderFlow();
                        flow.setId(flowId);
                        flow.setObjectId(binder.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(flow);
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
    public void copyTodo(BinderFlow flow, UserBinder destBinder, final Callback<Void> callback) {
        if (destBinder == null) {
            Log.w(TAG, "copyTodo(), <destBinder> cannot be null");
            return;
        }
        JsonRequest request = new JsonRequest("BOARD_REQUEST_COPY_FLOW");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.addDataItem("flow_id", flow.getId());
        request.addDataItem("to_board_id", destBinder.getBinderId());
        Log.i(TAG, "copyTodo(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {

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
    public void decryptFile(BinderFile file, String password, final Callback<Void> callback) {
        if (file == null) {
            Log.w(TAG, "decryptFile: no file!");
            if (callback != null) {
                callback.onError(404, "no file object.");
            }
            return;
        }
        JsonRequest request = new JsonRequest("BOARD_REQUEST_UPDATE_RESOURCE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.setItemId(file.getId());
        if (!StringUtils.isEmpty(password)) {
            try {
                byte[] input = password.getBytes("utf-8");
                byte[] encoded = Base64.encode(input, Base64.DEFAULT);
                request.addDataItem("hashed_password", new String(encoded, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The request carries the password, so it is not logged.
        Log.i(TAG, "decryptFile()");
        binderSdk.sendRequest(request, new OnResponseListener() {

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
    public boolean isOwnerDelegateEnabled() {
        return binderSdk.getPropertyBoolValue(binder.getObjectId(), "", "is_owner_delegate_enabled");
    }

    @Override
    public void setOwnerDelegateEnabled(boolean enabled, final Callback<Void> callback) {
        JsonRequest request = new JsonRequest("BOARD_SET_OWNER_DELEGATE_OPTION");
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("is_owner_delegate_enabled", enabled);
        request.setObjectId(binder.getObjectId());
        Log.i(TAG, "setOwnerDelegateEnabled(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {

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
    public void deleteTodo(BinderFlow todo, final Callback<Void> callback) {
        if (todo == null) {
            Log.w(TAG, "deleteTodo: cannot delete null to-do!");
            if (callback != null) {
                callback.onError(404, "no to-do object");
            }
            return;
        }
        JsonRequest request = new JsonRequest("PURE_FLOW_REQUEST_DELETE");
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("item_id", todo.getId());
        request.setObjectId(binder.getObjectId());
        Log.i(TAG, "deleteTodo(), req={}", request);
        binderSdk.sendRequest(request, new OnResponseListener() {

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
    public void fetchFlow(@NonNull EntityBase item, final Callback<BinderFlow> callback) {
        Log.i(TAG, "fetchFlow: entity={}", item);
        if (item == null) {
            Log.w(TAG, "fetchFlow: no entity!");
            if (callback != null) {
                callback.onError(404, "no item object");
            }
            return;
        }
        JsonRequest request = new JsonRequest("GET_FLOW_FROM_ITEMOBJECT");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.addDataItem("item_id", item.getId());
        binderSdk.sendRequest(request, new OnResponseListener() {

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "fetchFlow: response={}", response);
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderFlow flow = null;
                    JsonResponseData data = response.getDatas();
                    String flowObjectId = null;
                    if (data != null) {
                        flowObjectId = data.stringValueWithKey("flow_id");
                        if (!StringUtils.isEmpty(flowObjectId)) {
                            flow = new BinderFlow();
                            flow.setId(flowObjectId);
                            flow.setObjectId(binder.getObjectId());
                        }
                    }
                    if (callback != null) {
                        callback.onCompleted(flow);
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
    public void reorderSignees(@NonNull List<BinderSignee> signees, @NonNull BinderFile sigFile, final Callback<Void> callback) {
        if (signees == null || signees.isEmpty()) {
            Log.w(TAG, "reorderSignees: <signees> cannot be empty!");
            return;
        }

        if (sigFile == null) {
            Log.w(TAG, "reorderSignees: < file> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("REORDER_SIGNATURE_SIGNEE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(sigFile.getId());
        req.setObjectId(binder.getObjectId());
        List<String> signeeIds = new ArrayList<String>();
        for (BinderSignee b : signees) {
            signeeIds.add(b.getId());
        }
        req.addDataItem("signees", signeeIds);
        Log.i(TAG, "reorderSignees: req={}", req);
        binderSdk.sendRequest(req, new OnResponseListener() {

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
     * Registers the board listener only when no board subscription id exists, but sends
     * SUBSCRIBE_BOARD and bumps the counter on every call. The callback captured is the one from
     * the call that registered the listener; later calls while subscribed reuse that listener, so
     * their own callback is not the one notified.
     */
    private void subscribeBoard(final Callback<BinderState> callback) {
        if (StringUtils.isEmpty(binderSubscribeId)) {
            binderSubscribeId = UUID.randomUUID().toString();

            binderSdk.registerSubscribeListener(binderSubscribeId, new OnSubscribeListener() {

                @Override
                public void onResponse(final JsonResponse response, String requestId) {
                    // onResponse and onExecute run the same state logic, so a state reply is
                    // handled the same way whichever path delivers it.
                    ResponseCodeType code = response.getCodeType();
                    Log.i(TAG, "onSubscribeResponse(), code={}", code);
                    JsonResponseData datas = response.getDatas();

                    if (code != JsonResponse.ResponseCodeType.ERROR) {
                        if (datas != null) {
                            String boardState = datas.stringValueWithKey("state");
                            // READY alone reports onBinderLoadSuccess(false) and does not complete
                            // the load callback; completion waits for an UPTODATE or MEET state.
                            if ("BOARD_STATE_READY".equals(boardState)) {
                                binderState = BinderState.READY;
                                if (binderCallback != null)
                                    binderCallback.onBinderLoadSuccess(false);

                            } else if ("BOARD_STATE_UPTODATE".equals(boardState)) {
                                Log.i(TAG, "onSubscribeResponse: mState={}", binderState);
                                if (binderCallback != null) {
                                    // The previous state decides which event fires. For example,
                                    // READY then UPTODATE gives onBinderLoadSuccess(false)
                                    // followed by onBinderUpToDate, while UPTODATE arriving first
                                    // gives onBinderLoadSuccess(true).
                                    if (binderState == null || binderState == BinderState.NONE) {
                                        binderCallback.onBinderLoadSuccess(true);
                                    } else {
                                        binderCallback.onBinderUpToDate();
                                    }
                                }
                                // Assigned only after the check above; moving it earlier would
                                // make every UPTODATE look like a repeat.
                                binderState = BinderState.UPTODATE;
                                if (callback != null) {
                                    callback.onCompleted(binderState);
                                }

                            } else if ("MEET_STATE_UPTODATE".equals(boardState)) {
                                // MEET_UPTODATE completes the load callback but fires no
                                // binderCallback event, and isLoadSuccess stays false for it.
                                binderState = BinderState.MEET_UPTODATE;
                                if (callback != null) {
                                    callback.onCompleted(binderState);
                                }
                            }
                            // Events are processed for every non-error reply with data, including
                            // replies whose state matched none of the branches.
                            handleEvents(response);
                        }
                    } else {
                        if (datas != null) {
                            String boardState = datas.stringValueWithKey("state");
                            // An error reply can still carry READY, which is reported as a load
                            // success before the error is handled.
                            if ("BOARD_STATE_READY".equals(boardState)) {
                                binderState = BinderState.READY;
                                if (binderCallback != null) {
                                    binderCallback.onBinderLoadSuccess(false);
                                }
                            }
                        } else {
                            // An error with no data resets the state to NONE, so the next UPTODATE
                            // counts as a first load.
                            binderState = BinderState.NONE;
                        }
                        int errorCode = response.getErrorCode();
                        // Only codes 1001, 1002 and 3000 reach binderCallback; any other error
                        // code reaches only the load callback.
                        if (errorCode == 1001) {
                            if (binderCallback != null) {
                                binderCallback.onBinderLoadFailed(response.getErrorCode(), response.getErrorDescription());
                            }
                        } else if (errorCode == 1002 || errorCode == 3000) {
                            if (binderCallback != null) {
                                binderCallback.onBinderUpToDateFailed(response.getErrorCode(), response.getErrorDescription());
                            }
                        }
                        // Every error reply ends here, in addition to any binderCallback event
                        // above, so the load callback can receive more than one error.
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }

                @Override
                public void onExecute(final JsonResponse response, String requestId) {
                    ResponseCodeType code = response.getCodeType();
                    Log.i(TAG, "onSubscribeResponse(), code={}", code);
                    JsonResponseData datas = response.getDatas();

                    if (code != JsonResponse.ResponseCodeType.ERROR) {
                        if (datas != null) {
                            String boardState = datas.stringValueWithKey("state");
                            if ("BOARD_STATE_READY".equals(boardState)) {
                                binderState = BinderState.READY;
                                if (binderCallback != null)
                                    binderCallback.onBinderLoadSuccess(false);

                            } else if ("BOARD_STATE_UPTODATE".equals(boardState)) {
                                Log.i(TAG, "onSubscribeResponse: mState={}", binderState);
                                if (binderCallback != null) {
                                    if (binderState == null || binderState == BinderState.NONE) {
                                        binderCallback.onBinderLoadSuccess(true);
                                    } else {
                                        binderCallback.onBinderUpToDate();
                                    }
                                }
                                binderState = BinderState.UPTODATE;
                                if (callback != null) {
                                    callback.onCompleted(binderState);
                                }

                            } else if ("MEET_STATE_UPTODATE".equals(boardState)) {
                                binderState = BinderState.MEET_UPTODATE;
                                if (callback != null) {
                                    callback.onCompleted(binderState);
                                }
                            }
                            handleEvents(response);
                        }
                    } else {
                        if (datas != null) {
                            String boardState = datas.stringValueWithKey("state");
                            if ("BOARD_STATE_READY".equals(boardState)) {
                                binderState = BinderState.READY;
                                if (binderCallback != null) {
                                    binderCallback.onBinderLoadSuccess(false);
                                }
                            }
                        } else {
                            binderState = BinderState.NONE;
                        }
                        int errorCode = response.getErrorCode();
                        if (errorCode == 1001) {
                            if (binderCallback != null) {
                                binderCallback.onBinderLoadFailed(response.getErrorCode(), response.getErrorDescription());
                            }
                        } else if (errorCode == 1002 || errorCode == 3000) {
                            if (binderCallback != null) {
                                binderCallback.onBinderUpToDateFailed(response.getErrorCode(), response.getErrorDescription());
                            }
                        }
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        }

        // Sent on every call, reusing binderSubscribeId as request id so replies reach the
        // listener registered above.
        JsonRequest unSubscribeReq = new JsonRequest("SUBSCRIBE_BOARD");
        unSubscribeReq.setObjectId(binder.getObjectId());
        unSubscribeReq.setRequestId(binderSubscribeId);
        unSubscribeReq.setSubscribe(true);
        Log.i(TAG, "subscribe(), req={}", unSubscribeReq);
        binderSdk.sendLongRequest(unSubscribeReq);
        // Counted per request sent, not per listener registered.
        subscribeCount++;
        Log.i(TAG, "subscribe(), mSubscribeCount={}", subscribeCount);
    }

    /**
     * Dispatches board events by name and ignores unknown names. Typing and enter events add a
     * placeholder member for an unknown id into the shared members map. Those placeholders stay
     * until a DELETE delta or a full member list replaces the map.
     */
    private void handleEvents(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleEvents(), no response content!");
            return;
        }
        JsonResponseData datas = response.getDatas();
        // hasKey is checked first, so replies without events return before the list lookup.
        if (datas == null || !datas.hasKey("event")) {
            return;
        }
        List<JsonResponseData> events = datas.datasWithKey("event");
        if (events == null) {
            return;
        }

        for (JsonResponseData event : events) {
            String name = event.stringValueWithKey("name");
            if ("BOARD_THUMBNAIL_UPDATED".equals(name)) {
                if (binderCallback != null) {
                    binderCallback.onBinderThumbnailUpdated();
                }
            } else if ("BOARD_NAME_UPDATED".equals(name) || "BOARD_UPDATED".equals(name)) {
                if (binderCallback != null) {
                    binderCallback.onBinderUpdated();
                }
            } else if ("BOARD_USER_IS_TYPING".equals(name)) {
                if (binderCallback != null) {
                    String memberId = event.stringValueWithKey("boarduser_id");
                    long timestamp = event.longValueWithKey("timestamp");
                    BinderMember member = members.get(memberId);
                    if (member == null) {
                        member = new BinderMember();
                        member.setId(memberId);
                        member.setObjectId(binder.getObjectId());
                        members.put(memberId, member);
                    }
                    binderCallback.onBinderMemberTyping(member, timestamp);
                }
            } else if ("BOARD_DELETED".equals(name)) {
                if (binderCallback != null) {
                    binderCallback.onBinderDeleted();
                }
            } else if ("BOARD_USER_ENTER_BOARD".equals(name) && binderCallback != null) {
                String memberId = event.stringValueWithKey("boarduser_id");
                BinderMember member = members.get(memberId);
                if (member == null) {
                    member = new BinderMember();
                    member.setId(memberId);
                    member.setObjectId(binder.getObjectId());
                    members.put(memberId, member);
                }
                ReadStatus status = new ReadStatus();
                status.member = member;
                // Enter events fill only member and timestamp; the exact-time flag set by
                // fetchFeedStatus is left unset here.
                status.timestamp = event.longValueWithKey("timestamp");
                binderCallback.onUserEnterBinder(status);
            }
        }
    }

    /**
     * Applies a batch of tag deltas the same way the member and transaction subscriptions do: ADD
     * reuses or creates, UPDATE reports only known tags, DELETE reports only removed tags. Failed
     * replies and missing data return without telling anyone.
     */
    private void handleTagsUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleTagsUpdate: no response content!");
            return;
        }
        if (!response.isRequestSuccess()) {
            return;
        }

        JsonResponseData datas = response.getDatas();
        if (datas == null) {
            return;
        }
        List<JsonResponseData> tagDatas = datas.datasWithKey("tags");
        if (tagDatas == null) {
            return;
        }
        List<BinderTag> updatedTags = new ArrayList<BinderTag>();
        List<BinderTag> addedTags = new ArrayList<BinderTag>();
        List<BinderTag> removedTags = new ArrayList<BinderTag>();

        for (JsonResponseData data : tagDatas) {
            String id = data.stringValueWithKey("id");
            String op = data.stringValueWithKey("operation");
            if ("ADD".equals(op)) {
                BinderTag tag = tags.get(id);
                if (tag == null) {
                    tag = new BinderTag();
                    tag.setId(id);
                    tag.setObjectId(binder.getObjectId());

                    tags.put(id, tag);
                }
                addedTags.add(tag);
            } else if ("UPDATE".equals(op)) {
                BinderTag tag = tags.get(id);
                if (tag != null) {
                    updatedTags.add(tag);
                }
            } else if ("DELETE".equals(op)) {
                BinderTag tag = tags.remove(id);
                if (tag != null) {
                    removedTags.add(tag);
                }
            }
        }

        // The notification order is created, updated, deleted, each sent only when non-empty;
        // without tagCallback, only the map changes.
        if (tagCallback != null) {
            if (!addedTags.isEmpty()) {
                tagCallback.onBinderTagsCreated(addedTags);
            }
            if (!updatedTags.isEmpty()) {
                tagCallback.onBinderTagsUpdated(updatedTags);
            }
            if (!removedTags.isEmpty()) {
                tagCallback.onBinderTagsDeleted(removedTags);
            }
        }
    }

    /**
     * Loads the full tag list: each id gets a new BinderTag that overwrites any earlier entry, and
     * the map is not cleared. No listener is told about this list.
     */
    private void handleTagsResponse(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleTagsResponse: no response content!");
            return;
        }
        if (!response.isRequestSuccess()) {
            return;
        }

        JsonResponseData datas = response.getDatas();
        if (datas == null) {
            return;
        }
        List<JsonResponseData> tagDatas = datas.datasWithKey("tags");
        if (tagDatas == null) {
            return;
        }

        for (JsonResponseData data : tagDatas) {
            BinderTag tag = new BinderTag();
            String id = data.stringValueWithKey("id");
            tag.setId(id);
            tag.setObjectId(binder.getObjectId());
            tags.put(id, tag);
        }
    }

    /**
     * Only unregisters the local listener and clears the id; no request goes to the server, and
     * the members map keeps its contents.
     */
    private void unsubscribeMembers() {
        if (!StringUtils.isEmpty(membersSubscribeId)) {
            binderSdk.unregisterSubscribeListener(membersSubscribeId);
            membersSubscribeId = null;
        }
    }

    /**
     * Same as unsubscribeMembers, for the waiting-room listener; roomUsers keeps its entries.
     */
    private void unsubscribeRoomUsers() {
        if (!StringUtils.isEmpty(roomUsersSubscribeId)) {
            binderSdk.unregisterSubscribeListener(roomUsersSubscribeId);
            roomUsersSubscribeId = null;
        }
    }

    /**
     * Same as unsubscribeMembers, for the tag listener; subscribeTags calls this first so the new
     * listener is not stacked on top of the old one.
     */
    private void unsubscribeTags() {
        if (!StringUtils.isEmpty(tagsSubscribeId)) {
            binderSdk.unregisterSubscribeListener(tagsSubscribeId);
            tagsSubscribeId = null;
        }
    }
}
