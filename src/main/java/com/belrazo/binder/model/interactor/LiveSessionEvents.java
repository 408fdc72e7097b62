/*
 * Subscribes to one board's live meeting stream and hands each pushed event to optional listeners
 * grouped by topic: session, voice, video, screen share, documents, connection and recording.
 * subscribeEvents registers a subscribe listener under a fresh request id and sends
 * SUBSCRIBE_BOARD. unsubscribeEvents unregisters it and sends UNSUBSCRIBE_BOARD, and cleanup does
 * that only while an id is held, then drops every listener. Listeners can be replaced at any time
 * because each one is null-checked when an event is dispatched. onExecute and onResponse share the
 * boardState field and the same state and event handling, but they differ on missing data and on
 * failure.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.List;
import java.util.UUID;

public class LiveSessionEvents {
    private static String TAG = "LiveSessionEvents";
    private String binderId;
    private MxBinderSdk binderSdk;
    /**
     * Last state string seen in a state payload. onExecute reads it to skip onSessionReady on a
     * reply without data once MEET_STATE_UPTODATE has been seen, and cleanup resets it to null.
     */
    private String boardState;
    /**
     * Request id of the active subscription, or null when there is none. cleanup uses the null
     * test to decide whether an unsubscribe is needed.
     */
    private String subscribeRequestId;
    /**
     * Every listener is optional. Dispatch checks each one for null, so a listener that is not set
     * simply misses its events.
     */
    private OnSessionEventListener sessionListener;
    private OnVoiceEventListener voiceListener;
    private OnVideoEventListener videoListener;
    private OnScreenShareEventListener screenShareListener;
    private OnConnectionEventListener connectionListener;
    private OnDocumentShareEventListener documentShareListener;
    private OnRecordEventListener recordListener;

    /**
     * Only stores the SDK and the board id. Nothing is sent to the server until subscribeEvents is
     * called.
     */
    public LiveSessionEvents(MxBinderSdk sdk, String boardId) {
        Log.w(TAG, "binderId = " + boardId + " this=" + this);
        binderSdk = sdk;
        binderId = boardId;
    }

    public void cleanup() {
        Log.w(TAG, "cleanup mReqIdSubscribed=" + subscribeRequestId);

        // unsubscribeEvents clears subscribeRequestId, so a second cleanup sends no second
        // UNSUBSCRIBE_BOARD.
        if (subscribeRequestId != null) {
            unsubscribeEvents();
        }

        // Dispatch checks every listener for null, so after this point no listener is called from
        // this object.
        voiceListener = null;
        screenShareListener = null;
        sessionListener = null;
        connectionListener = null;
        documentShareListener = null;
        recordListener = null;
        videoListener = null;
        boardState = null;
    }

    /**
     * Each setter just replaces the reference. Passing null stops that topic's notifications. A
     * listener set after subscribeEvents still gets later events, because the field is read only
     * at dispatch time.
     */
    public void setOnSessionEventCallback(OnSessionEventListener l) {
        sessionListener = l;
    }

    public void setOnVoiceEventCallback(OnVoiceEventListener l) {
        voiceListener = l;
    }

    public void setOnVideoEventCallback(OnVideoEventListener l) {
        videoListener = l;
    }

    public void setOnScreenShareEventCallback(OnScreenShareEventListener l) {
        screenShareListener = l;
    }

    public void setOnDocumentShareEventCallback(OnDocumentShareEventListener l) {
        Log.d(TAG, "setOnDocumentShareEventCallback listener=" + l);
        documentShareListener = l;
    }

    public void setOnConnectionEventCallback(OnConnectionEventListener l) {
        connectionListener = l;
    }

    /**
     * The record listener receives only MEET_RECORDING_UPDATE events.
     */
    public void setOnRecordEventListener(OnRecordEventListener l) {
        recordListener = l;
    }

    /**
     * Each call creates a new request id and registers a listener under it. Registration comes
     * before sendLongRequest, so the listener is in place under that id when the request is sent.
     */
    public void subscribeEvents() {
        Log.d(TAG, "subscribeEvents this=" + this);
        JsonRequest request = new JsonRequest("SUBSCRIBE_BOARD");
        subscribeRequestId = UUID.randomUUID().toString();
        request.setRequestId(subscribeRequestId);
        // The subscription targets this board's id, not an organization.
        request.setObjectId(binderId);
        binderSdk.registerSubscribeListener(subscribeRequestId, new MxBinderSdk.OnSubscribeListener() {
            // On success without data the subscription is reported as ready. The exception is when
            // boardState already holds MEET_STATE_UPTODATE, because that state has already
            // triggered onSessionReady in the state branch.
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    if (response.getDatas() == null) {
                        Log.i(TAG, "onExecute response.getDatas() IS NULL!");
                        if (sessionListener != null && !"MEET_STATE_UPTODATE".equals(boardState)) {
                            sessionListener.onSessionReady();
                        }
                        return;
                    }
                    JsonResponseData data = response.getDatas();
                    Log.d(TAG, "onSubscribed dataResp = " + data + " this=" + LiveSessionEvents.this);
                    if (data == null) {
                        Log.e(TAG, "onSubscribed dataResp IS NULL!");
                        return;
                    }
                    // A payload with a state key is handled only as a state change. Because of the
                    // else-if, an event list in the same payload is not dispatched.
                    if (data.hasKey("state")) {
                        boardState = data.stringValueWithKey("state");
                        Log.i(TAG, "onSubscribed: mBoardState= " + boardState);
                        // Board-level states are stored but raise no callback. Only
                        // MEET_STATE_UPTODATE maps to onSessionReady, and any other state string
                        // is just recorded in boardState.
                        if ("BOARD_STATE_READY".equals(boardState) || "BOARD_STATE_UPTODATE".equals(boardState)) {
                            // do nothing
                        } else if ("MEET_STATE_UPTODATE".equals(boardState)) {
                            if (sessionListener != null) {
                                sessionListener.onSessionReady();
                            }
                        }
                    } else if (data.hasKey("event")) {
                        // Each element is one event, and its name selects a case below. Unknown
                        // names fall to default and are dropped.
                        List<JsonResponseData> events = data.datasWithKey("event");
                        for (final JsonResponseData event : events) {
                            String eventName = event.stringValueWithKey("name");
                            Log.d(TAG, "onSubscribed eventName= " + eventName + " this=" + LiveSessionEvents.this);

                            switch (eventName) {
                                // Each conference start notifies its own listener and then
                                // sessionListener.onSessionUpdated. The matching UPDATED and ENDED
                                // cases do not notify the session listener.
                                case "MEET_AUDIO_CONF_STARTED":
                                    if (voiceListener != null) {
                                        voiceListener.onAudioConfStarted();
                                    }
                                    if (sessionListener != null) {
                                        sessionListener.onSessionUpdated();
                                    }
                                    break;

                                case "MEET_AUDIO_CONF_UPDATED":
                                    if (voiceListener != null) {
                                        voiceListener.onAudioConfUpdated();
                                    }
                                    break;

                                case "MEET_AUDIO_CONF_ENDED":
                                    if (voiceListener != null) {
                                        voiceListener.onAudioConfEnded();
                                    }
                                    break;

                                // Host mute and unmute carry no payload, and only the voice
                                // listener hears them.
                                case "MEET_AUDIO_MUTED_BY_HOST":
                                    if (voiceListener != null) {
                                        voiceListener.onAudioMutedByHost();
                                    }
                                    break;

                                case "MEET_AUDIO_UNMUTED_BY_HOST":
                                    if (voiceListener != null) {
                                        voiceListener.onAudioUnmutedByHost();
                                    }
                                    break;

                                // Video start follows the same pattern as audio start: the video
                                // listener first, then onSessionUpdated.
                                case "MEET_VIDEO_CONF_STARTED":
                                    if (videoListener != null) {
                                        videoListener.onVideoConfStarted();
                                    }
                                    if (sessionListener != null) {
                                        sessionListener.onSessionUpdated();
                                    }
                                    break;

                                // Events named with DS go to the screen share listener. The start
                                // event also refreshes the session, like audio and video.
                                case "MEET_DS_CONF_STARTED":
                                    if (screenShareListener != null) {
                                        screenShareListener.onScreenShareConfStarted();
                                    }
                                    if (sessionListener != null) {
                                        sessionListener.onSessionUpdated();
                                    }
                                    break;

                                case "MEET_DS_CONF_UPDATED":
                                    if (screenShareListener != null) {
                                        screenShareListener.onScreenShareConfUpdated();
                                    }
                                    break;

                                case "MEET_DS_CONF_ENDED":
                                    if (screenShareListener != null) {
                                        screenShareListener.onScreenShareConfEnded();
                                    }
                                    break;

                                case "MEET_VIDEO_CONF_UPDATED":
                                    if (videoListener != null) {
                                        videoListener.onVideoConfUpdated();
                                    }
                                    break;

                                case "MEET_VIDEO_CONF_ENDED":
                                    if (videoListener != null) {
                                        videoListener.onVideoConfEnded();
                                    }
                                    break;

                                // status arrives as a long, is narrowed to int and is matched
                                // against the SCREEN_SHARE_* codes. For example, 10 gives
                                // onScreenShareStarted(page_id) and 0 gives
                                // onScreenShareStopped(page_id). A value of 30, or any other
                                // value, matches no case and calls nothing.
                                case "MEET_DS_STATUS_UPDATED":
                                    if (screenShareListener != null) {
                                        int status = (int) event.longValueWithKey("status");
                                        // page_id is passed as the source id only for started and
                                        // stopped; the paused and resumed callbacks take no
                                        // argument. Nothing is read when no screen share listener
                                        // is set.
                                        String mShareShareSourceId = event.stringValueWithKey("page_id");
                                        switch (status) {
                                            case LiveSessionEvents.SCREEN_SHARE_STOPPED:
                                                screenShareListener.onScreenShareStopped(mShareShareSourceId);
                                                break;

                                            case LiveSessionEvents.SCREEN_SHARE_STARTED:
                                                screenShareListener.onScreenShareStarted(mShareShareSourceId);
                                                break;

                                            case LiveSessionEvents.SCREEN_SHARE_PAUSED:
                                                screenShareListener.onScreenSharePaused();
                                                break;

                                            case LiveSessionEvents.SCREEN_SHARE_RESUMED:
                                                screenShareListener.onScreenShareResumed();
                                                break;
                                        }
                                    }
                                    break;

                                // Page switches notify only the document share listener.
                                case "MEET_PAGE_SHARING_SWITCHED":
                                    if (documentShareListener != null) {
                                        documentShareListener.onPageSharingSwitched();
                                    }
                                    break;

                                // Stopping page sharing also tells the screen share listener, with
                                // a null source id, so implementations of onScreenShareStopped
                                // must accept null.
                                case "MEET_PAGE_SHARING_STOPPED":
                                    if (documentShareListener != null) {
                                        documentShareListener.onPageSharingStopped();
                                    }

                                    if (screenShareListener != null) {
                                        screenShareListener.onScreenShareStopped(null);
                                    }
                                    break;

                                // Annotation toggles are recognized but consumed without notifying
                                // any listener.
                                case "MEET_ANNOTATION_DISABLED":
                                    break;

                                case "MEET_ANNOTATION_ENABLED":
                                    break;

                                // The int read here is widened to long for onSessionTimeEasped.
                                case "MEET_ELAPSED_TIME":
                                    int elapsed_time = event.intValueWithKey("elapsed_time");
                                    if (sessionListener != null) {
                                        sessionListener.onSessionTimeEasped(elapsed_time);
                                    }
                                    break;

                                // MEET_ENDED is one of two routes to onSessionEnded. The other is
                                // a failed response that is no longer pending, handled at the end
                                // of this method.
                                case "MEET_ENDED":
                                    if (sessionListener != null) {
                                        sessionListener.onSessionEnded();
                                    }
                                    break;

                                // Expiry reaches the session listener here and also from
                                // MEET_TIMEOUT.
                                case "MEET_EXPIRED":
                                    if (sessionListener != null) {
                                        sessionListener.onSessionExpired();
                                    }
                                    break;

                                // Disconnect and reconnect go only to the connection listener, and
                                // the session listener is not told.
                                case "MEET_DISCONNECTED":
                                    if (connectionListener != null) {
                                        connectionListener.onDisconnected();
                                    }
                                    break;

                                case "MEET_RECONNECTED":
                                    if (connectionListener != null) {
                                        connectionListener.onReconnected();
                                    }
                                    break;

                                // One timeout produces two callbacks: a reconnect timeout on the
                                // connection listener and an expiry on the session listener.
                                case "MEET_TIMEOUT":
                                    if (connectionListener != null) {
                                        connectionListener.onReconnectingTimeout();
                                    }
                                    if (sessionListener != null) {
                                        sessionListener.onSessionExpired();
                                    }
                                    break;

                                // The raw status int is forwarded unchanged, with no mapping to
                                // named states. It is read even when no record listener is set.
                                case "MEET_RECORDING_UPDATE":
                                    int status = event.intValueWithKey("status");
                                    if (recordListener != null) {
                                        recordListener.onRecordStateChanged(status);
                                    }
                                    break;

                                // Presenter and host changes carry no payload; the listener has to
                                // look up the new roles itself.
                                case "MEET_PRESENTER_CHANGED":
                                    if (sessionListener != null) {
                                        sessionListener.onPresenterChange();
                                    }
                                    break;

                                case "MEET_HOST_CHANGED":
                                    if (sessionListener != null) {
                                        sessionListener.onHostChange();
                                    }
                                    break;

                                // Coordinates are read as longs from laser_px and laser_py and
                                // passed through unscaled, together with the page they belong to.
                                case "MEET_LASER_POINT_MOVED":
                                    if (documentShareListener != null) {
                                        String pageId = event.stringValueWithKey("page_id");
                                        long x = event.longValueWithKey("laser_px");
                                        long y = event.longValueWithKey("laser_py");
                                        documentShareListener.onLaserPointerMoved(pageId, x, y);
                                    }
                                    break;

                                // Clearing carries only the page id.
                                case "MEET_LASER_POINT_CLEARED":
                                    if (documentShareListener != null) {
                                        String pageId = event.stringValueWithKey("page_id");
                                        documentShareListener.onLaserPointerCleared(pageId);
                                    }
                                    break;

                                // Despite the video name, this event goes to the document share
                                // listener with the page id, the raw status and the timestamp.
                                case "MEET_VIDEO_STATUS_UPDATE":
                                    if (documentShareListener != null) {
                                        String pageId = event.stringValueWithKey("page_id");
                                        int VideoStatus = event.intValueWithKey("status");
                                        long timestamp = event.longValueWithKey("timestamp");
                                        documentShareListener.onVideoStatusUpdate(pageId, VideoStatus, timestamp);
                                    }
                                    break;

                                // Lock changes carry no payload; only the fact of a change is
                                // reported.
                                case "MEET_LOCK_STATUS_CHANGED":
                                    if (sessionListener != null) {
                                        sessionListener.onSessionLockStateChange();
                                    }
                                    break;

                                // Telephony readiness has no callback of its own and shows up only
                                // as onSessionUpdated.
                                case "MEET_TELEPHONY_CONF_READY":
                                    if (sessionListener != null) {
                                        sessionListener.onSessionUpdated();
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                    return;
                } else if (!response.isRequestPending()) {
                    // A failure counts as the session ending only once the response is no longer
                    // pending. A pending non-success response falls through with no callback.
                    Log.e(TAG, "onExecute response=" + response + " requestId=" + requestId);
                    // it must be session ended!
                    if (sessionListener != null) {
                        Log.e(TAG, "onExecute think it is session ended!");
                        sessionListener.onSessionEnded();
                    }
                }
            }

            // Repeats onExecute's state and event handling with two differences. A done response
            // with null data is only logged instead of reported as ready, and any response that is
            // not done counts as the session ending.
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.d(TAG, "onResponse response=" + response + " requestId=" + requestId);
                if (response.isRequestDone()) {
                    JsonResponseData data = response.getDatas();
                    Log.d(TAG, "onSubscribed dataResp = " + data + " this=" + LiveSessionEvents.this);
                    if (data == null) {
                        Log.e(TAG, "onSubscribed dataResp IS NULL!");
                        return;
                    }
                    // Same state rule as in onExecute. Writes to boardState here also affect
                    // onExecute's later check for a reply without data.
                    if (data.hasKey("state")) {
                        boardState = data.stringValueWithKey("state");
                        Log.i(TAG, "onSubscribed: mBoardState= " + boardState);
                        if ("BOARD_STATE_READY".equals(boardState) || "BOARD_STATE_UPTODATE".equals(boardState)) {
                            // do nothing
                        } else if ("MEET_STATE_UPTODATE".equals(boardState)) {
                            if (sessionListener != null) {
                                sessionListener.onSessionReady();
                            }
                        }
                    } else if (data.hasKey("event")) {
                        List<JsonResponseData> events = data.datasWithKey("event");
                        // The events list is iterated exactly as in onExecute, one name per
                        // element.
                        for (final JsonResponseData event : events) {
                            String eventName = event.stringValueWithKey("name");
                            Log.d(TAG, "onSubscribed eventName= " + eventName + " this=" + LiveSessionEvents.this);

                            // This switch and the one in onExecute map every event name to the
                            // same callbacks, so a change to one has to be made in both.
                            switch (eventName) {
                                case "MEET_AUDIO_CONF_STARTED":
                                    if (voiceListener != null) {
                                        voiceListener.onAudioConfStarted();
                                    }
                                    if (sessionListener != null) {
                                        sessionListener.onSessionUpdated();
                                    }
                                    break;

                                case "MEET_AUDIO_CONF_UPDATED":
                                    if (voiceListener != null) {
                                        voiceListener.onAudioConfUpdated();
                                    }
                                    break;

                                case "MEET_AUDIO_CONF_ENDED":
                                    if (voiceListener != null) {
                                        voiceListener.onAudioConfEnded();
                                    }
                                    break;

                                case "MEET_AUDIO_MUTED_BY_HOST":
                                    if (voiceListener != null) {
                                        voiceListener.onAudioMutedByHost();
                                    }
                                    break;

                                case "MEET_AUDIO_UNMUTED_BY_HOST":
                                    if (voiceListener != null) {
                                        voiceListener.onAudioUnmutedByHost();
                                    }
                                    break;

                                // As in onExecute, conference start events also notify the session
                                // listener.
                                case "MEET_VIDEO_CONF_STARTED":
                                    if (videoListener != null) {
                                        videoListener.onVideoConfStarted();
                                    }
                                    if (sessionListener != null) {
                                        sessionListener.onSessionUpdated();
                                    }
                                    break;

                                case "MEET_DS_CONF_STARTED":
                                    if (screenShareListener != null) {
                                        screenShareListener.onScreenShareConfStarted();
                                    }
                                    if (sessionListener != null) {
                                        sessionListener.onSessionUpdated();
                                    }
                                    break;

                                case "MEET_DS_CONF_UPDATED":
                                    if (screenShareListener != null) {
                                        screenShareListener.onScreenShareConfUpdated();
                                    }
                                    break;

                                case "MEET_DS_CONF_ENDED":
                                    if (screenShareListener != null) {
                                        screenShareListener.onScreenShareConfEnded();
                                    }
                                    break;

                                case "MEET_VIDEO_CONF_UPDATED":
                                    if (videoListener != null) {
                                        videoListener.onVideoConfUpdated();
                                    }
                                    break;

                                case "MEET_VIDEO_CONF_ENDED":
                                    if (videoListener != null) {
                                        videoListener.onVideoConfEnded();
                                    }
                                    break;

                                // Same narrowing and SCREEN_SHARE_* matching as in onExecute.
                                // Codes that match no case are dropped silently.
                                case "MEET_DS_STATUS_UPDATED":
                                    if (screenShareListener != null) {
                                        int status = (int) event.longValueWithKey("status");
                                        String mShareShareSourceId = event.stringValueWithKey("page_id");
                                        switch (status) {
                                            case LiveSessionEvents.SCREEN_SHARE_STOPPED:
                                                screenShareListener.onScreenShareStopped(mShareShareSourceId);
                                                break;

                                            case LiveSessionEvents.SCREEN_SHARE_STARTED:
                                                screenShareListener.onScreenShareStarted(mShareShareSourceId);
                                                break;

                                            case LiveSessionEvents.SCREEN_SHARE_PAUSED:
                                                screenShareListener.onScreenSharePaused();
                                                break;

                                            case LiveSessionEvents.SCREEN_SHARE_RESUMED:
                                                screenShareListener.onScreenShareResumed();
                                                break;
                                        }
                                    }
                                    break;

                                case "MEET_PAGE_SHARING_SWITCHED":
                                    if (documentShareListener != null) {
                                        documentShareListener.onPageSharingSwitched();
                                    }
                                    break;

                                // The screen share listener again receives a null source id here.
                                case "MEET_PAGE_SHARING_STOPPED":
                                    if (documentShareListener != null) {
                                        documentShareListener.onPageSharingStopped();
                                    }

                                    if (screenShareListener != null) {
                                        screenShareListener.onScreenShareStopped(null);
                                    }
                                    break;

                                case "MEET_ANNOTATION_DISABLED":
                                    break;

                                case "MEET_ANNOTATION_ENABLED":
                                    break;

                                // The value is widened from int to long on its way to the
                                // listener.
                                case "MEET_ELAPSED_TIME":
                                    int elapsed_time = event.intValueWithKey("elapsed_time");
                                    if (sessionListener != null) {
                                        sessionListener.onSessionTimeEasped(elapsed_time);
                                    }
                                    break;

                                // On this path MEET_ENDED also reaches onSessionEnded, next to the
                                // not-done branch at the end of this method.
                                case "MEET_ENDED":
                                    if (sessionListener != null) {
                                        sessionListener.onSessionEnded();
                                    }
                                    break;

                                case "MEET_EXPIRED":
                                    if (sessionListener != null) {
                                        sessionListener.onSessionExpired();
                                    }
                                    break;

                                case "MEET_DISCONNECTED":
                                    if (connectionListener != null) {
                                        connectionListener.onDisconnected();
                                    }
                                    break;

                                case "MEET_RECONNECTED":
                                    if (connectionListener != null) {
                                        connectionListener.onReconnected();
                                    }
                                    break;

                                // Fires both the connection and the session callback, as in
                                // onExecute.
                                case "MEET_TIMEOUT":
                                    if (connectionListener != null) {
                                        connectionListener.onReconnectingTimeout();
                                    }
                                    if (sessionListener != null) {
                                        sessionListener.onSessionExpired();
                                    }
                                    break;

                                // The recording status is forwarded raw, as in onExecute.
                                case "MEET_RECORDING_UPDATE":
                                    int status = event.intValueWithKey("status");
                                    if (recordListener != null) {
                                        recordListener.onRecordStateChanged(status);
                                    }
                                    break;

                                case "MEET_PRESENTER_CHANGED":
                                    if (sessionListener != null) {
                                        sessionListener.onPresenterChange();
                                    }
                                    break;

                                case "MEET_HOST_CHANGED":
                                    if (sessionListener != null) {
                                        sessionListener.onHostChange();
                                    }
                                    break;

                                // Laser coordinates pass through unscaled as longs.
                                case "MEET_LASER_POINT_MOVED":
                                    if (documentShareListener != null) {
                                        String pageId = event.stringValueWithKey("page_id");
                                        long x = event.longValueWithKey("laser_px");
                                        long y = event.longValueWithKey("laser_py");
                                        documentShareListener.onLaserPointerMoved(pageId, x, y);
                                    }
                                    break;

                                case "MEET_LASER_POINT_CLEARED":
                                    if (documentShareListener != null) {
                                        String pageId = event.stringValueWithKey("page_id");
                                        documentShareListener.onLaserPointerCleared(pageId);
                                    }
                                    break;

                                // Goes to the document share listener, as in onExecute.
                                case "MEET_VIDEO_STATUS_UPDATE":
                                    if (documentShareListener != null) {
                                        String pageId = event.stringValueWithKey("page_id");
                                        int VideoStatus = event.intValueWithKey("status");
                                        long timestamp = event.longValueWithKey("timestamp");
                                        documentShareListener.onVideoStatusUpdate(pageId, VideoStatus, timestamp);
                                    }
                                    break;

                                case "MEET_LOCK_STATUS_CHANGED":
                                    if (sessionListener != null) {
                                        sessionListener.onSessionLockStateChange();
                                    }
                                    break;

                                // Telephony readiness surfaces only as onSessionUpdated here too.
                                case "MEET_TELEPHONY_CONF_READY":
                                    if (sessionListener != null) {
                                        sessionListener.onSessionUpdated();
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                } else {
                    // Unlike onExecute, there is no pending check here: any response whose request
                    // is not done ends the session for the listener.
                    Log.e(TAG, "onResponse response=" + response);
                    // it must be session ended!
                    if (sessionListener != null) {
                        Log.e(TAG, "onResponse think it is session ended!");
                        sessionListener.onSessionEnded();
                    }
                }
            }
        });

        binderSdk.sendLongRequest(request);
    }

    /**
     * Unregisters and clears the id before sending UNSUBSCRIBE_BOARD under a new one-shot id. The
     * local listener is detached whatever the server replies.
     */
    public void unsubscribeEvents() {
        Log.w(TAG, "unsubscribeEvents");
        binderSdk.unregisterSubscribeListener(subscribeRequestId);
        subscribeRequestId = null;
        JsonRequest request = new JsonRequest("UNSUBSCRIBE_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        // The reply is only logged. A failed unsubscribe does not register the listener again or
        // notify anyone.
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestDone()) {
                    Log.d(TAG, "unsubscribeEvents onReponse response=" + response);
                } else {
                    Log.e(TAG, "unsubscribeEvents onResponse response=" + response);
                }
            }
        });
    }

    /**
     * Bundles five listener interfaces so that one object can be passed to each matching setter.
     * The screen share and record listeners are not included and must be set separately.
     */
    public interface OnAllSessionEventsListener extends OnConnectionEventListener,
            OnDocumentShareEventListener, OnSessionEventListener, OnVideoEventListener, OnVoiceEventListener {

    }

    /**
     * Voice callbacks carry no data and fire only for MEET_AUDIO_* events.
     */
    public interface OnVoiceEventListener {
        void onAudioConfStarted();

        void onAudioConfUpdated();

        void onAudioConfEnded();

        void onAudioMutedByHost();

        void onAudioUnmutedByHost();
    }

    /**
     * Fired only for MEET_VIDEO_CONF_* events; onVideoConfStarted also comes with a session
     * update.
     */
    public interface OnVideoEventListener {
        void onVideoConfStarted();

        void onVideoConfUpdated();

        void onVideoConfEnded();
    }

    /**
     * The Conf callbacks follow MEET_DS_CONF_* events, while started, stopped, paused and resumed
     * follow the codes in MEET_DS_STATUS_UPDATED. onScreenShareStopped also fires with a null
     * srcId when page sharing stops.
     */
    public interface OnScreenShareEventListener {
        void onScreenShareConfStarted();

        void onScreenShareConfUpdated();

        void onScreenShareConfEnded();

        void onScreenShareStarted(String srcId);

        void onScreenShareStopped(String srcId);

        void onScreenSharePaused();

        void onScreenShareResumed();
    }

    /**
     * onSessionReady comes from state MEET_STATE_UPTODATE or from a successful onExecute without
     * data. onSessionEnded comes from MEET_ENDED or from a failed subscription response.
     */
    public interface OnSessionEventListener {
        void onSessionReady();

        /**
         * Raised by conference starts and by telephony readiness.
         */
        void onSessionUpdated();

        void onSessionEnded();

        /**
         * Receives the elapsed_time value of MEET_ELAPSED_TIME, widened from int.
         */
        void onSessionTimeEasped(long time);

        /**
         * Also called on MEET_TIMEOUT, right after onReconnectingTimeout.
         */
        void onSessionExpired();

        void onSessionLockStateChange();

        void onHostChange();

        void onPresenterChange();
    }

    /**
     * onReconnectingTimeout is always followed by onSessionExpired when a session listener is set.
     */
    public interface OnConnectionEventListener {
        void onReconnected();

        void onDisconnected();

        void onReconnectingTimeout();
    }

    public interface OnDocumentShareEventListener {
        void onPageSharingSwitched();

        void onPageSharingStopped();

        /**
         * status is the raw int from MEET_VIDEO_STATUS_UPDATE, not one of the SCREEN_SHARE_*
         * codes.
         */
        void onVideoStatusUpdate(String pageId, int status, long timestamp);

        void onLaserPointerMoved(String pageId, long x, long y);

        void onLaserPointerCleared(String pageId);
    }

    public interface OnRecordEventListener {
        /**
         * status is the unconverted value from MEET_RECORDING_UPDATE.
         */
        void onRecordStateChanged(int status);
    }

    /**
     * Codes matched against the status field of MEET_DS_STATUS_UPDATED. Changing a value breaks
     * that match.
     */
    public static final int SCREEN_SHARE_STOPPED = 0;
    public static final int SCREEN_SHARE_STARTED = 10;
    public static final int SCREEN_SHARE_PAUSED = 20;
    public static final int SCREEN_SHARE_RESUMED = 25;
    /**
     * Declared but matched by neither dispatch switch, so a status of 30 produces no callback.
     */
    public static final int SCREEN_SHARE_REMOTE_CONTROL = 30;
}
