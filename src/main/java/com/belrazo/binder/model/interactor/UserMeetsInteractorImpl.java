/*
 * Keeps a per-instance cache of the current user's meets, keyed by meet id, and turns schedule,
 * update, delete, invite, accept, decline and list operations into JSON requests sent through the
 * binder SDK. subscribeMeets registers a subscribe listener under a random id and then sends a
 * subscribed RETRIEVE_LIST request carrying that same id. The listener's onExecute adds the listed
 * meets to the cache and reports the whole cache, while its onResponse applies ADD, UPDATE and
 * DELETE pushes and forwards them, grouped, to the meet callback. retrieveMeetList writes into the
 * same cache, and cleanup unregisters every listener that subscribeMeets registered.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class UserMeetsInteractorImpl implements UserMeetsInteractor {
    private static final String TAG = UserMeetsInteractorImpl.class.getSimpleName();

    //meet id, meet
    private Map<String, UserBinder> meetBinders = new HashMap<>();

    /**
     * May be null, in which case pushes still change meetBinders but nothing is forwarded.
     */
    private UserMeetsInteractor.OnUserMeetCallback meetCallback;

    private MxBinderSdk binderSdk;

    /**
     * Grows by one id per subscribeMeets call so that cleanup can unregister each listener.
     */
    private List<String> subscribeIds = new ArrayList<>();

    public UserMeetsInteractorImpl() {
        // Obtained once; every request and every current-user id lookup in this class goes through
        // it.
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void setOnUserMeetCallback(UserMeetsInteractor.OnUserMeetCallback callback) {
        meetCallback = callback;
    }

    @Override
    public void subscribeMeets(Callback<Collection<UserBinder>> callback) {
        // Zero for both bounds passes the range check, and because the timestamps are only sent
        // when both are positive, this subscribes without a time window.
        subscribeMeets(0, 0, callback);
    }

    @Override
    public void subscribeMeets(long fromTmpMs, long toTmpMs, Callback<Collection<UserBinder>> callback) {
        // Only the order of the bounds is checked: from=5000, to=1000 throws, while from=1000,
        // to=0 passes but sends no window because toTmpMs is not positive.
        if(fromTmpMs > toTmpMs)
            throw new IllegalArgumentException("subscribeMeets(), <startTime> is greater than <endTime>");
        String subscribeId = UUID.randomUUID().toString();
        subscribeIds.add(subscribeId);
        // The listener is registered before the request goes out, and under the id that is also
        // set as the request id below, so replies to this request can reach it.
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse response, String errorMsg) {
                Log.d(TAG,"handleMeetsUpdate response = {}",response);
                // Pushes that are not successful are only logged above; the meet callback gets
                // nothing for them.
                if( response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<JsonResponseData> datas = response.getDatas().datasWithKey("meets");
                    if (datas != null) {
                        // The lists are created lazily, so an operation type with no items in this
                        // push triggers no callback.
                        List<UserBinder> createdMeets = null;
                        List<UserBinder> updatedMeets = null;
                        List<UserBinder> deletedMeets = null;
                        for(JsonResponseData data:datas) {
                            String meetId = data.stringValueWithKey("id");
                            String operation = data.stringValueWithKey("operation");
                            // ADD reuses a cached binder when the id is already known, so a
                            // repeated ADD reports the same instance and adds no second entry.
                            if("ADD".equals(operation)) {
                                UserBinder userBinder = meetBinders.get(meetId);
                                if(userBinder == null) {
                                    userBinder = new UserBinder();
                                    userBinder.setId(meetId);
                                    userBinder.setObjectId(binderSdk.getUserId());
                                    meetBinders.put(meetId, userBinder);
                                }
                                if(createdMeets == null) {
                                    createdMeets = new ArrayList<>();
                                }
                                createdMeets.add(userBinder);
                            }
                            else if("UPDATE".equals(operation)) {
                                // UPDATE for an id that is not cached creates a fresh binder that
                                // is reported but not stored in meetBinders.
                                UserBinder userBinder = meetBinders.get(meetId);
                                if(userBinder == null) {
                                    userBinder = new UserBinder();
                                    userBinder.setId(meetId);
                                    userBinder.setObjectId(binderSdk.getUserId());
                                }
                                if(updatedMeets == null) {
                                    updatedMeets = new ArrayList<>();
                                }
                                userBinder.clearCache();
                                updatedMeets.add(userBinder);
                            }
                            else if("DELETE".equals(operation)) {
                                // remove both drops the entry and returns it; an unknown id still
                                // gets a new binder carrying that id, so listeners learn which
                                // meet was deleted.
                                UserBinder userBinder = meetBinders.remove(meetId);
                                if(userBinder == null) {
                                    userBinder = new UserBinder();
                                    userBinder.setId(meetId);
                                    userBinder.setObjectId(binderSdk.getUserId());
                                }
                                if(deletedMeets == null) {
                                    deletedMeets = new ArrayList<>();
                                }
                                deletedMeets.add(userBinder);
                            }
                        }

                        // Callbacks fire in a fixed order (created, updated, deleted), each at
                        // most once per push and only with a non-empty list.
                        if(meetCallback != null) {
                            if(createdMeets != null && !createdMeets.isEmpty()) {
                                meetCallback.onMeetsCreated(createdMeets);
                            }
                            if(updatedMeets != null && !updatedMeets.isEmpty()) {
                                meetCallback.onMeetsUpdated(updatedMeets);
                            }
                            if(deletedMeets != null && !deletedMeets.isEmpty()) {
                                meetCallback.onMeetsDeleted(deletedMeets);
                            }
                        }
                    }
                }
            }
            @Override
            public void onExecute(JsonResponse response, String errorMsg) {
                // Handles the result of the initial RETRIEVE_LIST: each listed meet replaces any
                // cached binder with the same id by a new instance.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<JsonResponseData> datas = response.getDatas().datasWithKey("meets");
                    if (datas != null) {
                        for(JsonResponseData data:datas) {
                            String meetId = data.stringValueWithKey("id");
                            UserBinder userBinder = new UserBinder();
                            userBinder.setId(meetId);
                            userBinder.setObjectId(binderSdk.getUserId());
                            meetBinders.put(meetId, userBinder);
                        }
                    }
                    if(callback != null) {
                        // values() is a view backed by meetBinders, so it also holds meets cached
                        // earlier by other calls and reflects later pushes.
                        callback.onCompleted(meetBinders.values());
                    }
                }
                else {
                    if(callback != null) {
                        // The error code is always 0 here and the message is the whole response
                        // text, unlike the other methods, which pass the response's own code and
                        // description.
                        callback.onError(0, response.toString());
                    }
                }
            }
        });
        // The request asks for the user's meets property, with the current user id as the object
        // and the subscribe flag set.
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(subscribeId);
        request.setSubscribe(true);
        request.setObjectId(binderSdk.getUserId());
        request.addDataItem("property", "meets");
        // The window is sent only when both bounds are positive: from=1000, to=2000 adds both
        // options, while from=0, to=2000 adds neither.
        if(fromTmpMs > 0 && toTmpMs > 0) {
            request.addOptionItem("from_timestamp", fromTmpMs);
            request.addOptionItem("to_timestamp", toTmpMs);
        }
        Log.d(TAG,"subscribeMeets(), request={}", request);
        // Unlike the other requests, this one is sent as a long request with no per-request
        // listener; replies go to the listener registered above.
        binderSdk.sendLongRequest(request);
    }

    @Override
    public void scheduleMeet(String title, long startTime, long endTime, final Callback<UserBinder> callback) {
        // Short form: no agenda and auto recording off, then delegates further with no original
        // binder id.
        scheduleMeet(title, startTime, endTime, null, false, callback);
    }

    @Override
    public void scheduleMeet(String title, long startTime, long endTime,
                             String agenda, boolean isAutoRec, final Callback<UserBinder> callback) {
        // Passes a null original binder id, which sendScheduleMeetRequest2 sends as an empty
        // string.
        scheduleMeet(title, startTime, endTime, null, agenda, isAutoRec, callback);
    }

    @Override
    public void scheduleMeet(String title, long startTime, long endTime, String originalBinderId,
                             String agenda, boolean isAutoRec, final Callback<UserBinder> callback) {
        // A null rrule adds no rrule item. On success the binder holds only the id from the
        // response and the current user id as its object id, and it is not put into meetBinders.
        sendScheduleMeetRequest2(title, startTime, endTime, originalBinderId, agenda, isAutoRec, null, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String errorMsg) {
                    Log.d(TAG, "scheduleMeet(), response={}", response);
                    if(response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        JsonResponseData datas = response.getDatas();
                        String userBinderId = datas.stringValueWithKey("id");
                        UserBinder userBinder = new UserBinder();
                        userBinder.setId(userBinderId);
                        userBinder.setObjectId(binderSdk.getUserId());
                        if(callback != null) {
                            callback.onCompleted(userBinder);
                        }
                    }
                    else {
                        if(callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
    }

    @Override
    public void scheduleMeet(String title, long startTime, long endTime, String originalBinderId,
                             String agenda, boolean isAutoRec, String rrule, final Callback<UserBinder> callback) {
        // Handles replies exactly like the overload above, but forwards the caller's rrule.
        sendScheduleMeetRequest2(title, startTime, endTime, originalBinderId, agenda, isAutoRec, rrule, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String errorMsg) {
                Log.d(TAG, "scheduleMeet(), response={}", response);
                if(response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    String userBinderId = datas.stringValueWithKey("id");
                    UserBinder userBinder = new UserBinder();
                    userBinder.setId(userBinderId);
                    userBinder.setObjectId(binderSdk.getUserId());
                    if(callback != null) {
                        callback.onCompleted(userBinder);
                    }
                }
                else {
                    if(callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void updateMeet(final UserBinder binder, String title, long startTime, long endTime,
                           String agenda, boolean isAutoRec,String rrule, final Callback<UserBinder> callback) {
        // A null original binder id is sent as an empty original_board_id.
        updateMeet(binder, null, title, startTime, endTime, agenda, isAutoRec, rrule, callback);
    }

    @Override
    public void updateMeet(final UserBinder binder, String originalBinderId, String title, long startTime, long endTime,
                           String agenda, boolean isAutoRec,String rrule, final Callback<UserBinder> callback) {

        // On success the callback receives the binder that was passed in; its fields are not
        // updated from the request or the response here.
        MxBinderSdk.OnResponseListener onResponseListener = new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String errorMsg) {
                Log.d(TAG, "updateMeet(), response={}", response);
                if(response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if(callback != null) {
                        callback.onCompleted(binder);
                    }
                }
                else {
                    if(callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        };

        JsonRequest request = new JsonRequest("UPDATE_MEET");
        request.setRequestId(UUID.randomUUID().toString());
        // Targets getBinderId(), whereas deleteMeet uses the binder's object id and id.
        request.setObjectId(binder.getBinderId());

        // Marks the request as silent when the SDK reports notifications switched off for this
        // binder.
        if (binderSdk.isSendNotificationOff(binder.getBinderId())) {
            request.setSilent(true);
        }

        // original_board_id and agenda are always sent, as an empty string when null or empty,
        // while topic and both times are sent only when given (non-empty or positive).
        request.addDataItem("original_board_id", StringUtils.isEmpty((CharSequence) originalBinderId) ? "":originalBinderId);

        if(!StringUtils.isEmpty((CharSequence) title)) {
            request.addDataItem("topic", title);
        }
        request.addDataItem("agenda", StringUtils.isEmpty((CharSequence) agenda) ? "":agenda);
        if(startTime > 0) {
            request.addDataItem("scheduled_start_time", startTime);
        }

        // The rrule is sent only when it differs from the binder's current one. StringUtils.equals
        // treats two nulls as equal, so null against null sends nothing, while an existing rule
        // against a null argument sends a null rrule.
        if(!StringUtils.equals(binder.getRRule(), rrule)) {
            request.addDataItem("rrule", rrule);
        }
        if(endTime > 0) {
            request.addDataItem("scheduled_end_time", endTime);
        }

        // Auto recording is always sent, as "1" or "0", so every update sets it.
        request.addDataItem("auto_recording", isAutoRec ? "1" : "0");
        Log.d(TAG, "sendUpdateMeetRequest(), request={}", request);
        binderSdk.sendRequest(request, onResponseListener);
    }

    @Override
    public void deleteMeet(final UserBinder userBinder, final Callback<UserBinder> callback) {
        // Uses the binder's object id and id rather than getBinderId. meetBinders is not changed
        // here; in this class entries leave it only when a DELETE push arrives on a subscription.
        JsonRequest request = new JsonRequest("DELETE_USERBOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(userBinder.getObjectId());
        request.addDataItem("userboard_id", userBinder.getId());
        Log.d(TAG, "deleteMeet(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String errorMsg) {
                if(response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if(callback != null) {
                        callback.onCompleted(userBinder);
                    }
                }
                else {
                    if(callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void inviteToMeet(final UserBinder userBinder, String invitationMsg, InviteesVO inviteesVO, final Callback<Void> callback) {
        // Targets getBinderId() and is marked silent under the same notification check as
        // updateMeet.
        JsonRequest request = new JsonRequest("MEET_INVITE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(userBinder.getBinderId());

        if (binderSdk.isSendNotificationOff(userBinder.getBinderId())) {
            request.setSilent(true);
        }

        final List<String> emails = inviteesVO.getEmails();
        final List<String> userIds = inviteesVO.getUserIds();
        final List<String> teamIds = inviteesVO.getTeamIds();

        // The three invitee lists are added as returned by the value object.
        request.addDataItem("emails", emails);
        request.addDataItem("user_ids", userIds);
        request.addDataItem("team_ids", teamIds);
        Log.d(TAG, "inviteToMeet(), request={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String errorMsg) {
                if(response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if(callback != null) {
                        // Passes null because the callback is typed Void.
                        callback.onCompleted(null);
                    }
                }
                else {
                    if(callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }


    @Override
    public void acceptMeet(UserBinder userBinder, final Callback<UserBinder> callback) {
        Log.d(TAG, "acceptMeet()");
        // Accept and decline share sendBinderRequest; on success both report null rather than the
        // binder, even though the callback is typed UserBinder.
        sendBinderRequest(userBinder, "ACCEPT_BOARD", new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String errorMsg) {
                Log.d(TAG, "acceptBinder(), response={}", response);
                if(response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if(callback != null) {
                        callback.onCompleted(null);
                    }
                }
                else {
                    if(callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void declineMeet(UserBinder userBinder, final Callback<UserBinder> callback) {
        Log.d(TAG, "declineMeet()");
        sendBinderRequest(userBinder, "DECLINE_BOARD", new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String errorMsg) {
                Log.d(TAG, "declineBinder(), response={}", response);
                if(response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if(callback != null) {
                        callback.onCompleted(null);
                    }
                }
                else {
                    if(callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Shared builder for every scheduleMeet overload; it throws before anything is sent when the
     * title is empty or either time is zero.
     */
    private void sendScheduleMeetRequest2(String title, long startTime, long endTime,
                                          String originalBinderId, String agenda, boolean isAutoRec, String rrule,
                                          MxBinderSdk.OnResponseListener onResponseListener) {
        // Only zero times are rejected: a negative time such as -1 passes this check, and the > 0
        // checks below then leave it out of the request.
        if(StringUtils.isEmpty((CharSequence) title) || startTime == 0 || endTime == 0) {
            throw new IllegalArgumentException("<topic>, <startTime> or <endTime> must be specified");
        }
        JsonRequest request = new JsonRequest("SCHEDULE_MEET");
        request.setRequestId(UUID.randomUUID().toString());

        request.addDataItem("topic", title);

        // original_board_id and agenda are always present, as an empty string when null or empty.
        request.addDataItem("original_board_id", StringUtils.isEmpty((CharSequence) originalBinderId) ? "":originalBinderId);

        request.addDataItem("agenda", StringUtils.isEmpty((CharSequence) agenda) ? "":agenda);

        request.addDataItem("is_flexible", true);

        if(startTime > 0) {
            request.addDataItem("scheduled_start_time", startTime);
        }

        if(endTime > 0) {
            request.addDataItem("scheduled_end_time", endTime);
        }

        request.addDataItem("auto_recording", isAutoRec ? "1" : "0");
        // The rrule is added only when non-empty, so the overloads that pass null send none.
        if(!StringUtils.isEmpty((CharSequence) rrule)) {
            request.addDataItem("rrule", rrule);
        }

        Log.d(TAG, "sendScheduleMeetRequest(), request={}", request);
        binderSdk.sendRequest(request, onResponseListener);
    }


    /**
     * Builds a request of the given name whose object id and "id" data item are both the binder's
     * getBinderId().
     */
    private <T> void sendBinderRequest(UserBinder userBinder, String requestName,
                                       MxBinderSdk.OnResponseListener onResponseListener) {
        Log.d(TAG, "sendRequest(), type={}", requestName);

        // The check runs after the log line above, so an empty name is logged and then throws
        // before any request is built.
        if (StringUtils.isEmpty((CharSequence) requestName)) {
            throw new IllegalArgumentException("<type> must not be empty");
        }
        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest(requestName);
        request.setRequestId(requestId);
        request.setObjectId(userBinder.getBinderId());
        request.addDataItem("id", userBinder.getBinderId());
        Log.d(TAG, "sendRequest(), request={}", request);
        binderSdk.sendRequest(request, onResponseListener);
    }

    @Override
    public void retrieveMeetList(long fromTmpMs, long toTmpMs, final Callback<Collection<UserBinder>> callback) {
        // A one-shot load: unlike subscribeMeets, the time window goes into data items instead of
        // options, and no listener is kept.
        JsonRequest request = new JsonRequest("USER_LOAD_DURATION_MEETINGS");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderSdk.getUserId());
        // Same rule as the subscription: both bounds must be positive, or no window is sent.
        if(fromTmpMs > 0 && toTmpMs > 0) {
            request.addDataItem("from_timestamp", fromTmpMs);
            request.addDataItem("to_timestamp", toTmpMs);
        }
        Log.d(TAG,"retrieveMeetList(), request={}",request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String errorMsg) {
                if(response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // The caller gets only the meets in this response, as new instances; the same
                    // instances also replace any cached entries with the same ids.
                    List<UserBinder> userBinders = new ArrayList<UserBinder>();
                    List<JsonResponseData> datas = response.getDatas().datasWithKey("meets");
                    if (datas != null) {
                        for(JsonResponseData data:datas) {
                            String meetId = data.stringValueWithKey("id");
                            UserBinder userBinder = new UserBinder();
                            userBinder.setId(meetId);
                            userBinder.setObjectId(binderSdk.getUserId());
                            userBinders.add(userBinder);
                            meetBinders.put(meetId, userBinder);
                        }
                    }
                    if(callback != null) {
                        callback.onCompleted(userBinders);
                    }
                }
                else {
                    if(callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void cleanup() {
        if(subscribeIds != null) {
            // Unregisters each stored id and then clears the list, so a second cleanup unregisters
            // nothing; meetBinders and meetCallback are left as they are.
            for(String subscribeId:subscribeIds) {
                binderSdk.unregisterSubscribeListener(subscribeId);
            }
            subscribeIds.clear();
        }
    }
}
