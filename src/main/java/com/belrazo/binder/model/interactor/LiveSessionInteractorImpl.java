/*
 * Runs one live meeting session for the client on top of MxBinderSdk: it sends JSON requests to
 * start, join, leave or end a meet, change presenter or host, share pages or the screen, invite
 * people, and manage the meet's files. Once START_MEET or JOIN_MEET succeeds,
 * parseAndSubscribeSession stores binderId and sessionKey and opens long-lived subscriptions.
 * Nearly every later request and property lookup needs those two fields, so init must run first
 * and a start or join must succeed before the rest is useful. The subscriptions feed the shared
 * caches participants, files, pages and allPages, and those cache changes are passed on to the
 * registered listeners. postServerLog sends diagnostic logs to the server, gated by the nested
 * ServerLogPolicy, and cleanup undoes the subscriptions and drops the listeners.
 */
package com.belrazo.binder.model.interactor;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.eventbus.CoreBusProvider;
import com.belrazo.binder.ui.eventbus.CoreEvent;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.util.JsonHelper;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveSessionInteractorImpl implements LiveSessionInteractor {
    static final String TAG = LiveSessionInteractorImpl.class.getSimpleName();
    /**
     * Binder of the current meet, read from "board_id" in a successful start or join response. It
     * stays null until then and is the object id of most requests and the key of every SDK
     * property lookup.
     */
    String binderId;
    /**
     * Request id of the live roster subscription; non-null only between subscribeRosterList and
     * unsubscribeRosters.
     */
    String rosterSubscribeId;
    LiveSessionInteractor.OnLiveSessionEventListener sessionEventListener;
    /**
     * Meet key returned by the server on start or join; leaveMeet and endMeet send nothing while
     * it is empty.
     */
    String sessionKey;
    MxBinderSdk sdk;
    LiveSessionInteractor.OnSessionRosterEventsListener rosterEventsListener;
    LiveSessionInteractor.OnComponentStartedListener componentStartedListener;
    /**
     * These flags are returned unchanged by their getters; chatStarted goes from false to true
     * once in handleCommentsResponse and is not reset here.
     */
    boolean audioConfReady;
    boolean videoConfReady;
    boolean screenShareConfReady;
    boolean chatStarted;
    /**
     * Last component state seen by checkComponentStatus, kept so the started listener fires only
     * on a change from false to true.
     */
    private boolean videoComponentStarted;
    private boolean audioComponentStarted;
    private BinderObject binderObject;
    /**
     * Reassigned on each getMyRoster call from the SDK's myself_roster property.
     */
    private SessionRoster myRoster;
    /**
     * Cached presenter roster; getPresenter rebuilds it only when the presenter id held by the SDK
     * changes.
     */
    private Participant presenter;
    private String pagesSubscribeId;
    /**
     * Created once in init and used as the request id of the comments subscription, so cleanup can
     * unregister it by the same id.
     */
    private String commentsSubscribeId;
    private LiveSessionEvents sessionEvents;
    final ServerLogPolicy serverLogPolicy = new ServerLogPolicy();
    /**
     * LinkedHashMap keeps files in the order they were first seen, which is the order getAllFiles
     * returns.
     */
    private Map<String, BinderFile> files;
    /**
     * Page lookup by page id; it can also hold placeholder pages created by getSharingPage that
     * are not in allPages.
     */
    private Map<String, BinderPage> pages;
    /**
     * Pages in arrival order, handed out directly by getAllPages, so callers see later additions
     * and removals.
     */
    private final List<EntityBase> allPages = new ArrayList();
    private List<LiveSessionInteractor.OnFilePageEventListener> filePageEventListeners = new ArrayList();
    /**
     * A Handler built with no Looper argument binds to the Looper of the constructing thread, so
     * this object must be created on a thread that has one; postServerLog relies on it to hop
     * threads.
     */
    private Handler mainHandler = new Handler();
    /**
     * Participants keyed by the participant id that SessionRoster.itemId2ParticipantId derives
     * from a roster item id.
     */
    HashMap<String, Participant> participants = new HashMap();

    /**
     * Both caches start empty; they are filled only by the page subscription responses and by
     * getSharingPage.
     */
    public LiveSessionInteractorImpl() {
        Log.w(TAG, "LiveSessionInteractorImpl constructor");
        this.files = new LinkedHashMap();
        this.pages = new HashMap();
    }

    /**
     * Must be called before any other method: it stores the SDK, which every request uses, and
     * creates the comments subscription id that parseAndSubscribeSession needs. Registering on the
     * event bus lets onSubscribeEvent receive CoreEvents.
     */
    @Override
    public void init(MxBinderSdk sdk, LiveSessionInteractor.OnLiveSessionEventListener sessionEventListener, LiveSessionInteractor.OnSessionRosterEventsListener rosterEventsListener) {
        Log.w(TAG, "init");
        this.sdk = sdk;
        this.sessionEventListener = sessionEventListener;
        this.rosterEventsListener = rosterEventsListener;
        this.commentsSubscribeId = UUID.randomUUID().toString();
        CoreBusProvider.getInstance().register(this);
    }

    /**
     * Tears down every subscription this object opened and drops the listeners, so later async
     * responses that check those fields for null stop reaching the UI. The sdk, binderId and
     * sessionKey are kept, so property getters still answer after cleanup.
     */
    @Override
    public void cleanup() {
        Log.w(TAG, "cleanup");
        if (this.sessionEvents != null) {
            this.sessionEvents.cleanup();
            this.sessionEvents = null;
        }

        // commentsSubscribeId is set in init, so this is non-null whenever init ran, even if no
        // meet was ever started.
        if (this.commentsSubscribeId != null) {
            this.sdk.unregisterSubscribeListener(this.commentsSubscribeId);
        }

        this.unsubscribeRosters();
        this.unsubscribePages();
        this.rosterEventsListener = null;
        this.sessionEventListener = null;
        this.componentStartedListener = null;
        this.presenter = null;
        CoreBusProvider.getInstance().unregister(this);
    }

    /**
     * Sends START_MEET and, on success, adopts the new meet through parseAndSubscribeSession
     * before handing the session key to the callback. Optional fields are only added when
     * non-empty, while auto_recording, is_flexible and iscall are always sent.
     */
    @Override
    public void startMeet(MxSessionProvider.MxSessionConfig sessionConfig, final Interactor.Callback<String> callback) {
        Log.d(TAG, "startMeet topic=" + sessionConfig.topic + " meetBinderId=" + sessionConfig.meetBinderId + " originalBinderId=" + sessionConfig.originalBinderId);
        JsonRequest request = new JsonRequest("START_MEET");
        String reqId = UUID.randomUUID().toString();
        request.setRequestId(reqId);
        if (!StringUtils.isEmpty(sessionConfig.topic)) {
            request.addDataItem("topic", sessionConfig.topic);
        }

        if (!StringUtils.isEmpty(sessionConfig.originalBinderId)) {
            request.addDataItem("original_board_id", sessionConfig.originalBinderId);
        }

        if (!StringUtils.isEmpty(sessionConfig.meetBinderId)) {
            request.addDataItem("board_id", sessionConfig.meetBinderId);
        }

        request.addDataItem("auto_recording", Boolean.valueOf(sessionConfig.autoRecordEnabled));
        request.addDataItem("is_flexible", Boolean.valueOf(true));
        // Audio and UC calls are marked with a tags list holding one key/value object; for other
        // meets no tags item is sent.
        if (sessionConfig.isAudioCall || sessionConfig.isUCCall) {
            List tags = new ArrayList();
            JSONObject ucTag = new JSONObject();

            try {
                ucTag.put("key", "API_MXCallFlag");
                ucTag.put("value", Boolean.TRUE.toString());
                tags.add(ucTag);
                request.addDataItem("tags", tags);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A personal room reuses its own session key as the meet key of the new meet.
        if (sessionConfig.personalRoom != null) {
            request.addDataItem("meet_key", sessionConfig.personalRoom.getSessionKey());
        }

        request.addDataItem("iscall", Boolean.valueOf(sessionConfig.isUCCall));
        Log.d(TAG, "startMeet(), request=" + request);
        this.sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String requestId) {
                // Responses come in three shapes: success, finished with an error, or still
                // pending. A pending one is only logged, and the callback waits for a later
                // response on the same listener.
                if (response.isRequestSuccess()) {
                    LiveSessionInteractorImpl.this.parseAndSubscribeSession(response.getDatas());
                    if (callback != null) {
                        callback.onCompleted(LiveSessionInteractorImpl.this.sessionKey);
                    }
                } else if (response.isRequestDone()) {
                    int errCode = response.getErrorCode();
                    String errDesc = response.getErrorDescription();
                    Log.e(LiveSessionInteractorImpl.TAG, "startMeet, OnResponse = " + errCode + " desc=" + errDesc);
                    if (callback != null) {
                        callback.onError(errCode, errDesc);
                    }
                } else {
                    Log.e(LiveSessionInteractorImpl.TAG, "startMeet, OnResponse, the request is pending, waiting for success");
                }

            }
        });
    }

    /**
     * Joining is two requests: USER_QUERY_USERBOARD_BY_MEET_KEY first, and only when it succeeds
     * the JOIN_MEET request built at the top is sent through the overload below. An empty meetId
     * stops after a log line, before either request is sent and without calling the callback.
     */
    @Override
    public void joinMeet(String meetId, String userName, final Interactor.Callback<String> callback) {
        Log.d(TAG, "joinMeet sessionId=" + meetId);
        JsonRequest request = new JsonRequest("JOIN_MEET");
        String reqId = UUID.randomUUID().toString();
        request.setRequestId(reqId);
        if (!TextUtils.isEmpty(meetId)) {
            request.addDataItem("meet_key", meetId);
        }

        if (!TextUtils.isEmpty(userName)) {
            request.addDataItem("my_roster_name", userName);
        }

        // Bridges the query's Void result to the join step; a query failure goes straight to the
        // caller's callback with the server's code and text.
        Interactor.Callback<Void> innerCallback = new Interactor.Callback<Void>() {

            @Override
            public void onCompleted(Void result) {
                LiveSessionInteractorImpl.this.joinMeet(request, callback);
            }

            public void onError(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }

            }
        };
        if (StringUtils.isEmpty(meetId)) {
            Log.w(TAG, "queryMeet(), <meetId> cannot be empty!");
            return;
        }

        // The query is addressed to the current user's object, with the meet key as data.
        JsonRequest reqJson = new JsonRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
        reqJson.setRequestId(UUID.randomUUID().toString());
        reqJson.setObjectId(this.sdk.getUserId());
        reqJson.addDataItem("meet_key", meetId);
        Log.d(TAG, "queryMeet(), req={}", reqJson);
        this.sdk.sendRequest(reqJson, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String requestId) {
                // A null response is turned into error code 1 with an empty message.
                if (response == null) {
                    Log.w(TAG, "queryMeet(), invalid response!");
                    if (innerCallback != null) {
                        innerCallback.onError(1, "");
                    }

                } else {
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        if (innerCallback != null) {
                            innerCallback.onCompleted(null);
                        }
                    } else if (innerCallback != null) {
                        innerCallback.onError(response.getErrorCode(), response.getErrorDescription());
                    }

                }
            }
        });
    }

    /**
     * Sends a prepared JOIN_MEET request; success runs parseAndSubscribeSession so binderId and
     * sessionKey are set before the callback receives the session key.
     */
    public void joinMeet(JsonRequest request, final Interactor.Callback<String> callback) {
        Log.d(TAG, "request==" + request);
        this.sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    LiveSessionInteractorImpl.this.parseAndSubscribeSession(response.getDatas());
                    if (callback != null) {
                        callback.onCompleted(LiveSessionInteractorImpl.this.sessionKey);
                    }
                } else if (response.isRequestDone()) {
                    int errCode = response.getErrorCode();
                    String errDesc = response.getErrorDescription();
                    Log.e(LiveSessionInteractorImpl.TAG, "joinMeet OnResponse = " + errCode + " desc=" + errDesc);
                    callback.onError(errCode, errDesc);
                } else {
                    Log.e(LiveSessionInteractorImpl.TAG, "joinMeet OnResponse, the request is pending, waiting for success");
                }

            }
        });
    }

    /**
     * Without a session key there is nothing to leave, so the callback completes with true at
     * once. With a key, both success and a still-pending response count as completion; only a
     * finished failure reports an error.
     */
    @Override
    public void leaveMeet(final Interactor.Callback<Boolean> callback) {
        this.postServerLog(TAG, "leaveMeet mSessionId=" + this.sessionKey);
        if (!TextUtils.isEmpty(this.sessionKey)) {
            JsonRequest request = new JsonRequest("LEAVE_MEET");
            String reqId = UUID.randomUUID().toString();
            request.setRequestId(reqId);
            request.addDataItem("meet_key", this.sessionKey);
            this.sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                public void onResponse(JsonResponse response, String requestId) {
                    if (callback == null) {
                        return;
                    }

                    if (!response.isRequestSuccess() && !response.isRequestPending()) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    } else {
                        callback.onCompleted(Boolean.valueOf(true));
                    }

                }
            });
        } else if (callback != null) {
            callback.onCompleted(Boolean.valueOf(true));
        } else {
            Log.w(TAG, "leaveMeet mSessionId is null!");
        }

    }

    /**
     * Pending responses are skipped and only the final one reaches the callback. With an empty
     * session key no request is sent and the callback is not called.
     */
    @Override
    public void endMeet(final Interactor.Callback<Boolean> callback) {
        if (!TextUtils.isEmpty(this.sessionKey)) {
            JsonRequest request = new JsonRequest("END_MEET");
            String reqId = UUID.randomUUID().toString();
            request.setRequestId(reqId);
            request.addDataItem("meet_key", this.sessionKey);
            this.sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                public void onResponse(JsonResponse response, String requestId) {
                    if (!response.isRequestDone()) {
                        return;
                    }

                    if (response.isRequestSuccess()) {
                        callback.onCompleted(Boolean.valueOf(true));
                    } else {
                        Log.w(LiveSessionInteractorImpl.TAG, "endMeet response=" + response.toString());
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }

                }
            });
        }

    }

    /**
     * Sends UPDATE_BOARD with iscall false on the meet binder. With no binder id it only logs, and
     * the callback is not called.
     */
    @Override
    public void switchToMeet(final Interactor.Callback<Void> callback) {
        if (StringUtils.isEmpty(this.binderId)) {
            Log.w(TAG, "switchToMeet: no binder id!");
        } else {
            this.logServerMessage("switchToMeet()");
            JsonRequest request = new JsonRequest("UPDATE_BOARD");
            String reqId = UUID.randomUUID().toString();
            request.setRequestId(reqId);
            request.setObjectId(this.binderId);
            request.addDataItem("iscall", Boolean.valueOf(false));
            Log.d(TAG, "switchToMeet(), request={}", request);
            this.sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        LiveSessionInteractorImpl.this.logServerMessage("switchToMeet() success!");
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        LiveSessionInteractorImpl.this.logServerMessage("switchToMeet() failed!");
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }

                }
            });
        }

    }

    /**
     * Asks the server to show the given page in the meet; a failure is logged both locally and to
     * the server before the callback gets the error.
     */
    @Override
    public void switchToPage(final String pageId, final Interactor.Callback<Void> callback) {
        this.logServerMessage("switchToPage pageId=" + pageId);
        JsonRequest request = new JsonRequest("SWITCH_PAGE");
        request.setObjectId(this.binderId);
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("page_id", pageId);
        this.sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    Log.e(LiveSessionInteractorImpl.TAG, "switchToPage to " + pageId + " failed");
                    LiveSessionInteractorImpl.this.logServerMessage("switchToPage failed pageId=" + pageId + " error=" + response.getErrorDescription());
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }

            }
        });
    }

    /**
     * The participant is cast to SessionRoster for its roster id, so any other Participant type
     * throws ClassCastException.
     */
    @Override
    public void setPresenterTo(final Participant participant, final Interactor.Callback<Boolean> callback) {
        this.logServerMessage("setPresenterTo participant=" + participant);
        JsonRequest request = new JsonRequest("SET_PRESENTER");
        request.setObjectId(this.binderId);
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem("roster_id", ((SessionRoster) participant).getId());
        this.sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    callback.onCompleted(Boolean.valueOf(true));
                } else {
                    Log.e(LiveSessionInteractorImpl.TAG, "setPresenterTo failed to set presenter to " + ((SessionRoster) participant).getEmail());
                    LiveSessionInteractorImpl.this.logServerMessage("setPresenterTo error=" + response.getErrorDescription());
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }

            }
        });
    }

    /**
     * The own roster comes from getMyRoster, so binderId must be set. GRAB_ON_IDLE is sent only
     * when requested; without it the request names this roster just as setPresenterTo would.
     */
    @Override
    public void setPresenterToSelf(boolean grabOnIdle, final Interactor.Callback<Boolean> callback) {
        this.logServerMessage("setPresenterTo participant=" + this.getMyRoster());
        JsonRequest request = new JsonRequest("SET_PRESENTER");
        request.setObjectId(this.binderId);
        request.setRequestId(UUID.randomUUID().toString());
        if (grabOnIdle) {
            request.addDataItem("GRAB_ON_IDLE", Boolean.valueOf(true));
        }

        request.addDataItem("roster_id", ((SessionRoster) this.getMyRoster()).getId());
        this.sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    callback.onCompleted(Boolean.valueOf(true));
                } else {
                    Log.e(LiveSessionInteractorImpl.TAG, "setPresenterTo failed to set presenter to " + ((SessionRoster) LiveSessionInteractorImpl.this.getMyRoster()).getEmail());
                    LiveSessionInteractorImpl.this.logServerMessage("setPresenterTo error=" + response.getErrorDescription());
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }

            }
        });
    }

    /**
     * Moves the host role to the given roster, which must be a SessionRoster like in
     * setPresenterTo.
     */
    @Override
    public void setHostTo(final Participant host, final Interactor.Callback<Boolean> callback) {
        this.logServerMessage("setHostTo participant=" + host);
        JsonRequest request = new JsonRequest("SET_HOST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.binderId);
        request.addDataItem("roster_id", ((SessionRoster) host).getId());
        this.sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    callback.onCompleted(Boolean.valueOf(true));
                } else {
                    Log.e(LiveSessionInteractorImpl.TAG, "setHostTo failed to set host to " + ((SessionRoster) host).getEmail());
                    LiveSessionInteractorImpl.this.logServerMessage("setHostTo failed error=" + response.getErrorDescription());
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }

            }
        });
    }

    /**
     * Sends RECLAIM_HOST with only the binder as object; the server decides who gets the host role
     * back.
     */
    @Override
    public void reclaimHost(final Interactor.Callback<Boolean> callback) {
        this.logServerMessage("reclaimHost ");
        JsonRequest request = new JsonRequest("RECLAIM_HOST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.binderId);
        this.sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    callback.onCompleted(Boolean.valueOf(true));
                } else {
                    Log.e(LiveSessionInteractorImpl.TAG, "reclaimHost: failed with error=" + response.getErrorDescription());
                    LiveSessionInteractorImpl.this.logServerMessage("reclaimHost failed with error=" + response.getErrorDescription());
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }

            }
        });
    }

    /**
     * MATCH_ROSTER carries the first roster as item id and the second as data. If either is null
     * no request is sent and the callback gets code 0 with a null message.
     */
    @Override
    public void sameUser(SessionRoster roster1, SessionRoster roster2, final Interactor.Callback<Void> callback) {
        if (roster1 != null && roster2 != null) {
            JsonRequest request = new JsonRequest("MATCH_ROSTER");
            request.setRequestId(UUID.randomUUID().toString());
            request.setObjectId(this.binderId);
            request.setItemId(roster1.getId());
            request.addDataItem("roster_id", roster2.getId());
            this.sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.isRequestSuccess()) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }

                }
            });
        } else if (callback != null) {
            callback.onError(0, (String) null);
        }

    }

    @Override
    public boolean isAudioConfReady() {
        return this.audioConfReady;
    }

    @Override
    public boolean isVideoConfReady() {
        return this.videoConfReady;
    }

    @Override
    public boolean isScreenShareConfReady() {
        return this.screenShareConfReady;
    }

    /**
     * Reads the is_presenter property the SDK holds for the binder, with no network call; without
     * an SDK the answer is false.
     */
    @Override
    public boolean isPresenter() {
        if (this.sdk == null) {
            return false;
        } else {
            boolean isPresenter = this.sdk.getPropertyBoolValue(this.binderId, (String) null, "is_presenter");
            Log.d(TAG, "isPresenter() isPresenter=" + isPresenter);
            return isPresenter;
        }
    }

    @Override
    public boolean isHost() {
        return this.sdk == null ? false : this.sdk.getPropertyBoolValue(this.binderId, (String) null, "is_host");
    }

    @Override
    public boolean isFlexible() {
        return this.sdk == null ? false : this.sdk.getPropertyBoolValue(this.binderId, (String) null, "is_flexible");
    }

    /**
     * Sends RETRIEVE_LIST for the binder's tags, and the listener sets the flag when it finds a
     * tag named API_MXCallFlag with value "true". The method returns the flag as it stands when
     * sendRequest returns.
     */
    @Override
    public boolean isUCMeet() {
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.binderId);
        request.addDataItem("property", "tags");
        final AtomicBoolean isUC = new AtomicBoolean(false);
        this.sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> tagDatas = datas.datasWithKey("tags");
                        if (tagDatas != null) {
                            Iterator iterator = tagDatas.iterator();

                            while (iterator.hasNext()) {
                                JsonResponseData data = (JsonResponseData) iterator.next();
                                BinderTag tag = new BinderTag();
                                tag.setId(data.stringValueWithKey("id"));
                                tag.setObjectId(LiveSessionInteractorImpl.this.binderId);
                                if ("API_MXCallFlag".equals(tag.getName()) && Boolean.TRUE.toString().equals(tag.getValue())) {
                                    isUC.set(true);
                                }
                            }
                        }
                    }
                }

            }
        });
        return isUC.get();
    }

    /**
     * Rebuilds the cached roster only when presenter_roster names a different id. For example, if
     * it moves from roster A to roster B, the next call returns a new SessionRoster for B and
     * later calls reuse it.
     */
    @Override
    public Participant getPresenter() {
        if (this.sdk == null) {
            return null;
        } else {
            String presenterId = this.sdk.getPropertyStringValue(this.binderId, (String) null, "presenter_roster");
            if (this.presenter == null || !StringUtils.equals(this.presenter.getParticipantId(), presenterId)) {
                this.presenter = new SessionRoster(this.sdk, this.binderId, presenterId);
            }

            return this.presenter;
        }
    }

    /**
     * Linear scan over all participants that returns the first whose SSRC matches, or null. Every
     * entry is cast to SessionRoster.
     */
    @Override
    public Participant getParticipantBySSRC(long ssrc) {
        Iterator iterator = this.participants.values().iterator();

        Participant participant;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            participant = (Participant) iterator.next();
        } while (((SessionRoster) participant).getSsrc() != ssrc);

        return participant;
    }

    /**
     * The key must be the participant id used when the map was filled; an unknown key returns
     * null.
     */
    @Override
    public Participant getParticipantByRosterId(String rosterId) {
        return this.participants.get(rosterId);
    }

    /**
     * Looks up the page named by page_share_sharing_page. If that page is not cached yet, a
     * placeholder BinderPage is created and put in pages, but not in allPages, so repeated calls
     * return the same instance. It returns null when nothing is shared, or when there is no SDK or
     * binder.
     */
    @Override
    public BinderPage getSharingPage() {
        if (this.sdk != null && this.binderId != null) {
            String sharingPageId = this.sdk.getPropertyStringValue(this.binderId, (String) null, "page_share_sharing_page");
            if (StringUtils.isNotEmpty(sharingPageId)) {
                BinderPage sharingPage = this.pages.get(sharingPageId);
                if (sharingPage == null) {
                    sharingPage = new BinderPage();
                    sharingPage.setObjectId(this.binderId);
                    sharingPage.setId(sharingPageId);
                    this.pages.put(sharingPageId, sharingPage);
                }

                return sharingPage;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public BinderPage getPageById(String pageId) {
        return pageId == null ? null : this.pages.get(pageId);
    }

    /**
     * Returns the SDK's recording_status value, or 0 when no SDK is set.
     */
    @Override
    public int getRecordingState() {
        if (this.sdk == null) {
            return 0;
        } else {
            return this.sdk.getPropertyIntValue(this.binderId, (String) null, "recording_status");
        }
    }

    /**
     * On success the callback gets the "url" field, or null when the response carries no data.
     */
    @Override
    public void fetchRecordingUrl(final Interactor.Callback<String> callback) {
        this.logServerMessage("fetchRecordingUrl");
        JsonRequest request = new JsonRequest("GET_MEET_RECORDING_PUBLIC_URL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.binderId);
        this.sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    String recordingUrl = null;
                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        recordingUrl = datas.stringValueWithKey("url");
                    }

                    if (callback != null) {
                        callback.onCompleted(recordingUrl);
                    }
                } else {
                    LiveSessionInteractorImpl.this.logServerMessage("fetchRecordingUrl failed with error=" + response.getErrorDescription());
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }

            }
        });
    }

    /**
     * Resolves the own roster in two steps: myself_roster gives the roster item's object id, and
     * that item's "id" property is the key looked up in participants. If the lookup misses, a new
     * SessionRoster is created and stored under that key. Each call overwrites myRoster.
     */
    @Override
    public Participant getMyRoster() {
        if (this.binderId == null) {
            Log.e(TAG, "getMyRoster, Meet isn't initialized!");
            return null;
        } else {
            String rosterObjId = this.sdk.getPropertyStringValue(this.binderId, "", "myself_roster");
            String rosterId = this.sdk.getPropertyStringValue(this.binderId, rosterObjId, "id");
            this.myRoster = (SessionRoster) this.participants.get(rosterId);
            if (this.myRoster == null) {
                Log.w(TAG, "getMyRoster, don't find the roster, create new one!");
                this.myRoster = new SessionRoster(this.sdk, this.binderId, rosterObjId);
                this.participants.put(rosterId, this.myRoster);
            }

            return this.myRoster;
        }
    }

    /**
     * Same two-step lookup as getMyRoster, but a roster created on a miss is not put into
     * participants. It returns null when the meet has no host_roster.
     */
    @Override
    public Participant getHostRoster() {
        if (this.binderId == null) {
            Log.e(TAG, "getHostRoster, Meet isn't initialized!");
            return null;
        } else {
            String rosterObjId = this.sdk.getPropertyStringValue(this.binderId, "", "host_roster");
            if (TextUtils.isEmpty(rosterObjId)) {
                return null;
            } else {
                String rosterId = this.sdk.getPropertyStringValue(this.binderId, rosterObjId, "id");
                SessionRoster hostRoster = (SessionRoster) this.participants.get(rosterId);
                if (hostRoster == null) {
                    Log.w(TAG, "getHostRoster, don't find the roster, create new one!");
                    hostRoster = new SessionRoster(this.sdk, this.binderId, rosterObjId);
                }

                return hostRoster;
            }
        }
    }

    /**
     * Returns a copy, so callers can iterate while roster updates change the map.
     */
    @Override
    public List<Participant> getParticipants() {
        return new ArrayList(this.participants.values());
    }

    /**
     * An empty string, not null, when there is no SDK or binder.
     */
    @Override
    public String getSessionTopic() {
        return this.sdk != null && !TextUtils.isEmpty(this.binderId) ? this.sdk.getPropertyStringValue(this.binderId, "", "topic") : "";
    }

    @Override
    public String getSessionKey() {
        return this.sessionKey;
    }

    @Override
    public String getBinderId() {
        return this.binderId;
    }

    /**
     * Returns a UserBinder only when the meet binder names a user_board; its object is the current
     * user. The SDK must be set.
     */
    @Override
    public UserBinder getUserBinder() {
        String userBoardId = this.sdk.getPropertyStringValue(this.binderId, "", "user_board");
        UserBinder userBinder = null;
        if (!StringUtils.isEmpty(userBoardId)) {
            userBinder = new UserBinder();
            userBinder.setId(userBoardId);
            userBinder.setObjectId(this.sdk.getUserId());
        }

        return userBinder;
    }

    /**
     * Returns true as soon as any cached page has type 80, and false after checking every page.
     */
    @Override
    public boolean hasDSPage() {
        Iterator iterator = this.pages.values().iterator();

        BinderPage page;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            page = (BinderPage) iterator.next();
        } while (page.getType() != 80);

        return true;
    }

    /**
     * With no SDK there is nothing to stop, so the callback completes at once.
     */
    @Override
    public void stopPageSharing(final Interactor.Callback<Void> callback) {
        this.logServerMessage("stopPageSharing mSdk=" + this.sdk);
        if (this.sdk == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }

        } else {
            JsonRequest request = new JsonRequest("STOP_PAGE_SHARING");
            request.setRequestId(UUID.randomUUID().toString());
            request.setObjectId(this.binderId);
            this.sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.isRequestSuccess()) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        LiveSessionInteractorImpl.this.logServerMessage("stopPageSharing failed with error=" + response.getErrorDescription() + " errorCode=" + response.getErrorCode());
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }

                }
            });
        }
    }

    /**
     * True only while page sharing is on and the shared page is not a screen share;
     * isScreenShareStarted is the matching check for screen-share pages.
     */
    @Override
    public boolean isFileShareStarted() {
        if (!this.isPageSwitched()) {
            return false;
        } else {
            BinderPage pageShared = this.getSharingPage();
            if (pageShared == null) {
                return false;
            } else {
                return !pageShared.isScreenShare();
            }
        }
    }

    /**
     * Started means the binder's session_video_status equals 10; the SDK must be set.
     */
    @Override
    public boolean isVideoStarted() {
        long status = this.sdk.getPropertyLongValue(this.binderId, (String) null, "session_video_status");
        Log.d(TAG, "isOtherVideoStarted, binderId={}, status={}", this.binderId, status);
        return status == 10L;
    }

    /**
     * Counts every participant, the own roster included, with any VoIP or call-in status other
     * than None. checkComponentStatus uses the same test but skips the own roster.
     */
    @Override
    public boolean isAudioStarted() {
        Iterator iterator = this.participants.values().iterator();

        Participant participant;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            participant = (Participant) iterator.next();
        } while (participant.getVoipStatus() == Participant.VoipStatus.None && participant.getCallInStatus() == Participant.CallInStatus.None);

        return true;
    }

    @Override
    public boolean isChatStarted() {
        return this.chatStarted;
    }

    @Override
    public boolean isScreenShareStarted() {
        if (!this.isPageSwitched()) {
            return false;
        } else {
            BinderPage pageShared = this.getSharingPage();
            if (pageShared == null) {
                return false;
            } else {
                return pageShared.isScreenShare();
            }
        }
    }

    /**
     * Reads page_share_is_started; false when there is no SDK or binder yet.
     */
    @Override
    public boolean isPageSwitched() {
        if (this.sdk != null && !TextUtils.isEmpty(this.binderId)) {
            boolean switched = this.sdk.getPropertyBoolValue(this.binderId, (String) null, "page_share_is_started");
            Log.d(TAG, "isPageSwitched switched=" + switched);
            return switched;
        } else {
            return false;
        }
    }

    /**
     * Reads is_locked directly, so the SDK must be set.
     */
    @Override
    public boolean isMeetLocked() {
        return this.sdk.getPropertyBoolValue(this.binderId, "", "is_locked");
    }

    /**
     * Each id list is added only when it is non-empty, and the request is sent even if all of them
     * are empty. The cross-org map becomes one entry per org key. For example, {"o1": ["u1","u2"]}
     * becomes [{org_id: "o1", unique_ids: ["u1","u2"]}], in the key order of the map.
     */
    @Override
    public void inviteToMeet(List<String> emails, List<String> memberIds, List<String> ucUniqueIds, List<String> pugPivotIds, Map<String, List<String>> cross_org_ucUniqueIds, String message, final Interactor.Callback<Void> callback) {
        JsonRequest request = new JsonRequest("MEET_INVITE_IN_MEET");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.binderId);
        if (emails != null && !emails.isEmpty()) {
            request.addDataItem("emails", emails);
        }
        if (memberIds != null && !memberIds.isEmpty()) {
            request.addDataItem("user_ids", memberIds);
        }
        if (ucUniqueIds != null && !ucUniqueIds.isEmpty()) {
            request.addDataItem("unique_ids", ucUniqueIds);
        }
        if (pugPivotIds != null && !pugPivotIds.isEmpty()) {
            request.addDataItem("team_ids", pugPivotIds);
        }

        if (cross_org_ucUniqueIds != null && !cross_org_ucUniqueIds.isEmpty()) {
            List<Map<String, Object>> crossOrgUniqueIds = new ArrayList();
            Set<String> ids = cross_org_ucUniqueIds.keySet();
            Iterator iterator = ids.iterator();

            while(iterator.hasNext()) {
                String id = (String)iterator.next();
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("org_id", id);
                map.put("unique_ids", cross_org_ucUniqueIds.get(id));
                crossOrgUniqueIds.add(map);
            }

            // Below KITKAT the list of maps is turned into a JSON string with JsonHelper first;
            // from KITKAT on, the list itself is added.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                String crossOrgUniqueIdsJson = JsonHelper.stringify(crossOrgUniqueIds);
                request.addDataItem("cross_org_unique_ids", crossOrgUniqueIdsJson);
            } else {
                request.addDataItem("cross_org_unique_ids", crossOrgUniqueIds);
            }
        }

        logServerMessage("inviteToMeet(), req = " + request);
        sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    logServerMessage("inviteToMeet(), success");
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    logServerMessage("inviteToMeet(), failed with error=" + response.getErrorDescription() + " errorCode=" + response.getErrorCode());
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * The request is sent only while the shared page is a screen-share page; otherwise it is
     * logged and the callback is not called. Each getSharingPage call reads the property again.
     * Pending responses are ignored, and a final error is only logged when there is no callback.
     */
    @Override
    public void setDesktopShareStatus(MxScreenShareProvider.ScreenShareStatus status, final Interactor.Callback<Void> callback) {
        Log.w(TAG, "setDesktopShareStatus state=" + status);
        this.logServerMessage("setDesktopShareStatus state=" + status);
        if (this.getSharingPage() != null && this.getSharingPage().isScreenShare()) {
            JsonRequest request = new JsonRequest("SET_DESKTOP_SHARING_STATE");
            request.setObjectId(this.getBinderId());
            request.setRequestId(UUID.randomUUID().toString());
            request.addDataItem("page_id", this.getSharingPage().getId());
            request.addDataItem("state", status.getValue());
            this.sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.isRequestSuccess()) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else if (response.isRequestDone()) {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        } else {
                            LiveSessionInteractorImpl.this.logServerMessage("setDesktopShareStatus fail to set state=" + response);
                            Log.e(LiveSessionInteractorImpl.TAG, "setDesktopShareStatus fail to set state=" + response);
                        }
                    }

                }
            });
        } else {
            Log.e(TAG, "setDesktopShareStatus mDSPage is null!");
            this.logServerMessage("setDesktopShareStatus there isn't screenshare page");
        }

    }

    /**
     * Sets the screen-share page state to Stopped through setDesktopShareStatus and wraps the
     * callback so each outcome is also logged to the server. When no screen-share page is active
     * the callback completes at once.
     */
    @Override
    public void stopScreenSharing(final Interactor.Callback<Void> callback) {
        Log.w(TAG, "stopScreenSharing isPresetner=" + this.isPresenter());
        this.postServerLog(TAG, "stopScreenSharing isPresetner=" + this.isPresenter());
        if (this.getSharingPage() != null && this.getSharingPage().isScreenShare()) {
            this.setDesktopShareStatus(MxScreenShareProvider.ScreenShareStatus.Stopped, new Interactor.Callback<Void>() {
                public void onError(int errCode, String errMsg) {
                    LiveSessionInteractorImpl.this.postServerLog(LiveSessionInteractorImpl.TAG, "stopScreenSharing errCode=" + errCode + " errMsg=" + errMsg);
                    if (callback != null) {
                        callback.onError(errCode, errMsg);
                    }

                }

                public void onCompleted(Void param) {
                    LiveSessionInteractorImpl.this.postServerLog(LiveSessionInteractorImpl.TAG, "stopScreenSharing success");
                    if (callback != null) {
                        callback.onCompleted(null);
                    }

                }
            });
        } else {
            if (callback != null) {
                callback.onCompleted(null);
            }

            this.postServerLog(TAG, "stopScreenSharing not sharing page");
        }

    }

    /**
     * Drops any earlier page subscription, so only one exists at a time. The listener is
     * registered under the new id before the long request with that id is sent, so no reply can
     * arrive unhandled. The first reply (onExecute) rebuilds the caches through
     * handlePagesResponse, and later pushes (onResponse) go to handlePagesUpdate.
     */
    @Override
    public void retrievePages(final Interactor.Callback<List<EntityBase>> callback) {
        this.postServerLog(TAG, "retrievePages");
        this.unsubscribePages();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        this.pagesSubscribeId = UUID.randomUUID().toString();
        this.sdk.registerSubscribeListener(this.pagesSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            public void onExecute(JsonResponse response, String requestId) {
                LiveSessionInteractorImpl.this.handlePagesResponse(response, callback);
            }

            public void onResponse(JsonResponse response, String requestId) {
                LiveSessionInteractorImpl.this.handlePagesUpdate(response);
            }
        });
        request.setRequestId(this.pagesSubscribeId);
        request.setObjectId(this.binderId);
        request.setSubscribe(true);
        request.addFilter("is_load_pages");
        request.addDataItem("property", "files");
        Log.d(TAG, "retrievePages(), req=" + request);
        this.sdk.sendLongRequest(request);
    }

    /**
     * An empty or null list returns after a log line, with no request and no callback. The request
     * is marked silent when the SDK reports notifications off for this binder.
     */
    @Override
    public void deleteFiles(@NonNull List<BinderFile> files, final Interactor.Callback<Void> callback) {
        if (files == null || files.isEmpty()) {
            Log.w(TAG, "deleteFiles(), <files> cannot be empty");
            return;
        }

        this.postServerLog(TAG, "deleteFiles files=" + files);
        JsonRequest reqJson = new JsonRequest("DELETE_FILE");
        reqJson.setRequestId(UUID.randomUUID().toString());
        reqJson.setObjectId(this.binderId);
        if (this.sdk.isSendNotificationOff(this.binderId)) {
            reqJson.setSilent(true);
        }

        List<String> fileids = new ArrayList();
        Iterator iterator = files.iterator();

        while (iterator.hasNext()) {
            BinderFile file = (BinderFile) iterator.next();
            fileids.add(file.getId());
        }

        reqJson.addDataItem("files", fileids);
        Log.d(TAG, "deleteFiles(), req={}", reqJson);
        this.sdk.sendRequest(reqJson, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }

                } else {
                    LiveSessionInteractorImpl.this.postServerLog(LiveSessionInteractorImpl.TAG, "deleteFiles with error=" + response);
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }

                }
            }
        });
    }

    /**
     * Deletes a single page by wrapping its id in a one-element list. A null page is only logged
     * and the callback is not called.
     */
    public void deletePage(BinderPage page, final Interactor.Callback<Void> callback) {
        this.postServerLog(TAG, "deletePage page=" + page);
        if (page == null) {
            Log.w(TAG, "deletePage(), <page> cannot be null!");
        } else {
            JsonRequest reqJson = new JsonRequest("BOARD_DELETE_PAEG");
            reqJson.setRequestId(UUID.randomUUID().toString());
            reqJson.setObjectId(this.binderId);
            reqJson.addDataItem("pages", Arrays.asList(new String[]{page.getId()}));
            if (this.sdk.isSendNotificationOff(this.binderId)) {
                reqJson.setSilent(true);
            }

            Log.d(TAG, "deletePage(), req=" + reqJson);
            this.sdk.sendRequest(reqJson, new MxBinderSdk.OnResponseListener() {
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }

                    } else {
                        LiveSessionInteractorImpl.this.postServerLog(LiveSessionInteractorImpl.TAG, "deletePage with error=" + response);
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }

                    }
                }
            });
        }
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    @Override
    public List<EntityBase> getAllPages() {
        return this.allPages;
    }

    @Override
    public List<BinderFile> getAllFiles() {
        return new ArrayList(this.files.values());
    }

    /**
     * Deletes every file in the current cache, which only holds what the page subscription has
     * delivered. With no cached files the callback completes at once and no request is sent.
     */
    @Override
    public void deleteAllFiles(final Interactor.Callback<Void> callback) {
        List<BinderFile> files = this.getAllFiles();
        if (files != null && files.size() != 0) {
            JsonRequest reqJson = new JsonRequest("DELETE_FILE");
            reqJson.setRequestId(UUID.randomUUID().toString());
            reqJson.setObjectId(this.binderId);
            if (this.sdk.isSendNotificationOff(this.binderId)) {
                reqJson.setSilent(true);
            }

            List<String> fileids = new ArrayList();
            Iterator iterator = files.iterator();

            while (iterator.hasNext()) {
                BinderFile file = (BinderFile) iterator.next();
                fileids.add(file.getId());
            }

            reqJson.addDataItem("files", fileids);
            this.sdk.sendRequest(reqJson, new MxBinderSdk.OnResponseListener() {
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
        } else if (callback != null) {
            callback.onCompleted(null);
        }

    }

    /**
     * Listeners are kept in a plain list, so adding one twice makes it receive each event twice;
     * remove drops one occurrence.
     */
    @Override
    public void addOnFilePageEventListener(LiveSessionInteractor.OnFilePageEventListener listener) {
        this.filePageEventListeners.add(listener);
    }

    @Override
    public void removeOnFilePageEventListener(LiveSessionInteractor.OnFilePageEventListener listener) {
        this.filePageEventListeners.remove(listener);
    }

    /**
     * Sends nothing without an SDK and binder, or once the policy has switched server logging off.
     * Calls from other threads are reposted to mainHandler, which runs on the thread that built
     * this object, and the network send happens there.
     */
    @Override
    @MainThread
    public synchronized void postServerLog(final String tag, final String message) {
        if (this.sdk != null && !TextUtils.isEmpty(this.binderId)) {
            if (!this.serverLogPolicy.isServerLogEnabled()) {
                return;
            }

            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                this.sendServerLog(tag, message);
            } else {
                this.mainHandler.post(new Runnable() {
                    public void run() {
                        LiveSessionInteractorImpl.this.sendServerLog(tag, message);
                    }
                });
            }
        } else {
            Log.e(TAG, "postServerLog isdk is invalid!");
        }

    }

    /**
     * The POST_LOG body is a one-element array with the platform and the ServerLogObject text. If
     * building it fails, the array goes out empty. Server errors are only logged locally.
     */
    private void sendServerLog(String tag, String message) {
        JsonRequest reqJson = new JsonRequest("POST_LOG");
        String reqId = UUID.randomUUID().toString();
        reqJson.setRequestId(reqId);
        reqJson.setObjectId(this.binderId);
        JSONArray logJsonArray = new JSONArray();

        try {
            JSONObject logJsonItem = new JSONObject();
            logJsonItem.put("platform", "Android");
            logJsonItem.put("message", (new ServerLogObject(tag, message)).toString());
            logJsonArray.put(logJsonItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        reqJson.addDataItem("log", logJsonArray);
        this.sdk.sendRequest(reqJson, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String requestId) {
                if (!response.isRequestSuccess()) {
                    Log.e(LiveSessionInteractorImpl.TAG, "postServerLog->onResponse error=" + response.getErrorDescription());
                }

            }
        });
    }

    /**
     * Sends RETRIEVE_LIST with the is_deleted filter, and the response handler appends a
     * SessionRoster for each entry with a non-empty id to the list this method returns. The list
     * is returned right after the request is sent.
     */
    @Override
    public List<SessionRoster> getLeftRosters() {
        final List<SessionRoster> leftRosters = new ArrayList();
        JsonRequest reqJson = new JsonRequest("RETRIEVE_LIST");
        reqJson.setRequestId(UUID.randomUUID().toString());
        reqJson.setObjectId(this.binderId);
        reqJson.addFilter("is_deleted");
        reqJson.addDataItem("property", "rosters");
        this.sdk.sendRequest(reqJson, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponseData data = response.getDatas();
                List<JsonResponseData> rosters = data.datasWithKey("rosters");
                Iterator iterator = rosters.iterator();

                while (iterator.hasNext()) {
                    JsonResponseData rosterJson = (JsonResponseData) iterator.next();
                    String rosterObjId = rosterJson.stringValueWithKey("id");
                    if (TextUtils.isEmpty(rosterObjId)) {
                        Log.e(LiveSessionInteractorImpl.TAG, "getLeftRosters, invalid RosterId");
                    } else {
                        SessionRoster roster = new SessionRoster(LiveSessionInteractorImpl.this.sdk, LiveSessionInteractorImpl.this.binderId, rosterObjId);
                        leftRosters.add(roster);
                    }
                }

            }
        });
        return leftRosters;
    }

    /**
     * Looks only at other participants: video counts as started if any camera is InCameraOn, audio
     * if any VoIP or call-in status is not None. The listener fires only on a change from false to
     * true. The stored flags follow each result, so after falling back to false a later start
     * fires again.
     */
    final void checkComponentStatus() {
        this.postServerLog(TAG, "checkVideoAudioStatus");
        boolean videoStarted = false;
        boolean audioStarted = false;
        Iterator iterator = this.participants.values().iterator();

        while (iterator.hasNext()) {
            Participant participant = (Participant) iterator.next();
            if (!participant.isMyself()) {
                if (participant.getVideoStatus() == Participant.VideoStatus.InCameraOn) {
                    videoStarted = true;
                }

                if (participant.getVoipStatus() != Participant.VoipStatus.None || participant.getCallInStatus() != Participant.CallInStatus.None) {
                    audioStarted = true;
                }
            }
        }

        // For example, if the first check finds no camera, nothing fires. If a later check finds
        // one, Video fires once, and further checks with the camera still on stay silent.
        if (!this.videoComponentStarted && videoStarted) {
            this.postServerLog(TAG, "checkVideoAudioStatus video component started");
            if (this.componentStartedListener != null) {
                this.componentStartedListener.onComponentStarted(MxSession.ComponentType.Video);
            }
        }

        this.videoComponentStarted = videoStarted;
        if (!this.audioComponentStarted && audioStarted) {
            this.postServerLog(TAG, "checkVideoAudioStatus audio component started");
            if (this.componentStartedListener != null) {
                this.componentStartedListener.onComponentStarted(MxSession.ComponentType.Audio);
            }
        }

        this.audioComponentStarted = audioStarted;
    }

    /**
     * Marks the file with convert status 40 and then tells every listener. Listeners are told even
     * when the file is null.
     */
    private void notifyFileConvertFailed(BinderFile file) {
        if (null != file) {
            file.setConvertStatus(40);
        }

        Iterator iterator = this.filePageEventListeners.iterator();

        while (iterator.hasNext()) {
            LiveSessionInteractor.OnFilePageEventListener listener = (LiveSessionInteractor.OnFilePageEventListener) iterator.next();
            listener.onFileConvertFailed(file);
        }

    }

    /**
     * Unregisters the roster listener and clears the id, so calling this twice does nothing the
     * second time.
     */
    final void unsubscribeRosters() {
        if (this.rosterSubscribeId != null) {
            this.sdk.unregisterSubscribeListener(this.rosterSubscribeId);
            this.rosterSubscribeId = null;
        }

    }

    private void unsubscribePages() {
        if (!StringUtils.isEmpty(this.pagesSubscribeId)) {
            this.sdk.unregisterSubscribeListener(this.pagesSubscribeId);
            this.pagesSubscribeId = null;
        }

    }

    /**
     * Each file is stored before listeners are told, so a listener that reads the cache during
     * onFileCreated already finds it there.
     */
    private void onFilesCreated(List<BinderFile> filesCreated) {
        Iterator iterator = filesCreated.iterator();

        while (iterator.hasNext()) {
            BinderFile file = (BinderFile) iterator.next();
            this.files.put(file.getId(), file);
            Iterator listenerIterator = this.filePageEventListeners.iterator();

            while (listenerIterator.hasNext()) {
                LiveSessionInteractor.OnFilePageEventListener listener = (LiveSessionInteractor.OnFilePageEventListener) listenerIterator.next();
                listener.onFileCreated(file);
            }
        }

    }

    /**
     * Listeners get one onFileDeleted call per file.
     */
    private void onFilesDeleted(List<BinderFile> filesDeleted) {
        Iterator iterator = filesDeleted.iterator();

        while (iterator.hasNext()) {
            BinderFile file = (BinderFile) iterator.next();
            this.files.remove(file.getId());
            Iterator listenerIterator = this.filePageEventListeners.iterator();

            while (listenerIterator.hasNext()) {
                LiveSessionInteractor.OnFilePageEventListener listener = (LiveSessionInteractor.OnFilePageEventListener) listenerIterator.next();
                listener.onFileDeleted(file);
            }
        }

    }

    /**
     * New pages go into both caches first. Then older screen-share pages are pruned from the
     * caches and from pagesCreated itself, so the list listeners receive has no overdue page in
     * it.
     */
    private void onPagesCreated(List<BinderPage> pagesCreated) {
        int count = pagesCreated.size();
        Log.i(TAG, "onBinderPagesCreated pages=" + count);
        this.postServerLog(TAG, "onBinderPagesCreated pages=" + count);
        Iterator iterator = pagesCreated.iterator();

        while (iterator.hasNext()) {
            BinderPage page = (BinderPage) iterator.next();
            Log.d(TAG, "onBinderPagesCreated page=" + page);
            this.pages.put(page.getId(), page);
            this.allPages.add(page);
        }

        this.removeOverdueScreenSharePages(pagesCreated);
        iterator = this.filePageEventListeners.iterator();

        while (iterator.hasNext()) {
            LiveSessionInteractor.OnFilePageEventListener listener = (LiveSessionInteractor.OnFilePageEventListener) iterator.next();
            listener.onPageCreated(pagesCreated);
        }

    }

    /**
     * Listeners are copied first so one can unregister during its callback without breaking the
     * loop. The caches are updated before any listener runs, and each listener gets the whole list
     * in one call.
     */
    private void onPagesDeleted(List<BinderPage> pagesDeleted) {
        int count = pagesDeleted.size();
        Log.i(TAG, "onBinderPagesDeleted pages=" + count);
        this.postServerLog(TAG, "onBinderPagesDeleted pages=" + count);
        List<LiveSessionInteractor.OnFilePageEventListener> listeners = new ArrayList(count);
        listeners.addAll(this.filePageEventListeners);
        Iterator iterator = pagesDeleted.iterator();

        while (iterator.hasNext()) {
            BinderPage page = (BinderPage) iterator.next();
            Log.d(TAG, "onBinderPagesDeleted page=" + page);
            this.pages.remove(page.getId());
            this.allPages.remove(page);
        }

        iterator = listeners.iterator();

        while (iterator.hasNext()) {
            LiveSessionInteractor.OnFilePageEventListener listener = (LiveSessionInteractor.OnFilePageEventListener) iterator.next();
            listener.onPageDeleted(pagesDeleted);
        }

    }

    @Override
    public BinderObject getBinderObject() {
        return this.binderObject;
    }

    @Override
    public void setOnComponentStatusListener(LiveSessionInteractor.OnComponentStartedListener listener) {
        this.componentStartedListener = listener;
    }

    /**
     * Sends the same request as fetchRecordingUrl but reports through
     * OnRequestPublicViewUrlCallback, passing null for the two extra values. No server log is
     * written here.
     */
    @Override
    public void fetchMeetRecordingPublicViewUrl(final OnRequestPublicViewUrlCallback callback) {
        JsonRequest request = new JsonRequest("GET_MEET_RECORDING_PUBLIC_URL");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.binderId);
        this.sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    JsonResponseData datas = response.getDatas();
                    String publicViewUrl = null;
                    if (datas != null) {
                        publicViewUrl = datas.stringValueWithKey("url");
                    }

                    if (callback != null) {
                        callback.onRequestPublicViewUrlSuccess(publicViewUrl, (String) null, (String) null);
                    }
                } else if (callback != null) {
                    callback.onRequestPublicViewUrlFailed(response.getErrorCode(), response.getErrorDescription());
                }

            }
        });
    }

    /**
     * True if any participant other than the own roster is broadcasting video; each entry is cast
     * to SessionRoster.
     */
    @Override
    public boolean isOtherVideoStarted() {
        Collection<Participant> participantCollection = this.participants.values();
        if (participantCollection != null) {
            Iterator participantIterator = participantCollection.iterator();

            Participant participant;
            do {
                if (!participantIterator.hasNext()) {
                    return false;
                }

                participant = (Participant) participantIterator.next();
            } while (!((SessionRoster) participant).isVideoBroadcasting() || ((SessionRoster) participant).isMyself());

            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes the roster from the meet. A null roster is only logged and the callback is not
     * called.
     */
    @Override
    public void expelUser(SessionRoster participant, final Interactor.Callback<Void> callback) {
        if (participant == null) {
            Log.w(TAG, "expelUser: no target roster!");
        } else {
            JsonRequest request = new JsonRequest("REMOVE_ROSTER");
            request.setRequestId(UUID.randomUUID().toString());
            request.setObjectId(this.binderId);
            request.addDataItem("roster_id", participant.getId());
            Log.d(TAG, "expelUser: req={}", request);
            this.sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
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
    }

    /**
     * Locks the meet binder; the result shows up in isMeetLocked once the SDK's is_locked property
     * changes.
     */
    @Override
    public void lockMeet(final Interactor.Callback<Void> callback) {
        JsonRequest request = new JsonRequest("MEET_LOCK");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.binderId);
        Log.d(TAG, "lockMeet: req={}", request);
        this.sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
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
    public void unlockMeet(final Interactor.Callback<Void> callback) {
        JsonRequest request = new JsonRequest("MEET_UNLOCK");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(this.binderId);
        Log.d(TAG, "unlockMeet: req={}", request);
        this.sdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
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
     * The literal tag is the same string as TAG, since getSimpleName returns the bare class name.
     */
    private void logServerMessage(String message) {
        this.postServerLog("LiveSessionInteractorImpl", message);
    }

    /**
     * Sends the page's video state and timestamp. A null or empty page id is only logged and the
     * callback is not called.
     */
    @Override
    public void setVideoStatus(final String pageId, final int status, final long timestamp, final Interactor.Callback<Void> callback) {
        this.postServerLog(TAG, "setVideoStatus pageId=" + pageId + " status=" + status);
        if (pageId != null && !pageId.isEmpty()) {
            JsonRequest reqJson = new JsonRequest("VIDEO_UPDATE_STATUS");
            reqJson.setRequestId(UUID.randomUUID().toString());
            reqJson.setObjectId(this.binderId);
            reqJson.addDataItem("page_id", pageId);
            reqJson.addDataItem("state", status);
            reqJson.addDataItem("timestamp", timestamp);
            Log.d(TAG, "setVideoStatus(), req=" + reqJson);
            this.sdk.sendRequest(reqJson, new MxBinderSdk.OnResponseListener() {
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }

                    } else {
                        LiveSessionInteractorImpl.this.postServerLog(LiveSessionInteractorImpl.TAG, "setVideoStatus with error=" + response);
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }

                    }
                }
            });
        } else {
            Log.w(TAG, "setVideoStatus(), <page> cannot be null!");
        }
    }

    /**
     * Otto calls this for each CoreEvent posted on the bus after init. Only video-status events
     * are handled, and only while this client is the presenter; the event source must be a Long
     * timestamp and arg1 the status. A current sharing page is needed for its id.
     */
    @Subscribe
    public void onSubscribeEvent(CoreEvent event) {
        if (event.getId() == CoreEvent.EVENT_PLAYING_VIDEO_STATUS_UPDATE_TO_SERVER && this.isPresenter()) {
            long timestamp = ((Long) event.getSource()).longValue();
            int status = event.arg1;
            this.setVideoStatus(this.getSharingPage().getId(), status, timestamp, null);
        }

    }

    /**
     * Keeps only the newest screen-share page by created time. Every older one is removed from
     * pages, allPages and the given list. It iterates over a copy because it removes from pages
     * inside the loop.
     */
    private void removeOverdueScreenSharePages(List<? extends EntityBase> pagesCreated) {
        ArrayList<BinderPage> pagesCopy = new ArrayList(this.pages.values());
        BinderPage newDSPage = null;
        Iterator iterator = pagesCopy.iterator();

        while (iterator.hasNext()) {
            BinderPage page = (BinderPage) iterator.next();
            if (page.isScreenShare()) {
                if (newDSPage == null) {
                    newDSPage = page;
                } else {
                    BinderPage newerPage = page;
                    BinderPage overduePage = newDSPage;
                    // For example, with A created at 100 and B at 200, met in that order, A is
                    // kept first. At B, 100 > 200 is false, so B is kept and A is removed. On
                    // equal times the page met later is kept.
                    if (newDSPage.getCreatedTime() > page.getCreatedTime()) {
                        newerPage = newDSPage;
                        overduePage = page;
                    }

                    if (overduePage != null) {
                        Log.i(TAG, "Newer DS page(id={}) exist, page(id={}) is overdue", newerPage.getId(), overduePage.getId());
                        this.pages.remove(overduePage.getId());
                        this.allPages.remove(overduePage);
                        pagesCreated.remove(overduePage);
                    }

                    newDSPage = newerPage;
                }
            }
        }

    }

    /**
     * Adopts the meet described by a start or join response: binderId, binderObject and sessionKey
     * are set before anything subscribes. LiveSessionEvents is built only once, with the first
     * binderId, and its seven callbacks are wired then; later calls only resubscribe it. After
     * that the meet's comments are subscribed under commentsSubscribeId.
     */
    private void parseAndSubscribeSession(JsonResponseData datas) {
        this.binderId = datas.stringValueWithKey("board_id");
        this.binderObject = new BinderObject();
        this.binderObject.setObjectId(this.binderId);
        this.sessionKey = datas.stringValueWithKey("meet_key");
        Log.w(TAG, "parseAndSubscribeSession mBinderId=" + this.binderId + " mSessionId=" + this.sessionKey);
        Log.w(TAG, "subscribeEvents");
        if (this.sessionEvents == null) {
            this.sessionEvents = new LiveSessionEvents(this.sdk, this.binderId);
            this.sessionEvents.setOnSessionEventCallback(new LiveSessionInteractorImplSessionEventListener(this));
            this.sessionEvents.setOnConnectionEventCallback(new LiveSessionInteractorImplConnectionEventListener(this));
            this.sessionEvents.setOnVoiceEventCallback(new LiveSessionInteractorImplVoiceEventListener(this));
            this.sessionEvents.setOnVideoEventCallback(new LiveSessionInteractorImplVideoEventListener(this));
            this.sessionEvents.setOnScreenShareEventCallback(new LiveSessionInteractorImplScreenShareEventListener(this));
            this.sessionEvents.setOnDocumentShareEventCallback(new LiveSessionInteractorImplDocumentShareEventListener(this));
            this.sessionEvents.setOnRecordEventListener(new LiveSessionInteractorImplRecordEventListener(this));
        }

        this.sessionEvents.subscribeEvents();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(this.commentsSubscribeId);
        request.setObjectId(this.getBinderId());
        request.setSubscribe(true);
        request.addDataItem("property", "comments");
        // Both the first reply and later pushes go to handleCommentsResponse, so the first comment
        // seen from either path marks chat as started.
        this.sdk.registerSubscribeListener(this.commentsSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(LiveSessionInteractorImpl.TAG, "Meet: Comments Subscribe onResponse!");
                if (response.getDatas() != null) {
                    LiveSessionInteractorImpl.this.handleCommentsResponse(response.getDatas());
                }

            }

            public void onExecute(JsonResponse response, String requestId) {
                Log.i(LiveSessionInteractorImpl.TAG, "Meet: Comments Subscribe onExecute");
                if (response.getDatas() != null) {
                    LiveSessionInteractorImpl.this.handleCommentsResponse(response.getDatas());
                }

                if (!response.isRequestSuccess()) {
                    Log.e(LiveSessionInteractorImpl.TAG, "Meet: Comments Subscribe return error=" + response.getErrorDescription());
                }

            }
        });
        this.sdk.sendLongRequest(request);
    }

    /**
     * Rebuilds the caches from a full page listing. They are cleared before success is checked, so
     * an error reply leaves them empty. A file with pages adds each of its pages to the result,
     * while a file without pages adds the file itself. For example, F1 with pages P1 and P2 plus
     * F2 with no pages gives [P1, P2, F2].
     */
    private void handlePagesResponse(JsonResponse response, Interactor.Callback callback) {
        Log.w(TAG, "handlePagesResponse response=" + response);
        this.logServerMessage("handlePagesResponse response=" + response);
        if (response == null) {
            Log.w(TAG, "handlePagesResponse(), no response content!");
        } else {
            this.allPages.clear();
            this.pages.clear();
            this.files.clear();
            if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                List<EntityBase> pages = new ArrayList();
                JsonResponseData datas = response.getDatas();
                if (datas != null) {
                    List<JsonResponseData> fileDatas = datas.datasWithKey("files");
                    if (fileDatas != null) {
                        Iterator fileIterator = fileDatas.iterator();

                        while (fileIterator.hasNext()) {
                            JsonResponseData fileData = (JsonResponseData) fileIterator.next();
                            String fileId = fileData.stringValueWithKey("id");
                            // Since the caches were just cleared, a lookup here only finds an
                            // entry added earlier in this same reply, which keeps a repeated id
                            // from creating two objects.
                            BinderFile file = this.files.get(fileId);
                            if (file == null) {
                                file = new BinderFile();
                                file.setId(fileId);
                                file.setObjectId(this.binderId);
                                this.files.put(fileId, file);
                            }

                            List<JsonResponseData> pageDatas = fileData.datasWithKey("pages");
                            if (pageDatas != null && !pageDatas.isEmpty()) {
                                Iterator pageIterator = pageDatas.iterator();

                                while (pageIterator.hasNext()) {
                                    JsonResponseData pageData = (JsonResponseData) pageIterator.next();
                                    String pageId = pageData.stringValueWithKey("id");
                                    BinderPage binderPage = this.pages.get(pageId);
                                    if (binderPage == null) {
                                        binderPage = new BinderPage();
                                        binderPage.setId(pageId);
                                        binderPage.setObjectId(this.binderId);
                                        this.pages.put(pageId, binderPage);
                                        this.allPages.add(binderPage);
                                    }

                                    pages.add(binderPage);
                                }
                            } else {
                                pages.add(file);
                            }
                        }

                        // Pruning runs on the combined result, so the callback never receives an
                        // overdue screen-share page.
                        this.removeOverdueScreenSharePages(pages);
                    }
                }

                if (callback != null) {
                    callback.onCompleted(pages);
                }
            } else if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }

        }
    }

    /**
     * Collects the changes of one push by operation and then applies them in a fixed order: files
     * created, files deleted, pages created, pages deleted. A push with no "files" list returns
     * with nothing applied.
     */
    private void handlePagesUpdate(JsonResponse response) {
        Log.d(TAG, "handlePagesUpdate response=" + response);
        if (response == null) {
            Log.w(TAG, "handlePagesResponse(), no response content!");
        } else {
            if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                List<BinderFile> fileUpdated = new ArrayList();
                List<BinderFile> fileCreated = new ArrayList();
                List<BinderFile> filesDeleted = new ArrayList();
                List<BinderPage> pageUpdated = new ArrayList();
                List<BinderPage> pagesCreated = new ArrayList();
                List<BinderPage> pagesDeleted = new ArrayList();
                JsonResponseData datas = response.getDatas();
                if (datas != null) {
                    List<JsonResponseData> fileDatas = datas.datasWithKey("files");
                    if (fileDatas == null) {
                        return;
                    }

                    Iterator changeIterator = fileDatas.iterator();

                    while (changeIterator.hasNext()) {
                        JsonResponseData changeData = (JsonResponseData) changeIterator.next();
                        String operation = changeData.stringValueWithKey("operation");
                        JsonResponseData event = changeData.dataWithKey("event");
                        String itemId;
                        String eventName;
                        BinderFile binderFile;
                        // ADD reuses a cached file with that id if there is one; the file goes
                        // into the cache only when onFilesCreated runs.
                        if ("ADD".equals(operation)) {
                            itemId = changeData.stringValueWithKey("id");
                            binderFile = this.files.get(itemId);
                            if (binderFile == null) {
                                binderFile = new BinderFile();
                                binderFile.setId(itemId);
                                binderFile.setObjectId(this.binderId);
                            }

                            fileCreated.add(binderFile);
                        } else if ("UPDATE".equals(operation)) {
                            itemId = changeData.stringValueWithKey("id");
                            binderFile = this.files.get(itemId);
                            if (binderFile != null) {
                                if (event != null) {
                                    eventName = event.stringValueWithKey("name");
                                    String uploadStatus;
                                    if ("FILE_UPLOAD".equals(eventName)) {
                                        uploadStatus = event.stringValueWithKey("upload_status");
                                        if ("UPLOADING".equals(uploadStatus)) {
                                            ;
                                        } else if ("DONE".equals(uploadStatus)) {
                                            ;
                                        } else if ("ERROR".equals(uploadStatus)) {
                                            ;
                                        } else if ("CONVERT_FAILED".equals(uploadStatus)) {
                                            ;
                                        } else if ("CONVERT_INVALID_PASSWORD".equals(uploadStatus)) {
                                            ;
                                        }
                                    } else if ("FILE_CONVERT_STATUS_CHANGED".equals(eventName)) {
                                        // Any file_convert_status of 40 or more counts as failed.
                                        // The listeners are told right away, before the batched
                                        // create and delete events.
                                        if (event.intValueWithKey("file_convert_status") >= 40) {
                                            this.notifyFileConvertFailed(binderFile);
                                        }
                                    }
                                }

                                fileUpdated.add(binderFile);
                            }
                        } else if ("DELETE".equals(operation)) {
                            itemId = changeData.stringValueWithKey("id");
                            binderFile = this.files.remove(itemId);
                            if (binderFile != null) {
                                filesDeleted.add(binderFile);
                            }
                        } else if ("PAGE_CREATE".equals(operation)) {
                            itemId = changeData.stringValueWithKey("page_id");
                            BinderPage createdPage = this.pages.get(itemId);
                            if (createdPage == null) {
                                createdPage = new BinderPage();
                                createdPage.setId(itemId);
                                createdPage.setObjectId(this.binderId);
                                pagesCreated.add(createdPage);
                            }
                        } else if ("PAGE_UPDATE".equals(operation)) {
                            itemId = changeData.stringValueWithKey("page_id");
                            BinderPage updatedPage = this.pages.get(itemId);
                            if (updatedPage != null) {
                                pageUpdated.add(updatedPage);
                            }
                        } else if ("PAGE_DELETE".equals(operation)) {
                            itemId = changeData.stringValueWithKey("page_id");
                            BinderPage deletedPage = this.pages.get(itemId);
                            if (deletedPage != null) {
                                pagesDeleted.add(deletedPage);
                            }
                        }
                    }
                }

                if (!fileCreated.isEmpty()) {
                    this.onFilesCreated(fileCreated);
                }

                if (!filesDeleted.isEmpty()) {
                    this.onFilesDeleted(filesDeleted);
                }

                if (!pagesCreated.isEmpty()) {
                    this.onPagesCreated(pagesCreated);
                }

                if (!pagesDeleted.isEmpty()) {
                    this.onPagesDeleted(pagesDeleted);
                }

            }
        }
    }

    /**
     * Replaces any earlier roster subscription with a new one, registered before the request is
     * sent. The full roster list goes to handleRostersResponse and later changes go to
     * handleRostersUpdated.
     */
    void subscribeRosterList() {
        this.logServerMessage("subscribeRosterList");
        this.unsubscribeRosters();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        this.rosterSubscribeId = UUID.randomUUID().toString();
        request.setRequestId(this.rosterSubscribeId);
        request.setObjectId(this.binderId);
        request.addDataItem("property", "rosters");
        request.setSubscribe(true);
        this.sdk.registerSubscribeListener(this.rosterSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            public void onExecute(JsonResponse response, String requestId) {
                if (response.getDatas() != null) {
                    LiveSessionInteractorImpl.this.handleRostersResponse(response.getDatas());
                }
            }

            public void onResponse(JsonResponse response, String requestId) {
                if (response.getDatas() != null) {
                    LiveSessionInteractorImpl.this.handleRostersUpdated(response.getDatas());
                }
            }
        });
        this.sdk.sendLongRequest(request);
    }

    /**
     * The first non-empty batch of comments marks chat as started and fires Chat once; later
     * batches change nothing.
     */
    void handleCommentsResponse(JsonResponseData datas) {
        List<JsonResponseData> comments = datas.datasWithKey("comments");
        if (!this.chatStarted && comments != null && comments.size() != 0) {
            if (this.componentStartedListener != null) {
                this.componentStartedListener.onComponentStarted(MxSession.ComponentType.Chat);
            }

            this.chatStarted = true;
        }
    }

    /**
     * Adds each roster not yet known, keyed by the derived participant id, and rechecks component
     * status after each addition. It then counts participants in the JOINED state and updates the
     * log policy's roster index and host and presenter flags.
     */
    void handleRostersResponse(JsonResponseData datas) {
        for (JsonResponseData rosterData : datas.datasWithKey("rosters")) {
            String rosterId = rosterData.stringValueWithKey("id");
            if (TextUtils.isEmpty(rosterId)) {
                Log.e(TAG, "handleRostersResponse, invalid RosterId");
                continue;
            }

            String participantId = SessionRoster.itemId2ParticipantId(this.sdk, this.binderId, rosterId);
            if (this.participants.get(participantId) == null) {
                Participant participant = new SessionRoster(this.sdk, this.binderId, rosterId);
                this.participants.put(participant.getParticipantId(), participant);
                this.checkComponentStatus();
            }
        }

        int joinedCount = 0;
        for (Participant participant : this.participants.values()) {
            if (((SessionRoster) participant).getInvitedState() == SessionRoster.InviteState.JOINED) {
                joinedCount++;
            }
        }

        // For example, three joined participants give roster index 2. Only the first index ever
        // set is kept by the policy.
        if (joinedCount > 0) {
            // the own roster is one of the joined ones, so the index is zero-based
            this.serverLogPolicy.setRosterIndex(joinedCount - 1);
        }

        this.serverLogPolicy.setHost(this.isHost());
        this.serverLogPolicy.setPresenter(this.isPresenter());
    }

    /**
     * Applies pushed roster changes one by one. ADD stores a new roster and fires onRosterEnter
     * only once per participant. DELETE removes a known participant and fires onRosterLeft. Other
     * operations are ignored.
     */
    void handleRostersUpdated(JsonResponseData datas) {
        for (JsonResponseData rosterData : datas.datasWithKey("rosters")) {
            String rosterId = rosterData.stringValueWithKey("id");
            if (TextUtils.isEmpty(rosterId)) {
                Log.e(TAG, "handleRostersUpdated, invalid RosterId");
                continue;
            }

            String operation = rosterData.stringValueWithKey("operation");
            Log.d(TAG, "handleRostersUpdated rosterId=" + rosterId + " operation=" + operation);
            switch (operation) {
                case "ADD": {
                    Log.d(TAG, "onRosterEnter rosterId= " + rosterId);
                    String participantId = SessionRoster.itemId2ParticipantId(this.sdk, this.binderId, rosterId);
                    if (this.participants.get(participantId) == null) {
                        Participant participant = new SessionRoster(this.sdk, this.binderId, rosterId);
                        this.participants.put(participant.getParticipantId(), participant);
                        this.checkComponentStatus();
                        if (this.rosterEventsListener != null) {
                            this.rosterEventsListener.onRosterEnter(participant);
                        }

                        this.postServerLog(TAG, "onRosterEnter participant=" + participant + " rosterId=" + rosterId + " participant count=" + this.participants.size());
                    }
                    break;
                }
                // An update for an unknown roster creates a SessionRoster that is passed to the
                // listener but not stored. The getMyRoster call in the log line can itself add the
                // own roster to participants.
                case "UPDATE": {
                    Log.d(TAG, "onRosterUpdated rosterId= " + rosterId);
                    Participant participant = this.participants.get(SessionRoster.itemId2ParticipantId(this.sdk, this.binderId, rosterId));
                    if (participant != null) {
                        Log.d(TAG, "onRosterUpdate, find the roster!!!");
                    } else {
                        Log.e(TAG, "onRosterUpdated can't find participant with Id=" + rosterId);
                        participant = new SessionRoster(this.sdk, this.binderId, rosterId);
                    }

                    Log.d(TAG, "onRosterUpdated myRosterId=" + this.getMyRoster().getParticipantId());
                    this.checkComponentStatus();
                    if (this.rosterEventsListener != null) {
                        this.rosterEventsListener.onRosterUpdate(participant);
                    }

                    this.postServerLog(TAG, "onRosterUpdated participant=" + participant + " participant count=" + this.participants.size());
                    break;
                }
                case "DELETE": {
                    String participantId = SessionRoster.itemId2ParticipantId(this.sdk, this.binderId, rosterId);
                    Participant participant = this.participants.get(participantId);
                    // The count logged here is taken before the removal below.
                    this.postServerLog(TAG, "onRosterLeft participant=" + participant + " rosterItemId=" + rosterId + " participant count=" + this.participants.size() + " participantId=" + participantId);
                    if (participant != null) {
                        this.participants.remove(participant.getParticipantId());
                        if (this.rosterEventsListener != null) {
                            this.rosterEventsListener.onRosterLeft(participant);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Decides whether server logging stays on. serverLogOn is null until the first decision, and
     * logging is allowed while it is null. Host or presenter turns it on; otherwise it is on only
     * when the roster index is below 50. For example, index 49 keeps it on and 50 turns it off.
     * Once on, refreshPolicy does not turn it off again.
     */
    final class ServerLogPolicy {
        private boolean isHost = false;
        private boolean isPresenter = false;
        private Integer rosterIndex = null;
        private Boolean serverLogOn = null;

        ServerLogPolicy() {
        }

        /**
         * Only a real change refreshes the policy, so the repeated calls from each roster response
         * send nothing new.
         */
        final void setHost(boolean isHost) {
            if (this.isHost != isHost) {
                this.isHost = isHost;
                Log.d(LiveSessionInteractorImpl.TAG, "ServerLogPolicy, isHost " + isHost);
                this.refreshPolicy();
            }

        }

        final void setPresenter(boolean isPresenter) {
            if (this.isPresenter != isPresenter) {
                this.isPresenter = isPresenter;
                Log.d(LiveSessionInteractorImpl.TAG, "ServerLogPolicy, isPresenter " + isPresenter);
                this.refreshPolicy();
            }

        }

        /**
         * Only the first index is kept; later calls are ignored even when more participants have
         * joined.
         */
        final void setRosterIndex(int rosterIndex) {
            if (this.rosterIndex == null) {
                this.rosterIndex = Integer.valueOf(rosterIndex);
                Log.d(LiveSessionInteractorImpl.TAG, "ServerLogPolicy, roster index is " + rosterIndex + ", max index is " + 50);
                this.refreshPolicy();
            }

        }

        /**
         * Does nothing once logging is on. While undecided or off it re-evaluates, so someone who
         * was off and later becomes host or presenter turns logging on.
         */
        private void refreshPolicy() {
            if (this.serverLogOn == null || !this.serverLogOn.booleanValue()) {
                if (!this.isHost && !this.isPresenter) {
                    if (this.rosterIndex == null) {
                        return;
                    }

                    // With no host or presenter role and no roster index yet, the state stays
                    // undecided.
                    this.applyServerLogState(this.rosterIndex.intValue() < 50);
                } else {
                    this.applyServerLogState(true);
                }
            }

        }

        final boolean isServerLogEnabled() {
            return this.serverLogOn == null || this.serverLogOn.booleanValue();
        }

        /**
         * The server is told only on the first decision or when the state changes. is_stop is the
         * inverse of on, and the reply is only logged. The local state is stored on every call.
         */
        private void applyServerLogState(boolean on) {
            if (this.serverLogOn == null || this.serverLogOn.booleanValue() != on) {
                Log.i(LiveSessionInteractorImpl.TAG, "ServerLogPolicy, set server log " + (on ? "ON" : "OFF"));
                JsonRequest req = new JsonRequest("RESET_MEET_LOG_SEND_STATUS");
                req.setRequestId(UUID.randomUUID().toString());
                req.addDataItem("meet_key", LiveSessionInteractorImpl.this.sessionKey);
                req.addDataItem("is_stop", Boolean.valueOf(!on));
                Log.d(LiveSessionInteractorImpl.TAG, "ServerLogPolicy, request={}", req);
                LiveSessionInteractorImpl.this.sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                    public void onResponse(JsonResponse response, String requestId) {
                        Log.d(LiveSessionInteractorImpl.TAG, "ServerLogPolicy, response={}", response);
                    }
                });
            }

            this.serverLogOn = Boolean.valueOf(on);
        }
    }
}
