/*
 * Adapts the live meeting held by the LiveMeetManager singleton to the public MeetSession API.
 * Each request method forwards to LiveMeetManager and reports back through the caller's
 * ApiCallback, in most cases after converting SessionError or interactor errors to SDK codes with
 * ErrorCodeUtils. The constructor wraps the binder in a MeetImpl, stores this session in
 * ActionListenerManager under the meet ID with the key "MeetSession", and registers it on
 * MxMeetBusProvider. The bus then delivers events to the @Subscribe handlers, which map numeric
 * event IDs onto the listener fields. cleanup() reverses both registrations and clears the
 * listeners, and the Parcelable methods rebuild a session from the binder's two IDs.
 */
package com.belrazo.sdk.meet.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.core.audio.MXAudioManager;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetExpiredData;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Session state lives in the LiveMeetManager singleton rather than in this object, so every
 * instance reads and drives the same current meeting.
 */
public class MeetSessionImpl implements MeetSession {

    static final String TAG = MeetSessionImpl.class.getSimpleName();

    /**
     * Built once in the constructor from the binder. Its ID is the ActionListenerManager key for
     * this session, and writeToParcel casts it back to MeetImpl to reach that binder.
     */
    private final Meet meet;

    /**
     * Each slot holds at most one listener, and its setter replaces the previous one. Every
     * dispatch in this class checks the slot for null first, so setting null, as cleanup does,
     * silences that event.
     */
    private EventListener<ReconnectState> reconnectListener;
    private EventListener<String> recordingUrlReadyListener;
    private EventListener<MeetExpiredData> meetWillExpiredListener;
    private EventListener<Integer> meetExpiredListener;
    private EventListener<Void> meetEndedListener;
    private EventListener<VideoState> videoStateListener;
    private EventListener<VoIPState> voIPStateListener;
    private EventListener<ScreenShareState> screenShareStateListener;
    private EventListener<List<User>> usersInvitedListener;
    private EventListener<MeetParticipant> participantUpdatedListener;
    private EventListener<MeetParticipant> participantLeftListener;
    private EventListener<MeetParticipant> participantJoinedListener;

    /**
     * cleanup() sets this to true and checkup() reads it to decide whether the registrations must
     * be redone. It starts out false.
     */
    private boolean detached = false;

    /**
     * Registers in ActionListenerManager first and on the bus second. Both registrations remain
     * until cleanup() removes them.
     */
    public MeetSessionImpl(UserBinder binder) {
        meet = new MeetImpl(binder);
        ActionListenerManager.getInstance().putObject(meet.getID(), "MeetSession", this);
        MxMeetBusProvider.register(this);
        detached = false;
    }

    @Override
    public Meet getMeet() {
        return meet;
    }

    @Override
    public List<MeetParticipant> getParticipants() {
        // Returns null rather than an empty list when the manager has no participant list.
        // Otherwise it returns one MeetParticipantImpl per entry, in the manager's order.
        List<Participant> participants = LiveMeetManager.getInst().getAllParticipants();
        if (participants != null){
            List<MeetParticipant> result = new ArrayList<>();
            for(Participant participant: participants) {
                // Each entry is cast to SessionRoster, so the manager's list must hold only
                // SessionRoster objects or this cast throws ClassCastException.
                result.add(new MeetParticipantImpl((SessionRoster) participant));
            }
            return result;
        }
        return null;
    }

    /**
     * Works in two stages. It first fetches the session owner's caps for the current meet ID, and
     * only inside that fetch's onCompleted does it check the member limit and send the invite. A
     * failed fetch therefore reaches the caller and no invite is sent.
     */
    @Override
    public void inviteParticipants(String orgId, @NonNull List<String> uniqueIds, @NonNull final ApiCallback<Void> callback) {
        Log.i(TAG, "inviteParticipants() called with: orgId = {}, uniqueIDs = {}, apiCallback = {}", orgId, uniqueIds, callback);
        LiveMeetManager liveMeetManager = LiveMeetManager.getInst();
        String sessionId = liveMeetManager.getMeetId();
        InteractorFactory.getInstance().makeUserCapInteractor().fetchSessionOwnerCap(sessionId, new Interactor.Callback() {
            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "inviteParticipants: onError() called with: errorCode = {}, message = {}", errorCode, message);
                if (callback != null){
                    // The code is converted first and the message is then derived from the
                    // converted code, so the interactor's own message is dropped.
                    errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    callback.onError(errorCode, message);
                }
            }

            @Override
            public void onCompleted(Object result) {
                // The limit check counts the invitees plus every participant whose invite state is
                // JOINED, skipping null and non-SessionRoster entries. For example, a max of 10
                // with 3 invitees and 8 joined gives 11 > 10, so the call fails with code 4. A max
                // of 0 or less skips the check.
                long maxUser = UserCapUtil.getSessionUserMaxValue();
                int nCurrentUser =  uniqueIds.size();
                List<Participant> roomRosters = liveMeetManager.getAllParticipants();
                // A null participant list is treated as empty, so only the invitees are counted.
                if (roomRosters == null) {
                    roomRosters = new ArrayList<>();
                }
                for ( Participant roster : roomRosters) {
                    if(roster != null && roster instanceof SessionRoster) {
                        if (((SessionRoster)roster).getInvitedState() == SessionRoster.InviteState.JOINED) {
                            nCurrentUser ++;
                        }
                    }
                }
                if (maxUser > 0 && nCurrentUser > maxUser) {
                    Log.e(TAG, "inviteParticipants: number of meet members exceeded.");
                    if (callback != null) {
                        String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(4);
                        callback.onError(4, errorMessage);
                    }
                    return;
                }

                Map<String ,List<String >> roster2Invite = new HashMap<>();
                // Every uniqueId goes under one org key: orgId, or the caller's own roster org ID
                // when orgId is null or empty.
                roster2Invite.put(TextUtils.isEmpty(orgId) ? liveMeetManager.getMyRoster().getOrgId() : orgId, uniqueIds);
                // The caller hears the result only from this inner callback. A SessionError is
                // converted to an SDK code and message, and success completes with null.
                LiveMeetManager.getInst().invite(null, null, null, null, roster2Invite, "", new com.belrazo.meetsdk.ApiCallback() {
                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(TAG, "inviteParticipants: onFailed() called with: error = {}", error);
                        if (callback != null) {
                            int errorCode =  ErrorCodeUtils.convertToSDKErrorCode(error);
                            String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                            callback.onError(errorCode, errorMessage);
                        }
                    }

                    @Override
                    public void onCompleted(Object res) {
                        Log.i(TAG, "inviteParticipants: success");
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Follows the same two-stage flow and limit check as the orgId overload, but routes each User
     * by that user's own org ID.
     */
    @Override
    public void inviteParticipants(List<User> users, @NonNull final ApiCallback<Void> callback) {
        // users.size() is read here for the log, so a null list throws before any request is made.
        Log.i(TAG, "inviteParticipants() called with: users。size = {}, apiCallback = {}", users.size(), callback);
        LiveMeetManager liveMeetManager = LiveMeetManager.getInst();
        String sessionId = liveMeetManager.getMeetId();
        InteractorFactory.getInstance().makeUserCapInteractor().fetchSessionOwnerCap(sessionId, new Interactor.Callback() {
            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "inviteParticipants: onError() called with: errorCode = {}, message = {}", errorCode, message);
                if (callback != null){
                    errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    callback.onError(errorCode, message);
                }
            }

            @Override
            public void onCompleted(Object result) {
                long maxUser = UserCapUtil.getSessionUserMaxValue();
                // The limit check counts the users list itself, before any grouping by org.
                int nCurrentUser =  users.size();
                List<Participant> roomRosters = liveMeetManager.getAllParticipants();
                if (roomRosters == null) {
                    roomRosters = new ArrayList<>();
                }
                for ( Participant roster : roomRosters) {
                    if(roster != null && roster instanceof SessionRoster) {
                        if (((SessionRoster)roster).getInvitedState() == SessionRoster.InviteState.JOINED) {
                            nCurrentUser ++;
                        }
                    }
                }
                if (maxUser > 0 && nCurrentUser > maxUser) {
                    Log.e(TAG, "inviteParticipants: number of meet members exceeded.");
                    if (callback != null) {
                        String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(4);
                        callback.onError(4, errorMessage);
                    }
                    return;
                }

                // Users with a non-empty org ID are grouped by org in roster2Invite, and users
                // with a null or empty org ID go to the flat user2Invite list. For example,
                // A(org1), B(no org), C(org1) gives {org1: [A, C]} and [B]. The keySet check runs
                // first, but an empty org ID never becomes a key, so the order of the checks does
                // not change this result.
                Map<String ,List<String >> roster2Invite = new HashMap<>();
                List<String> user2Invite = new ArrayList<>();
                for (User user : users) {
                    if (roster2Invite.keySet().contains(user.getOrgId())) {
                        roster2Invite.get(user.getOrgId()).add(user.getUniqueId());
                    } else if (StringUtils.isEmpty((CharSequence) user.getOrgId())) {
                        user2Invite.add(user.getUniqueId());
                    } else {
                        List<String> uniqueIds = new ArrayList<>();
                        uniqueIds.add(user.getUniqueId());
                        roster2Invite.put(user.getOrgId(), uniqueIds);
                    }
                }
                // user2Invite is passed in the fourth position, which the orgId overload leaves
                // null.
                LiveMeetManager.getInst().invite(null, null, null, user2Invite, roster2Invite, "", new com.belrazo.meetsdk.ApiCallback() {
                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(TAG, "inviteParticipants: onFailed() called with: error = {}", error);
                        if (callback != null) {
                            int errorCode =  ErrorCodeUtils.convertToSDKErrorCode(error);
                            String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                            callback.onError(errorCode, errorMessage);
                        }
                    }

                    @Override
                    public void onCompleted(Object res) {
                        Log.i(TAG, "inviteParticipants: success");
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Preconditions: the user's own roster exists, is in the VoIP channel, and a VoIP provider is
     * present. If any of these fails, the callback receives code 0 and an empty message.
     */
    public void mute(boolean muteStatus, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "mute() called with mute = {}, listener = {}", muteStatus, apiCallback);
        SessionRoster myRoster = LiveMeetManager.getInst().getMyRoster();
        if (myRoster == null) {
            Log.e(TAG, "mute failed with my roster null.");
            apiCallback.onError(0, "");
            return;
        }

        if (!myRoster.isInVoipChannel() || LiveMeetManager.getInst().getVoipProvider() == null) {
            Log.e(TAG, "mute failed : VOIP channel {} and VOIP provider is {}.", myRoster.isInVoipChannel(), LiveMeetManager.getInst().getVoipProvider());
            if (apiCallback != null) {
                apiCallback.onError(0, "");
            }
            return;
        }

        // Unlike most methods here, this callback passes the SessionError's raw code and message
        // through without ErrorCodeUtils conversion.
        com.belrazo.meetsdk.ApiCallback<Void> callback = new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void res) {
                Log.i(TAG, "mute() success.");
                if (apiCallback != null) {
                    apiCallback.onCompleted(res);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "mute() failed with errorCode = {} and errorMessage = {}", error.getErrorCode(), error.getErrorMessage());
                if(apiCallback != null) {
                    apiCallback.onError(error.getErrorCode(), error.getErrorMessage());
                }
            }
        };

        // The provider is called only when the requested state differs from the roster's VoIP mute
        // flag. For example, muteStatus false on a muted roster calls unmuteSelf, and true on an
        // unmuted roster calls muteSelf. A request that matches the current state completes at
        // once with null and makes no provider call.
        if(!muteStatus && myRoster.isVoipMuted()) {
            LiveMeetManager.getInst().getVoipProvider().unmuteSelf(callback);
        } else if(muteStatus && !myRoster.isVoipMuted()) {
            LiveMeetManager.getInst().getVoipProvider().muteSelf(callback);
        } else {
            Log.i(TAG, "mute() done, already in {} status.", muteStatus ? "mute" : "unmute");
            if(apiCallback != null) {
                apiCallback.onCompleted(null);
            }
        }
    }

    @Override
    public void endOrLeaveMeet(@NonNull final ApiCallback<String> apiCallback) {
        Log.i(TAG, "endOrLeaveMeet() called with: apiCallback = {}", apiCallback);
        // The meet ID is read into a local before leaving, so the success callback reports the
        // value taken at call time, whatever the manager holds later.
        final String meetId = LiveMeetManager.getInst().getMeetId();
        LiveMeetManager.getInst().leaveOrEndMeet(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void res) {
                Log.i(TAG, "endOrLeaveMeet: success with meetId = {}", meetId);
                if (apiCallback != null) {
                    apiCallback.onCompleted(meetId);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                    Log.e(TAG, "endOrLeaveMeet: onFailed() called with: error = {}", error);
                    if (apiCallback != null) {
                    // The SessionError is converted to an SDK code, and the message comes from
                    // that converted code.
                    int errorCode = ErrorCodeUtils.convertToSDKErrorCode(error);
                    String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    apiCallback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public void joinVoIP(boolean muted, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "joinVoIP() called with: status = {}, apiCallback = {}", muted, apiCallback);
        // Passes muted together with a fixed true. apiCallback is invoked directly with no null
        // check, so it must be non-null as annotated. Failures report the raw SessionError code
        // and message.
        LiveMeetManager.getInst().joinAudio(muted,true, new LiveMeetManager.OnAudioAutoJoinCallback() {
            @Override
            public void onAudioAutoJoined() {
                Log.i(TAG, "joinVoIP() called success.");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onAudioAutoJoinFailed(SessionError error) {
                Log.e(TAG, "joinVoIP(): onError() called with: errorCode = {}, message = {}", error.getErrorCode(), error.getErrorMessage());
                apiCallback.onError(error.getErrorCode(), error.getErrorMessage());
            }
        });
    }

    @Override
    public void leaveVoIP() {
        Log.i(TAG, "leaveVoIP() called.");
        // Both callback methods are empty, so the caller gets neither a result nor an error from
        // this method.
        LiveMeetManager.getInst().leaveAudio(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void res) {
            }

            @Override
            public void onFailed(SessionError error) {
            }
        });
    }

    @Override
    public void startFileSharing(String filePath, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "startFileSharing() called with filePath = {}, callback = {}.", filePath, apiCallback);
        // The file path is passed through unchanged. Failures are converted to SDK codes, and
        // apiCallback is called without a null check.
        LiveMeetManager.getInst().startShareWithFile(filePath, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void res) {
                Log.i(TAG, "startFileSharing() success.");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "startFileSharing(): onError() called with: errorCode = {}, message = {}", error.getErrorCode(), error.getErrorMessage());
                int errorCode = ErrorCodeUtils.convertToSDKErrorCode(error);
                String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void startScreenSharing(@NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "startScreenSharing() called with callback = {}.", apiCallback);
        // Success completes with null, and a failure is converted through ErrorCodeUtils before
        // reaching apiCallback, which must be non-null.
        LiveMeetManager.getInst().startScreenShare(new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void res) {
                Log.i(TAG, "startScreenSharing() success.");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "startScreenSharing(): onError() called with: errorCode = {}, message = {}", error.getErrorCode(), error.getErrorMessage());
                int errorCode = ErrorCodeUtils.convertToSDKErrorCode(error);
                String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void startWhiteBoardSharing(String filename, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "startWhiteBoardSharing() called with filename = {}, callback = {}.", filename , apiCallback);
        // Unlike file and screen sharing, failures here forward the raw SessionError code and
        // message without conversion.
        LiveMeetManager.getInst().startShareWhiteBoard(filename, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void res) {
                Log.i(TAG, "startWhiteBoardSharing() success.");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "startWhiteBoardSharing(): onError() called with: errorCode = {}, message = {}", error.getErrorCode(), error.getErrorMessage());
                apiCallback.onError(error.getErrorCode(), error.getErrorMessage());
            }
        });
    }

    @Override
    public void startVideo(int cameraId, @NonNull final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "startVideo() called with cameraId = {}, callback = {}.", cameraId, apiCallback);
        // cameraId is passed to the manager unchanged, and failures are converted to SDK codes.
        LiveMeetManager.getInst().startVideo(cameraId, new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void res) {
                Log.i(TAG, "startVideo() success.");
                apiCallback.onCompleted(null);
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "startVideo(): onError() called with: errorCode = {}, message = {}", error.getErrorCode(), error.getErrorMessage());
                int errorCode = ErrorCodeUtils.convertToSDKErrorCode(error);
                String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void turnOnSpeaker(boolean enabled) {
        Log.i(TAG, "turnOnSpeaker() called with speakerOn = {}.", enabled);
        // When the manager has no audio manager, the call does nothing and reports no error.
        MXAudioManager audioManager = LiveMeetManager.getInst().getMXAudioManager();
        if (audioManager != null) {
            audioManager.forceSpeakerOn(enabled);
        }
    }

    /**
     * Each setter below only stores the listener. Whether it fires depends on this session being
     * registered on the bus, which cleanup() undoes.
     */
    @Override
    public void setOnReconnectEventListener(EventListener<ReconnectState> listener) {
        reconnectListener = listener;
    }

    @Override
    public void setOnRecordingUrlReadyEventListener(EventListener<String> listener) {
        recordingUrlReadyListener = listener;
    }

    @Override
    public void setOnMeetWillExpiredEventListener(EventListener<MeetExpiredData> listener) {
        meetWillExpiredListener = listener;
    }

    @Override
    public void setOnMeetExpiredEventListener(EventListener<Integer> listener) {
        meetExpiredListener = listener;
    }

    @Override
    public void setOnMeetEndedEventListener(EventListener<Void> listener) {
        meetEndedListener = listener;
    }

    @Override
    public void setOnVideoStateEventListener(EventListener<VideoState> listener) {
        videoStateListener = listener;
    }

    @Override
    public void setOnVoIPStateEventListener(EventListener<VoIPState> listener) {
        voIPStateListener = listener;
    }

    @Override
    public void setOnScreenShareStateEventListener(EventListener<ScreenShareState> listener) {
        screenShareStateListener = listener;
    }

    @Override
    public void setOnUsersInvitedEventListener(EventListener<List<User>> listener) {
        usersInvitedListener = listener;
    }

    @Override
    public void setOnParticipantUpdatedEventListener(EventListener<MeetParticipant> listener) {
        participantUpdatedListener = listener;
    }

    @Override
    public void setOnParticipantJoinedEventListener(EventListener<MeetParticipant> listener) {
        participantJoinedListener = listener;
    }

    @Override
    public void setOnParticipantLeftEventListener(EventListener<MeetParticipant> listener) {
        participantLeftListener = listener;
    }

    @Override
    public void cleanup() {
        // Clears all twelve listener slots before unregistering from the bus and from
        // ActionListenerManager. Listeners set after this receive no bus events until checkup()
        // registers the session again.
        setOnMeetEndedEventListener(null);
        setOnMeetExpiredEventListener(null);
        setOnMeetWillExpiredEventListener(null);
        setOnReconnectEventListener(null);
        setOnRecordingUrlReadyEventListener(null);
        setOnScreenShareStateEventListener(null);
        setOnVideoStateEventListener(null);
        setOnVoIPStateEventListener(null);
        setOnUsersInvitedEventListener(null);
        setOnParticipantUpdatedEventListener(null);
        setOnParticipantJoinedEventListener(null);
        setOnParticipantLeftEventListener(null);

        MxMeetBusProvider.unregister(this);
        ActionListenerManager.getInstance().removeObject(meet.getID(), "MeetSession");

        detached = true;
    }

    /**
     * Re-adds this session to ActionListenerManager and the bus only after cleanup() has run. On a
     * session that is still attached, the call does nothing.
     */
    public void checkup() {
        if (detached) {
            ActionListenerManager.getInstance().putObject(meet.getID(), "MeetSession", this);
            MxMeetBusProvider.register(this);
        }
    }

    /**
     * No handler in this class dispatches these four listeners. These getters are how this class
     * exposes them.
     */
    public EventListener<String> getOnRecordingUrlReady() {
        return recordingUrlReadyListener;
    }

    public EventListener<MeetExpiredData> getOnMeetWillExpiredEventListener() {
        return meetWillExpiredListener;
    }

    public EventListener<Integer> getOnMeetExpiredEventListener() {
        return meetExpiredListener;
    }

    public EventListener<List<User>> getOnUsersInvitedEventListener() {
        return usersInvitedListener;
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetSelfEvent event) {
        switch (event.getId()) {
            case 265:
                if (reconnectListener != null) {
                    reconnectListener.onEvent(ReconnectState.RECONNECTING);
                }
                break;
            case 264:
                if (reconnectListener != null) {
                    reconnectListener.onEvent(ReconnectState.RECONNECTED);
                }
                break;
            case 266:
                if (reconnectListener != null) {
                    reconnectListener.onEvent(ReconnectState.RECONNECT_TIMEOUT);
                }
                break;
            case 263:
                if (reconnectListener != null) {
                    reconnectListener.onEvent(ReconnectState.RECONNECT_FAILED);
                }
                break;
            // The ended listener is called before cleanup(), because cleanup nulls
            // meetEndedListener, and swapping the two would drop the notification. cleanup still
            // runs when no listener is set, so this session leaves the bus after this event.
            case 257:
                if (meetEndedListener != null) {
                    meetEndedListener.onEvent(null);
                }
                cleanup();
                break;
        }
    }

    @Subscribe
    public void onAudioEvent(MxMeetBusProvider.AudioEvent event) {
        switch (event.getId()) {
            case 1794:
                if (voIPStateListener != null) {
                    voIPStateListener.onEvent(VoIPState.VoIP_JOINED);
                }
                break;
            case 1795:
                if (voIPStateListener != null) {
                    voIPStateListener.onEvent(VoIPState.VoIP_LEFT);
                }
                break;
        }
    }

    @Subscribe
    public void onShareEvent(MxMeetBusProvider.MeetShareEvent event) {
        switch (event.getId()){
            case 519: {
                if (screenShareStateListener != null) {
                    screenShareStateListener.onEvent(ScreenShareState.SCREEN_SHARE_STARTED);
                }
                break;
            }
            case 520: {
                if (screenShareStateListener != null) {
                    screenShareStateListener.onEvent(ScreenShareState.SCREEN_SHARE_STOPPED);
                }
                break;
            }
        }
    }

    @Subscribe
    public void onRosterEvent(MxMeetBusProvider.MeetRosterEvent event) {
        switch (event.getId()) {
            case 1025:
                if (participantJoinedListener != null) {
                    SessionRoster roster = event.roster;
                    // Event 1025 is forwarded only when the roster's invite state is JOINED.
                    // Events 1027 (left) and 1026 (updated) below are forwarded with no state
                    // check.
                    if (roster.getInvitedState() == SessionRoster.InviteState.JOINED) {
                        participantJoinedListener.onEvent(new MeetParticipantImpl(roster));
                    }
                }
                break;
            case 1027:
                if (participantLeftListener != null) {
                    SessionRoster roster = event.roster;
                    participantLeftListener.onEvent(new MeetParticipantImpl(roster));
                }
                break;
            case 1026:
                if (participantUpdatedListener != null) {
                    SessionRoster roster = event.roster;
                    participantUpdatedListener.onEvent(new MeetParticipantImpl(roster));
                }
                break;
            case 1033:
                if (videoStateListener != null) {
                    // Only a param1 identical to Boolean.TRUE yields VIDEO_STARTED. Any other
                    // value, including null, reports VIDEO_STOPPED.
                    videoStateListener.onEvent(event.param1 == Boolean.TRUE ? VideoState.VIDEO_STARTED : VideoState.VIDEO_STOPPED);
                }
                break;
        }
    }

    /*
     * We have to keep this method for "Parcelable" interface
     */
    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no special contents, such as file descriptors.
        return 0;
    }

    /*
     * We have to keep this method for "Parcelable" interface
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the binder ID and object ID are written, in that order, and createFromParcel reads
        // them back in the same order. Listeners and registration state are not parceled.
        dest.writeString(((MeetImpl) meet).getUserBinder().getId());
        dest.writeString(((MeetImpl) meet).getUserBinder().getObjectId());
    }
    /**
     * Unparcels by identity where possible, so the caller gets back the registered session instead
     * of a copy.
     */
    public static final Parcelable.Creator<MeetSession> CREATOR = new Parcelable.Creator<MeetSession>() {
        @Override
        public MeetSession createFromParcel(Parcel in) {
            String id = in.readString();
            String oId = in.readString();

            // Rebuilds a bare UserBinder from the two IDs. Only its session key is used for the
            // lookup below, or it is passed to the constructor.
            UserBinder userBinder = new UserBinder();
            userBinder.setId(id);
            userBinder.setObjectId(oId);
            if (userBinder == null) {
                return null;
            }
            // Returns the instance registered under the binder's session key with key
            // "MeetSession", so listeners set on it carry over. Otherwise it constructs a new
            // session, which registers itself.
            MeetSessionImpl meetSession = (MeetSessionImpl) ActionListenerManager.getInstance().getObject(userBinder.getSessionKey(), "MeetSession");
            if (meetSession != null) {
                return meetSession;
            }
            meetSession = new MeetSessionImpl(userBinder);
            return meetSession;
        }

        @Override
        public MeetSession[] newArray(int size) {
            // Returns an array of nulls of the requested size, as Parcelable.Creator expects.
            return new MeetSession[size];
        }
    };

}
