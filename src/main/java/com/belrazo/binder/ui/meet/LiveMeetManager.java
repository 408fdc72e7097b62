/*
 * Singleton that owns the app's single live meet session and wraps the meet SDK session object
 * (sessionProvider). It handles starting, joining, leaving and ending a meet, plus audio (VoIP),
 * video, chat, screen sharing and file presenting. Account start and join paths fetch
 * capabilities, check preconditions, then hand listeners and a result callback to
 * MxSessionManager; the leave, end and session-ended paths funnel into clearSessionState, which
 * resets every field so isMeetInProgress turns false. SDK callbacks are turned into
 * MxMeetBusProvider events with numeric ids for the UI, and into toasts shown only while
 * meetUIActive is set. Most public methods check sessionProvider first and fail or return a
 * default without a session.
 */
package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.sdk.MXUIFeatureCustomizeConfigure;
import com.belrazo.binder.sdk.MXUIMeetTagConfig;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.call.mxaudio.AudioCallModel;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.meet.floating.MeetFloatViewImpl;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.meet.ring.RingManager;
import com.belrazo.binder.ui.meet.video.main.MXMainScreenView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.core.audio.MXAudioManager;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.audio.MxVoipProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.internal.MxActivityMonitor;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.meetsdk.video.MxVideoProvider;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetExpiredData;
import com.belrazo.sdk2.call.CallManager;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.call.CallToMeetPresenter;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallStatus;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;

public class LiveMeetManager implements SensorEventListener, Foreground.Listener {
    /**
     * Class simple names handed to the screen share provider's setIgnoreViews when this device
     * starts sharing its screen. The list holds only the floating meet view and is filled once in
     * the static block below.
     */
    private static final List<String> ignoredViewNames = new ArrayList<>();

    static {
        ignoredViewNames.add(MeetFloatViewImpl.class.getSimpleName());
    }

    /**
     * Reports whether an incoming call is already ringing. The PBX call manager is checked before
     * the meet ring manager; a non-null last ring call from either one counts, and each hit is
     * logged with its source.
     */
    public static boolean isAlreadyRinging() {
        if (PBXCallManager.getInstance().getLastRingCall() != null) {
            Log.w(TAG, "isAlreadyRinging: uc ringing");
            return true;
        }

        if (RingManager.getInstance().getLastRingCall() != null) {
            Log.w(TAG, "isAlreadyRinging: meet ringing");
            return true;
        }

        return false;
    }

    /**
     * Called with the link of a received call. When the link differs from the meet now in
     * progress, it looks up the binder for that link and, if an owner is found, shows the
     * concurrent-meet alert naming that owner. A null link does nothing, and lookup errors are
     * only logged.
     */
    public static void checkReceivedCall(String meetLink) {
        if (meetLink == null) {
            return;
        }
        // With no session, getMeetId returns an empty string, so any non-null link passes this
        // test; only the link of the meet already in progress is skipped.
        if (!StringUtils.equals(LiveMeetManager.getInst().getMeetId(), meetLink)) {
            LiveMeetManager.getInst().retrieveMeetBinder(meetLink, false, new Interactor.Callback<UserBinder>() {
                @Override
                public void onCompleted(UserBinder binder) {
                    // retrieveMeetBinder hands back a null binder when the success response
                    // carried no data, so no alert is shown in that case.
                    if (binder != null) {
                        BinderMember owner = binder.getOwner();
                        if (owner != null) {
                            Log.i(TAG, "checkReceivedCall: received normal call");
                            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Concurrent_Meet_Tip, owner.getName()), null);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "retrieveMeetBinder: errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Check the preconditions to start meet.
     *
     * @param listener listener for user to dismiss the dialog
     * @return the error, or null if the preconditions are met
     */
    public SessionError checkMeetPreconditions(MXAlertDialog.OnAlertDialogListener listener) {
        // The in-progress check runs before the online check, so when both fail only the
        // concurrent-meet alert is shown and code 258 is returned. Code 4 is returned only for a
        // user who is not ONLINE. The alert is shown with the listener passed in; the start and
        // join paths here pass null.
        if (isMeetInProgress()) {
            // Another meet is already in progress.
            Log.w(TAG, "checkMeetPreconditions: in-progress meet id: {}", LiveMeetManager.getInst().getMeetId());
            String msg = ApplicationDelegate.getString(R.string.Unable_to_make_the_call_Another_meet_is_in_progress);
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), msg, listener);
            return SessionErrorImp.getError(258);
        } else if (SdkFactory.getBinderSdk().getUserState() != MxBinderSdk.UserState.ONLINE) {
            Log.w(TAG, "checkMeetPreconditions: offline");
            String msg = ApplicationDelegate.getString(R.string.Err_User_Not_Online);
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), msg, listener);
            return SessionErrorImp.getError(4);
        }
        return null;
    }

    /**
     * The field is copied into a local so the null check and the call use the same reference even
     * if clearSessionState runs in between. Without a session the code is dropped with a warning.
     */
    public void sendDtmfCode(char code) {
        MxSessionCoreImpl session = sessionProvider;
        if (session != null) {
            session.sendDtmfCode(code);
        } else {
            Log.w(TAG, "sendDtmfCode: session provider is invalid");
        }
    }

    /**
     * Result of the startMeet family. onMeetStarted receives a session key; onMeetStartFailed
     * receives the error code and message, including precondition failures from startMeetInternal.
     */
    public interface OnMeetStartCallback {
        void onMeetStarted(String sessionKey);

        void onMeetStartFailed(int errorCode, String errorMessage);
    }

    /**
     * Result of the join paths. Besides success and failure, the anonymous join reports
     * onPersonalRoomJoined(WAITING) instead of onMeetJoined when it lands in a personal room that
     * has no host yet.
     */
    public interface OnMeetJoinCallback {
        void onMeetJoined(String sessionKey);

        void onMeetJoinFailed(int errorCode, String errorMessage);

        void onPersonalRoomJoined(RoomStatus roomStatus);
    }

    /**
     * Status given to onPersonalRoomJoined; within this class only WAITING is passed.
     */
    public enum RoomStatus {
        WAITING,
        HOST_NOT_AVAILABLE,
        HOST_JOINED
    }

    /**
     * Result of joining VoIP audio, used by joinAudio and by the auto-join step after a meet is
     * joined. joinAudio also reports onAudioAutoJoined when audio was already joined.
     */
    public interface OnAudioAutoJoinCallback {
        void onAudioAutoJoined();

        void onAudioAutoJoinFailed(SessionError error);
    }

    static final String TAG = "LiveMeetManager";
    /**
     * Process-wide singleton, created once by createInst and read through getInst. Static helpers
     * such as isMeetInProgress and postMeetLog treat a null instance as no meet.
     */
    private static LiveMeetManager instance;
    private Application application;
    /**
     * Foreground tracker from Foreground.init. This manager is added as its listener in
     * joinSessionAsAnonymousForApp and removed in clearSessionState.
     */
    Foreground foreground;

    /**
     * Created lazily by initWakeLock. clearSessionState releases the wake lock and nulls both
     * fields, so initWakeLock must run again in the next session before the proximity sensor can
     * darken the screen.
     */
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    /**
     * The current meet session; null means no session. It is set when a start or join completes
     * and cleared in clearSessionState, and nearly every method here checks it first.
     * isMeetInProgress also treats a session that is ending as no meet.
     */
    MxSessionCoreImpl sessionProvider;

    /**
     * Time and expiry events for the session. The host is warned once when less than five minutes
     * remain, and the meet is ended when the session expires. The once-only flags expiryWarned and
     * expiredHandled are reset by clearSessionState.
     */
    MxSessionProvider.MxSessionEventListener sessionEventListener = new MxSessionProvider.MxSessionEventListener() {
        @Override
        public void onSessionUpToDate(MxSession session) {
            Log.d(TAG, "onSessionUpToDate");
        }

        @Override
        public void onSessionTimeElapsed(MxSession session, long elapsedTime) {
            // The host is measured against the maximum meet duration and everyone else against the
            // owner's duration value. Both are in milliseconds, as the minute conversions below
            // assume.
            long timeLimit;
            if (!isHost()) {
                timeLimit = UserCapUtil.getMeetOwnerDurationValue();
            } else {
                timeLimit = UserCapUtil.getMeetDurationMax();
            }
            // A limit of zero is treated as no limit, so neither the warning nor its minute
            // conversion runs.
            if (timeLimit == 0) {
                return;
            }

            // Example: a 60 minute limit is 3,600,000 ms. At 3,420,000 ms elapsed, durationLeft is
            // 180,000 ms, which is above zero and below 300,000 ms, so the warning fires once for
            // the host.
            long durationLeft = timeLimit - elapsedTime;
            if (isHost() && !expiryWarned && durationLeft > 0 && durationLeft < 5 * 60 * 1000) {
                // Duration left is less than 5 minutes.
                MeetSessionImpl meetSession = (MeetSessionImpl) ActionListenerManager.getInstance().getObject(getMeetId(), "MeetSession");
                if (meetSession != null && meetSession.getOnMeetWillExpiredEventListener() != null) {
                    // Integer division truncates: 3,600,000 ms gives 60 and 180,000 ms gives 3,
                    // while 90,000 ms left would report 1 minute.
                    long timeLimitInMinutes = timeLimit / (1000 * 60);
                    long durationLeftInMinutes = durationLeft / (1000 * 60);
                    meetSession.getOnMeetWillExpiredEventListener().onEvent(new MeetExpiredData(timeLimitInMinutes, durationLeftInMinutes));
                }
                // The SDK customizer callback receives the raw millisecond values rather than the
                // minutes sent to the meet session listener.
                if (MXUICustomizer.getUserActionExceededCallback() != null) {
                    MXUICustomizer.getUserActionExceededCallback().onMeetWillExpired(getMeetId(), durationLeft, timeLimit);
                }
                expiryWarned = true;
            }
        }

        @Override
        public void onSessionExpired(MxSession session) {
            // The notification runs at most once per session; expiredHandled stays true until
            // clearSessionState resets it.
            if (isHost() && !expiredHandled) {
                long durationLimit = UserCapUtil.getMeetDurationMax();
                MeetSessionImpl meetSession = (MeetSessionImpl) ActionListenerManager.getInstance().getObject(getMeetId(), "MeetSession");
                if (meetSession != null && meetSession.getOnMeetExpiredEventListener() != null) {
                    // The cast applies to durationLimit before the division, so the division is
                    // done on int values: 3,600,000 ms becomes 60 minutes.
                    int limitInMinutes = (int) durationLimit / (1000 * 60);
                    meetSession.getOnMeetExpiredEventListener().onEvent(limitInMinutes);
                }
                if (MXUICustomizer.getUserActionExceededCallback() != null) {
                    MXUICustomizer.getUserActionExceededCallback().onMeetExpired(getMeetId(), durationLimit);
                }
                expiredHandled = true;
            }

            // Only the host ends the expired meet for everyone, through endMeet and forceEndMeet;
            // other participants do nothing here.
            if (isHost()) {
                LiveMeetManager.this.endMeet(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.i(LiveMeetManager.TAG, "End meet because of expiration successfully!");

                        // forceEndMeet posts the same event id just before calling this, so on the
                        // expiry path it is posted twice in a row.
                        MxMeetBusProvider.post(new MxMeetBusProvider.MeetSelfEvent(257));
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(TAG, "End meet because of expiration failed and error code is " + error.getErrorCode()
                                + ", error message is " + error.getErrorMessage());
                    }
                });
            }
        }
    };

    /**
     * Session-level listener passed to MxSessionManager on each start and join. It relays
     * recording, lock, reconnect and participant changes onto the meet bus, shows join, leave and
     * audio toasts while the meet UI is active, and clears all state when the session ends.
     */
    private MxSession.OnSessionEventListener sessionListener = new MxSession.OnSessionEventListener() {
        @Override
        public void onRecordingStatusChanged(MxSession session, MxSession.RecordingStatus status) {
            // The new recording status travels as the event's tag rather than in a param field.
            MxMeetBusProvider.MeetRecordEvent event = new MxMeetBusProvider.MeetRecordEvent(1281);
            event.setTag(status);
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onComponentStarted(MxSession session, MxSession.ComponentType type) {
            // When someone else starts screen share or file presenting, this device joins it as a
            // viewer. The check methods skip the join for the presenter and quit the other kind of
            // share first, keeping the two exclusive.
            if (type == MxSession.ComponentType.ScreenShare) {
                checkToJoinScreenShare();
            } else if (type == MxSession.ComponentType.FilePresenting) {
                checkToJoinFileShare(null);
            }
        }

        @Override
        public void onSessionEnded(MxSession session) {
            Log.d(TAG, "onSessionEnded");
            // The reconnecting flag is cleared and the event posted before clearSessionState, so
            // subscribers still find the session fields set while handling the event.
            reconnecting = false;
            MxMeetBusProvider.post(new MxMeetBusProvider.MeetSelfEvent(257));
            clearSessionState(LiveMeetManager.this);
        }

        @Override
        public void onSessionStartReconnecting(MxSession session) {
            // isReconnecting reports this flag. It returns to false on reconnect, on timeout, on
            // session end and in clearSessionState.
            reconnecting = true;
            MxMeetBusProvider.post(new MxMeetBusProvider.MeetSelfEvent(265));
            Log.w(TAG, "onSessionStartReconnecting");
            MeetFloatingViewMgr.getInstance().showReconnectingView();
        }

        @Override
        public void onSessionReconnected(MxSession session) {
            Log.i(TAG, "onSessionReconnected");
            reconnecting = false;
            MxMeetBusProvider.post(new MxMeetBusProvider.MeetSelfEvent(264));
            MeetFloatingViewMgr.getInstance().hideReconnectingView();

            // Screen sharing is still going on but there is no screen share provider: join it again.
            if (isScreenSharingStarted() && getScreenShareProvider() == null) {
                checkToJoinScreenShare();
            }
            // Without a host, the owner of the meet binder reclaims the host.
            SessionRoster myInfo = getMyRoster();
            if (myInfo != null) {
                if (myInfo.isInTelephonyChannel() && getHostRoster() == null) {
                    BinderObject binderObject = getBinderObject();
                    if (binderObject != null) {
                        BinderMember binderMember = binderObject.getOwner();
                        if (binderMember != null && binderMember.isMyself()) {
                            reclaimHost(null);
                        }
                    }
                }
            }
        }

        @Override
        public void onSessionReconnectTimeout(MxSession session) {
            // Once reconnection gives up, the local side leaves the meet. leaveMeet clears all
            // state whether the server call succeeds or not.
            reconnecting = false;
            MxMeetBusProvider.post(new MxMeetBusProvider.MeetSelfEvent(266));

            leaveMeet(null);
        }

        @Override
        public void onSessionLockStateChange(boolean isLocked) {
            MxMeetBusProvider.MeetSelfEvent event = new MxMeetBusProvider.MeetSelfEvent(267);
            // The new lock state rides in param1 as a Boolean.
            event.param1 = isLocked;
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onParticipantJoined(MxSession session, Participant p) {
            Log.d("mSessionEventsListener", "onRosterEnter RosterID=" + p.getParticipantId());
            MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1025);
            // Participants from this SDK are cast to SessionRoster; the same cast is used
            // throughout this class.
            SessionRoster roster = (SessionRoster) p;
            event.roster = roster;
            MxMeetBusProvider.post(event);

            // Whenever the rosters change, check the video state.
            syncVideoState();

            // Joined toasts appear only while the meet UI is active. They are shown only for
            // others who are online and not team rosters, using the first name from UserNameUtil.
            if (roster != null && isMeetUIActive()) {
                if (roster.getInvitedState() == SessionRoster.InviteState.JOINED) {

                    String firstName = UserNameUtil.getFirstName(roster);
                    if (!roster.isMyself() && roster.isRosterOnline() && !roster.isTeamRoster()) {
                        UIDevice.showShortToast(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string._joined_Meet, firstName), false);
                    }
                }
            }

            if (p != null) {
                // The rest decides whether the newcomer was invited from here, and if so fires the
                // meet session's users-invited listener. A roster with no identify id never fires
                // it. If invite filled inviteesByOrg, the joiner's org id, or key_no_org when
                // empty, must map to a list containing that id; with an empty map, any roster with
                // an id fires it. Example: inviting unique ids [u1] stores key_no_org -> [u1]; a
                // joiner u1 with no org fires the listener, u2 does not.
                if (TextUtils.isEmpty(roster.getIdentifyId())) {
                    return;
                } else if (inviteesByOrg != null && !inviteesByOrg.isEmpty()) {
                    String orgId = TextUtils.isEmpty(roster.getOrgId()) ? "key_no_org" : roster.getOrgId();
                    ArrayList<String> emails = (ArrayList) inviteesByOrg.get(orgId);
                    if (emails == null || !emails.contains(roster.getIdentifyId())) {
                        return;
                    }
                }
                // The meet session object is looked up by meet id under the MeetSession key; when
                // that object or its listener is absent, the event is dropped.
                MeetSessionImpl meetSession = (MeetSessionImpl) ActionListenerManager.getInstance().getObject(getMeetId(), "MeetSession");
                if (meetSession != null && meetSession.getOnUsersInvitedEventListener() != null) {
                    UserImpl invitee = new UserImpl(roster);
                    meetSession.getOnUsersInvitedEventListener().onEvent(Arrays.asList(new User[]{invitee}));
                }
            }
        }

        @Override
        public void onParticipantUpdated(MxSession session, Participant p) {
            Log.d("mSessionEventsListener", "onRosterUpdate RosterID=" + p.getParticipantId() + ", the audio status is " + p.getVoipStatus());
            // Updates are posted with id 1026 and the roster. Video state is then resynced and the
            // main video view is given the roster so it can update role info.
            MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1026);
            SessionRoster roster = (SessionRoster) p;
            event.roster = roster;
            MxMeetBusProvider.post(event);

            syncVideoState();
            if (getVideoScreenView() != null) {
                getVideoScreenView().updateRoleInfo(roster);
            }

            if (p.isMyself() && p.getVoipStatus() != Participant.VoipStatus.None && p.getCallInStatus() != Participant.CallInStatus.None) {
                postMeetLog("Quit audio because of telephony joined");
                LiveMeetManager.getInst().leaveAudio(null);
            }

            // Audio toasts are shown for others only, and only when isAudioStateChanged is set. No
            // VoIP and no telephony means left audio; either channel muted means muted; otherwise
            // unmuted. showToast drops a repeat of the same text within ten seconds.
            if (isMeetUIActive() && roster != null && !roster.isMyself() && roster.isAudioStateChanged()) {
                if (!roster.isInVoipChannel() && !roster.isInTelephonyChannel()) {
                    showToast(ApplicationDelegate.getString(R.string._left_audio_session, UserNameUtil.getFirstName(roster)));
                } else if (roster.isVoipMuted() || roster.isTelephonyMuted()) {
                    showToast(ApplicationDelegate.getString(R.string._is_muted, UserNameUtil.getFirstName(roster)));
                } else {
                    showToast(ApplicationDelegate.getString(R.string._is_unmuted, UserNameUtil.getFirstName(roster)));
                }
            }
        }

        @Override
        public void onParticipantLeft(MxSession session, Participant p) {
            // Leaves are posted with id 1027 and video is resynced, since the participant who left
            // may have been the last one sending video.
            MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1027);
            SessionRoster roster = (SessionRoster) p;
            event.roster = roster;
            MxMeetBusProvider.post(event);

            syncVideoState();

            // Unlike the joined toast, this one does not check isRosterOnline.
            if (roster != null && isMeetUIActive()) {
                if (roster.getInvitedState() == SessionRoster.InviteState.JOINED) {

                    String firstName = UserNameUtil.getFirstName(roster);
                    if (!roster.isMyself() && !roster.isTeamRoster()) {
                        UIDevice.showShortToast(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string._left_Meet, firstName), false);
                    }
                }
            }
        }
    };

    /**
     * Host and presenter changes post ids 1034 and 1028 with no roster attached, so handlers query
     * isHost, isPresenter or the roster getters for the new roles.
     */
    MxSessionProvider.OnRosterRoleChangedListener rosterRoleListener = new MxSessionProvider.OnRosterRoleChangedListener() {
        @Override
        public void onHostChanged() {
            Log.d(TAG, "onHostChanged isHost=" + isHost());

            MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1034);
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onPresenterChanged() {
            Log.d(TAG, "onPresenterChanged isPresenter=" + isPresenter());
            MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1028);
            MxMeetBusProvider.post(event);
        }
    };

    /**
     * Attached to the screen share provider by startScreenShare and joinScreenShare. It only shows
     * toasts for connecting, paused and resumed, and ignores connected.
     */
    private final MxScreenShareProvider.MxOnScreenShareEventListener screenShareListener = new MxScreenShareProvider.MxOnScreenShareEventListener() {
        @Override
        public void onScreenShareConnecting(ScreenShareProvider screenShareProvider) {
            UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Connecting));
        }

        @Override
        public void onScreenShareConnected(ScreenShareProvider screenShareProvider) {
        }

        @Override
        public void onScreenSharePaused(ScreenShareProvider screenShareProvider) {
            UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Screen_sharing_paused));
        }

        @Override
        public void onScreenShareResumed(ScreenShareProvider screenShareProvider) {
            UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Screen_sharing_resumed));
        }
    };

    /**
     * Text and time of the last toast shown by showToast, used to drop a repeat of the same text
     * for ten seconds. Both are reset in clearSessionState.
     */
    private String lastToastText = null;
    private long lastToastTime = 0;

    /**
     * Attached to the file presenting provider in joinFileShare. It turns the provider's UI
     * requests into MeetShareEvent posts (ids 521 to 527 and 514), carrying the provider and any
     * bounds, style, flag or bubble in param1 to param4, so the meet UI can show pickers and
     * menus.
     */
    private MxFilePresentingProvider.OnInternalFilePresentingEventListener filePresentingListener = new MxFilePresentingProvider.OnInternalFilePresentingEventListener() {
        @Override
        public void onPickImage(FilePresentingProvider provider) {
            MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(521);
            event.param1 = provider;
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onEditSignature(FilePresentingProvider provider) {
            MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(522);
            event.param1 = provider;
            MxMeetBusProvider.post(event);
        }

        // The selection menu needs the bounds, style and flag as well as the provider, so all four
        // params are filled here.
        @Override
        public void onShowSelectContextMenu(FilePresentingProvider provider, RectF bounds, ShapeDrawStyle style, boolean flag) {
            MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(523);
            event.param1 = provider;
            event.param2 = bounds;
            event.param3 = style;
            event.param4 = flag;
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onHideSelectContextMenu(FilePresentingProvider provider) {
            MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(524);
            event.param1 = provider;
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onCreateAudioBubble(FilePresentingProvider provider, Object bubble) {
            MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(525);
            event.param1 = provider;
            event.param2 = bubble;
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onEditAudioBubble(FilePresentingProvider provider, Object bubble) {
            MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(526);
            event.param1 = provider;
            event.param2 = bubble;
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onShowBubblePlayIndicator(FilePresentingProvider provider, boolean show, RectF bounds) {
            MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(527);
            event.param1 = provider;
            event.param2 = show;
            event.param3 = bounds;
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onSharingPageSwitched() {
            MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(514));
        }

        // The three text-related callbacks below are empty, so those requests produce no event.
        @Override
        public void onHideTextStyleSelectView(FilePresentingProvider provider) {
        }

        @Override
        public void onShowBubbleText(FilePresentingProvider provider, String text, float x, float y,
                                     Integer textColor, float textSize, Integer fillColor, float scale, Typeface typeface) {
        }

        @Override
        public void onShowTextStyleSelectView(FilePresentingProvider provider) {
        }
    };

    /**
     * Set on the annotation tool provider of the file presenting provider in joinFileShare. A tool
     * change posts id 2305 with the tool type in param2.
     */
    private AnnotationToolProvider.OnToolsEventListener annotationToolsListener = new AnnotationToolProvider.OnToolsEventListener() {
        @Override
        public void onToolTypeChanged(AnnotationToolProvider provider, AnnotationToolProvider.AnnotationToolType type) {
            MxMeetBusProvider.MeetAnnotationEvent event = new MxMeetBusProvider.MeetAnnotationEvent(2305);
            event.param1 = provider;
            event.param2 = type;
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onToolUndoChanged(AnnotationToolProvider provider, boolean enabled) {
            MxMeetBusProvider.MeetAnnotationEvent event = new MxMeetBusProvider.MeetAnnotationEvent(2306);
            event.param1 = provider;
            MxMeetBusProvider.post(event);
        }

        // Redo changes post the same id as undo, 2306, and neither event carries the enabled
        // value.
        @Override
        public void onToolRedoChanged(AnnotationToolProvider provider, boolean enabled) {
            MxMeetBusProvider.MeetAnnotationEvent event = new MxMeetBusProvider.MeetAnnotationEvent(2306);
            event.param1 = provider;
            MxMeetBusProvider.post(event);
        }
    };

    /**
     * Integer states for videoState. joinVideo moves IDLE to JOINING and then to JOINED or back to
     * IDLE; leaveVideo goes LEAVING then LEFT; clearSessionState returns to IDLE. Whether video is
     * joined is judged by the video provider rather than by this state, and only JOINING is read
     * back.
     */
    static final class VideoState {
        public static final int STATE_IDLE = 1;
        public static final int STATE_JOINING = 2;
        public static final int STATE_JOINED = 3;
        public static final int STATE_LEAVING = 4;
        public static final int STATE_LEFT = 5;

        protected VideoState() {

        }
    }

    /**
     * Resets the manager to its no-session state after a leave, end or session-ended event. It is
     * static but works on the given instance. It cancels the toast, detaches the video view, stops
     * the meet service and audio manager, drops every provider, clears flags, invitees and quality
     * data, nulls sessionProvider so isMeetInProgress turns false, and releases the wake lock.
     */
    private static void clearSessionState(LiveMeetManager mMeetMgr) {
        if (mMeetMgr.toast != null) {
            mMeetMgr.toast.cancel();
            mMeetMgr.toast = null;
        }
        mMeetMgr.lastToastTime = 0;
        mMeetMgr.lastToastText = null;
        if (mMeetMgr.videoScreenView != null) {
            mMeetMgr.videoScreenView.setOwnerView(null);
            mMeetMgr.videoScreenView = null;
        }
        mMeetMgr.callModel = null;
        // Resets the flags
        mMeetMgr.resetVideoOnFlag();
        mMeetMgr.resetAudioOnFlag();
        mMeetMgr.stopMeetService();
        mMeetMgr.myVideoStarted = false;
        mMeetMgr.meetUIActive = false;
        mMeetMgr.meetFlags = null;
        mMeetMgr.binderTags = null;
        // Meet tag settings live in a singleton, so they are cleaned up here together with the
        // session.
        MXUIMeetTagConfig.getInstance().cleanup();
        mMeetMgr.voipQualityMap.clear();
        mMeetMgr.videoState = VideoState.STATE_IDLE;
        // Re-arms the one-shot expiry warning and expiry handling for the next meet.
        mMeetMgr.expiredHandled = false;
        mMeetMgr.expiryWarned = false;

        mMeetMgr.chatProvider = null;
        mMeetMgr.voipProvider = null;
        // The audio manager is stopped before the reference is dropped, as leaveAudio does.
        if (mMeetMgr.audioManager != null) {
            mMeetMgr.audioManager.stop();
            mMeetMgr.audioManager = null;
        }
        // turnonScreen releases the proximity wake lock if one exists, so the screen is not left
        // dark. The lock is released again and nulled further down.
        mMeetMgr.turnonScreen();
        mMeetMgr.videoProvider = null;
        mMeetMgr.screenShareProvider = null;
        mMeetMgr.filePresentingProvider = null;

        // Defaults for the next background/foreground cycle: no pending video resume, and the
        // front camera.
        mMeetMgr.resumeVideoOnForeground = false;
        mMeetMgr.resumeCaptureSource = CameraCapture.VideoCaptureSource.Front;

        // Clean up the reference
        mMeetMgr.sessionProvider = null;
        // Removing the listener stops onBecameForeground from rejoining video after the meet.
        mMeetMgr.foreground.removeListener(mMeetMgr);
        // A pending post-join task is dropped, so joinOthersAfterHostJoined has nothing to run
        // after the session ends.
        mMeetMgr.postJoinTask = null;
        mMeetMgr.toggleAutoScreenOff(false);
        mMeetMgr.resetUnreadMessageCount();
        mMeetMgr.inviteesByOrg.clear();

        // isHeld is checked before release, and any error is logged and swallowed so the rest of
        // the reset still runs. The lock is nulled in every case.
        if (mMeetMgr.wakeLock != null) {
            try {
                if (mMeetMgr.wakeLock.isHeld())
                    mMeetMgr.wakeLock.release();
            } catch (Throwable e) {
                Log.e(TAG, "failed to release wake lock: e={}", e);
            } finally {
                mMeetMgr.wakeLock = null;
            }
        }
        mMeetMgr.powerManager = null;
        // Proximity handling is switched back on for the next meet, in case setProximityEnabled
        // had turned it off.
        mMeetMgr.proximityEnabled = true;

        mMeetMgr.reconnecting = false;
    }

    /**
     * Kept for callers but does nothing; clearSessionState still calls it.
     */
    @Deprecated
    public void toggleAutoScreenOff(boolean keepScreenOff) {
    }

    /**
     * Protected constructor used by createInst. It installs the activity monitor listener that
     * shows or hides the floating meet view, sets up foreground tracking and SDK session support,
     * and registers on the event bus for onSubscribeEvent. Any exception is printed and the
     * instance is still created.
     */
    protected LiveMeetManager(Application app) {
        application = app;
        try {
            MxActivityMonitor.getInstance().initialize(application);
            MxActivityMonitor.getInstance().setOnActivityChangeListener(new MxActivityMonitor.OnActivityChangeListener() {
                @Override
                public void onAppStateChanged(boolean homed, final Activity topActivity) {
                    Log.d(TAG, "onAppStateChanged isBackground=" + homed);
                    if (!isMeetInProgress()) {
                        Log.w(TAG, "onAppStateChanged there isn't Meet in progress");
                        return;
                    }

                    // The floating view is left alone while a personal room has no host. Going
                    // home hides it; coming back shows it unless the top activity is marked to
                    // prevent it.
                    if (!isPersonalRoomWithoutHost()) {
                        if (homed) {
                            MeetFloatingViewMgr.getInstance().hideFloatView();
                        } else if (!isWhiteListActivityToHideFloatView(topActivity)) {
                            MeetFloatingViewMgr.getInstance().showFloatView();
                        }
                    }
                }

                @Override
                public void onActivityChanged(boolean keyguardLocked, Activity topActivity) {
                    // Ignored while the keyguard is locked, when there is no top activity, or when
                    // no meet is in progress.
                    if (keyguardLocked || topActivity == null || !LiveMeetManager.isMeetInProgress()) {
                        return;
                    }

                    if (!isPersonalRoomWithoutHost()) {
                        // Activities carrying PreventFloatWindowShown hide the floating view;
                        // other activities bring it back only if floating mode is on.
                        if (LiveMeetManager.isWhiteListActivityToHideFloatView(topActivity)) {
                            MeetFloatingViewMgr.getInstance().hideFloatView();
                        } else if (MeetFloatingViewMgr.getInstance().isFloatMode()) {
                            MeetFloatingViewMgr.getInstance().showFloatView();
                        }
                    }
                }
            });
            // Foreground tracking, session SDK setup and bus registration come after the monitor
            // setup, so an exception in any of them skips the steps after it.
            foreground = Foreground.init(application);
            MxSession.initialize(app);
            BusProvider.getInstance().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when a session exists, its binder is a personal room, and none of the participants
     * is a host; any null piece yields false. The activity monitor uses it to keep the floating
     * view hidden while the room waits for its host.
     */
    private boolean isPersonalRoomWithoutHost() {
        if (sessionProvider != null) {
            BinderObject binderObject = sessionProvider.getBinderObject();
            List<Participant> participants = sessionProvider.getParticipants();
            if (binderObject != null && participants != null) {
                if (binderObject.isPersonalRoom()) {
                    for (Participant p : participants) {
                        if (((SessionRoster) p).isHost()) {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Create a new instance for LiveMeetManager.
     *
     * @param app The Application for current process
     */
    public static void createInst(Application app) throws Exception {
        // A null application is rejected before any locking.
        if (null == app) {
            throw (new IllegalArgumentException("<app> must not be null!"));
        }

        // Double-checked creation: the first test avoids locking once the instance exists, and the
        // second, under the class lock, stops two threads from each building one. Later calls with
        // another Application are ignored.
        if (null == instance) {
            synchronized (LiveMeetManager.class) {
                if (null == instance) {
                    instance = new LiveMeetManager(app);
                }
            }
        }
    }

    /**
     * Get the instance of {@link LiveMeetManager} for user.
     *
     * @return The instance of {@link LiveMeetManager}.
     */
    public static LiveMeetManager getInst() {
        return instance;
    }

    /**
     * Checks if there is any meet is in progress.
     *
     * @return <code>true</code> if there is a meet started; otherwise return <code>false</code>.
     */
    public static boolean isMeetInProgress() {
        if (null == getInst()) {
            return false;
        }

        // A session in the ending state counts as no meet, so the precondition check lets a new
        // start or join through while the old session finishes.
        MxSessionCoreImpl session = instance.sessionProvider;
        if (null != session && !session.isEnding()) {
            return true;
        }

        return false;
    }

    /**
     * Quits the session without ending it for others. Both the success and failure branches clear
     * local state, post event 257 and report onCompleted to the caller, so a leave always finishes
     * locally even when the server call fails. Without a meet in progress it only logs and does
     * not call back.
     */
    private void leaveMeet(final ApiCallback<Void> callback) {
        if (!isMeetInProgress()) {
            Log.e(TAG, "Leave meet failed, meet not in progress");
            return;
        }
        Log.i(TAG, "Leave meet begin");
        sessionProvider.quitSession(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                clearSessionState(LiveMeetManager.this);
                MxMeetBusProvider.post(new MxMeetBusProvider.MeetSelfEvent(257));
                Log.i(TAG, "Leave meet successfully!");
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                clearSessionState(LiveMeetManager.this);
                MxMeetBusProvider.post(new MxMeetBusProvider.MeetSelfEvent(257));
                Log.i(TAG, "Leave meet failed and error is " + error);
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        });
    }

    /**
     * Ends the meet for everyone and is allowed only for the host; a call from a non-host logs and
     * returns without calling the callback.
     */
    private void endMeet(ApiCallback<Void> callback) {
        if (!isHost()) {
            Log.e(TAG, "end meet failed for no meet in progress or is not host");
            return;
        }
        Log.i(TAG, "End meet begin");
        forceEndMeet(callback);
    }

    /**
     * Ends the session for all through forceEndSession, with no host check; leaveOrEndMeet uses it
     * for a non-host that passes forceEnd. On failure nothing is cleared and the error goes to the
     * callback, so the session stays in progress.
     */
    private void forceEndMeet(final ApiCallback<Void> callback) {
        if (!isMeetInProgress()) {
            Log.w(TAG, "forceEndMeet: the meet is not in progress.");
            return;
        }
        Log.i(TAG, "forceEndMeet");
        getInst().sessionProvider.forceEndSession(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "End meet successfully!");
                // When the meet came from a PBX call, that call's log entry is marked ENDED.
                CallSession callSession = PBXCallManager.getInstance().getCallSession();
                if (callSession instanceof CallToMeetPresenter) {
                    CallToMeetPresenter.updateCallLog2(((CallToMeetPresenter) callSession).getCall(), CallStatus.ENDED, null);
                }
                MxMeetBusProvider.post(new MxMeetBusProvider.MeetSelfEvent(257));
                if (callback != null) {
                    callback.onCompleted(null);
                }
                // State is cleared only after event 257 and the caller's callback have run, so
                // both still see the session fields.
                clearSessionState(LiveMeetManager.this);
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "End meet failed and error code is " + error.getErrorCode() + ", error message is "
                        + error.getErrorMessage());
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Same as leaveOrEndMeet(false, callback): the host ends the meet, and others only leave.
     */
    public void leaveOrEndMeet(ApiCallback<Void> callback) {
        leaveOrEndMeet(false, callback);
    }

    /**
     * The host ends the meet for all; a non-host ends it for all only with forceEnd, and otherwise
     * leaves. With no meet in progress the callback still gets onCompleted right away.
     */
    public void leaveOrEndMeet(boolean forceEnd, ApiCallback<Void> callback) {
        Log.i(TAG, "leaveOrEndMeet: forceEnd={}", forceEnd);
        if (isMeetInProgress()) {
            if (instance.isHost()) {
                endMeet(callback);
            } else if (forceEnd) {
                forceEndMeet(callback);
            } else {
                leaveMeet(callback);
            }
            return;
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
        Log.w(TAG, "leaveOrEndMeet failed for no meet in progress");
    }

    /**
     * Start Meet Service to show notification if there is a Meet in background.
     *
     * @param context the context used to start the service
     */
    public void startMeetService(Context context) {
        Log.i(TAG, "startMeetService()");

        // The action string selects what MeetService does; stopMeetService sends the matching END
        // action to the same service.
        Intent intent = new Intent(context, MeetService.class);
        intent.setAction("belrazo.intent.action.START_MEET");
        context.startService(intent);
    }

    public void stopMeetService() {
        Log.i(TAG, "stopMeetService()");

        // Uses the application context rather than a caller's context, so it can be called from
        // clearSessionState.
        Intent intent = new Intent(ApplicationDelegate.getContext(), MeetService.class);
        intent.setAction("belrazo.intent.action.END_MEET");
        ApplicationDelegate.getContext().startService(intent);
    }

    /**
     * Starts a meet with the users provided by caller.
     *
     * @param meetName  The topic of the meet.
     * @param emailList The list which users in it will be automatically invited to join the meet session.
     * @param callback  The callback which returns the result.
     */
    public void startMeet(String meetName, List<String> emailList, OnMeetStartCallback callback) {
        // Each startMeet overload only fills an MxSessionConfig with topic, auto-record flag,
        // original binder id or personal room, and then forwards. All of them end in the
        // five-argument overload with autoJoinAudio true.
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = meetName;
        startMeet(config, emailList, callback, null);
    }

    public void startMeet(String meetName, List<String> emailList, boolean autoRecordEnabled, OnMeetStartCallback callback) {
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = meetName;
        config.autoRecordEnabled = autoRecordEnabled;
        startMeet(config, emailList, callback, null);
    }

    /**
     * Starts a meet with the original binder id. A meet will be created with the binder, all of
     * pages and files will be shared in it.
     *
     * @param meetName         The topic of the meet.
     * @param originalBinderId Original binder id to tell server which binder with which files and
     *                         pages to be shared in the meet.
     * @param callback         The callback which returns the result.
     */
    public void startMeet(String meetName, String originalBinderId, boolean autoRecordEnabled, OnMeetStartCallback callback) {
        // Forwards a null invitee list.
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = meetName;
        config.autoRecordEnabled = autoRecordEnabled;
        config.originalBinderId = originalBinderId;
        startMeet(config, null, callback, null);
    }

    @Deprecated
    public void startMeet(String meetName, List<String> emailList, String originalBinderId, LiveMeetManager.OnMeetStartCallback callback) {
        startMeet(meetName, emailList, originalBinderId, false, callback);
    }

    /**
     * Starts a meet with the users provided by caller.
     *
     * @param meetName         The topic of the meet.
     * @param emailList        The list which users in it will be automatically invited to join the meet session.
     * @param originalBinderId Original binder id to tell server which binder with which files and
     *                         pages to be shared in the meet.
     * @param isInvokedByUser  Whether to start the meet in my personal room.
     * @param callback         The callback which returns the result.
     */
    public void startMeet(String meetName, List<String> emailList, String originalBinderId, boolean isInvokedByUser, LiveMeetManager.OnMeetStartCallback callback) {
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = meetName;
        config.originalBinderId = originalBinderId;
        // The personal room is taken from the profile only when the flag is set; otherwise
        // config.personalRoom keeps its default.
        if (isInvokedByUser) {
            config.personalRoom = MyProfileInteractorImpl.getInstance().getPersonalRoom();
        }

        startMeet(config, emailList, callback, null);
    }

    /**
     * Starts a meet with the given session config.
     *
     * @param config                  The session config of the meet.
     * @param inviteeList             The list of invitees.
     * @param onMeetStartCallback     The callback which returns the result.
     * @param onAudioAutoJoinCallback The callback which returns the result of joining audio.
     */
    public void startMeet(MxSessionProvider.MxSessionConfig config, List<String> inviteeList, OnMeetStartCallback onMeetStartCallback, OnAudioAutoJoinCallback onAudioAutoJoinCallback) {
        startMeet(config, inviteeList, true, onMeetStartCallback, onAudioAutoJoinCallback);
    }

    /**
     * Starts a meet which is created by the original binder id. A meet will be created with the
     * binder, all of pages and files will be shared in it.
     *
     * @param meetName            The topic fo the meet.
     * @param emailList           The list which users in it will be automatically invited to join the meet session.
     * @param originalBinderId    Original binder id to tell server which binder with which files and
     *                            pages to be shared in the meet.
     * @param personalRoom        Whether to start the meet in my personal room.
     * @param autoRecordEnabled   auto record the on-going meet or not
     * @param onMeetStartCallback The callback which returns the result.
     */
    public void startMeet(String meetName, List<String> emailList, String originalBinderId, boolean personalRoom,
                          boolean autoRecordEnabled, OnMeetStartCallback onMeetStartCallback) {
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = meetName;
        config.originalBinderId = originalBinderId;
        config.autoRecordEnabled = autoRecordEnabled;
        if (personalRoom) {
            config.personalRoom = MyProfileInteractorImpl.getInstance().getPersonalRoom();
        }
        startMeet(config, emailList, onMeetStartCallback, null);
    }

    /**
     * User capabilities are fetched first, and startMeetInternal runs on both success and error,
     * so a failed fetch does not stop the start.
     */
    public void startMeet(final MxSessionProvider.MxSessionConfig config, final List<String> inviteeList, final boolean autoJoinAudio,
                          final OnMeetStartCallback onMeetStartCallback, final OnAudioAutoJoinCallback onAudioAutoJoinCallback) {

        UserCapInteractorImpl.getInstance().fetchUserCap(new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                startMeetInternal(LiveMeetManager.this, config, autoJoinAudio, onMeetStartCallback, onAudioAutoJoinCallback);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                startMeetInternal(LiveMeetManager.this, config, autoJoinAudio, onMeetStartCallback, onAudioAutoJoinCallback);
            }
        });
    }

    /**
     * Static so it can run from the capability callback with an explicit manager. Precondition
     * failures are reported through onMeetStartFailed and stop here. Otherwise the session starts
     * with the manager's sessionListener and a LiveMeetManagerStartMeetSessionCallback, which
     * receives the result along with both callbacks.
     */
    private static void startMeetInternal(LiveMeetManager manager, MxSessionProvider.MxSessionConfig config, boolean autoJoinAudio,
                                          OnMeetStartCallback callback, OnAudioAutoJoinCallback audioCallback) {
        SessionError error = manager.checkMeetPreconditions(null);
        if (error != null) {
            if (callback != null) {
                callback.onMeetStartFailed(error.getErrorCode(), error.getErrorMessage());
            }
            return;
        }
        // Auto recording is on when either the caller asked for it or the feature config enables
        // it; the config can only add it, never turn it off. Example: false from the caller with
        // the feature on gives true.
        config.autoRecordEnabled = config.autoRecordEnabled || MXUIFeatureConfig.isAutoRecordingEnabled();
        Log.i(TAG, "startSession begin");
        try {
            // An exception thrown while starting is only printed, and no callback is called for
            // it.
            MxSessionManager.getInstance().joinSessionWithAccountForApp(manager.application, SDKConstant.BOARD_DOMAIN_URL,
                    SdkFactory.getBinderSdk(), config, manager.sessionListener,
                    new LiveMeetManagerStartMeetSessionCallback(manager, callback, config, audioCallback, autoJoinAudio));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Join counterpart of startMeetInternal, run after joinMeet has fetched the session owner's
     * capabilities. It checks the same preconditions, reports failure through onMeetJoinFailed,
     * and then joins with only the session id in the config.
     */
    private static void joinMeetInternal(LiveMeetManager manager, String sessionId, boolean autoJoinAudio,
                                         OnMeetJoinCallback callback, OnAudioAutoJoinCallback audioCallback) {
        SessionError error = manager.checkMeetPreconditions(null);
        if (error != null) {
            if (callback != null) {
                callback.onMeetJoinFailed(error.getErrorCode(), error.getErrorMessage());
            }
            return;
        }
        // Only the session id is set. Join options such as autoJoinAudio travel in
        // LiveMeetManagerJoinMeetSessionCallback.
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.sessionId = sessionId;
        try {
            Log.i(TAG, "joinMeetWithAccount begin!");
            MxSessionManager.getInstance().joinSessionWithAccountForApp(manager.application, SDKConstant.BOARD_DOMAIN_URL,
                    SdkFactory.getBinderSdk(), config, manager.sessionListener,
                    new LiveMeetManagerJoinMeetSessionCallback(manager, callback, autoJoinAudio, audioCallback, sessionId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /************************************ CALL RELATED Starts ***************************************/

    private CallModel callModel;

    /**
     * Call variant with a binder id and call config. Like the other audio call starters, it first
     * makes sure an AudioCallModel exists through prepareAudioCall.
     */
    public void startAudioCall(UserBinder myInfo, User user, String binderId, CallModel.CallConfig config, final com.belrazo.sdk.common.ApiCallback<CallSession> callback) {
        prepareAudioCall(callback);
        callModel.startCall(myInfo, user, binderId, config, callback);
    }

    /**
     * Initiates the audio call to user in given chat.
     *
     * @param myInfo   UserBinder instance from which calling need to be initiated.
     * @param user     User(whom we need to call) object.
     * @param callback whom we need to notify the status
     */
    public void startAudioCall(UserBinder myInfo, User user, final com.belrazo.sdk.common.ApiCallback<CallSession> callback) {
        Log.i(TAG, "startAudioCall");
        prepareAudioCall(callback);
        callModel.startCall(myInfo, user, null, null, callback);
    }

    /**
     * Initiates the audio call to user.
     *
     * @param meetId   String(from which meet call need to be initiated).
     * @param user     User(whom we need to call) object.
     * @param callback whom we need to notify the status
     */
    public void startAudioCall(String meetId, User user, CallModel.CallConfig config, final com.belrazo.sdk.common.ApiCallback<CallSession> callback) {
        Log.i(TAG, "startAudioCall");
        prepareAudioCall(callback);
        callModel.startCall(null, user, meetId, config, callback);
    }

    /**
     * Creates the AudioCallModel lazily and keeps it across calls until clearSessionState nulls
     * it. It also registers the callback's hash code with MXAudioCallManager before the call
     * starts.
     */
    private void prepareAudioCall(final com.belrazo.sdk.common.ApiCallback<CallSession> callback) {
        if (callModel == null) {
            callModel = new AudioCallModel();
        }

        if (callback != null) {
            MXAudioCallManager.getInstance().setCallbackHash(callback.hashCode());
            Log.i(TAG, "startAudioCall: callback hash={}", callback.hashCode());
        }
    }

    /**
     * Joins the call in given Meet
     *
     * @param meet     Meet object.
     * @param callback whom we need to notify the status
     */
    public void joinAudioCall(Meet meet, final com.belrazo.sdk.common.ApiCallback<CallSession> callback) {
        Log.i(TAG, "joinAudioCall");

        // Same lazy creation as prepareAudioCall, but no callback hash is registered when joining.
        if (callModel == null) {
            callModel = new AudioCallModel();
        }

        callModel.joinCall(meet, callback);
    }

    /**
     * Initiates the pbx call to user
     *
     * @param user     User(whom we need to call) object
     * @param callback whom we need to notify the status
     */
    public void startPBXCall(User user, String formNumber, final com.belrazo.sdk.common.ApiCallback<CallSession> callback) {
        // Calling oneself is refused with error 500 before anything is registered. Otherwise the
        // callback hash goes to PBXCallManager, and CallManager starts the PBX call with
        // formNumber.
        Log.i(TAG, "startPBXCall");
        if (user != null && user.isMyself()) {
            if (callback != null) {
                callback.onError(500, "cannot call self");
            }
            return;
        }

        if (callback != null) {
            PBXCallManager.getInstance().setCallbackHash(callback.hashCode());
            Log.i(TAG, "startCall: callback hash={}", callback.hashCode());
        }

        CallManager.getInstance().startPbxCall(user, formNumber, callback);
    }

    /**
     * Joins the pbx call
     *
     * @param call     a Call object
     * @param callback whom we need to notify the status
     */
    public void joinPBXCall(Call call, final com.belrazo.sdk.common.ApiCallback<CallSession> callback) {
        Log.i(TAG, "joinPBXCall, call={}", call);

        // A null call is ignored without calling the callback.
        if (call != null) {
            CallManager.getInstance().joinCall2(call, callback);
        }
    }

    /************************************ CALL RELATED Ends ***************************************/

    public void startScheduledMeet(UserBinder binder,
                                   MxSessionProvider.MxSessionConfig config,
                                   OnMeetStartCallback onMeetStartCallback,
                                   OnAudioAutoJoinCallback onAudioAutoJoinCallback) {
        // Only a meet binder can be started as scheduled; anything else fails through
        // onMeetStartFailed with code 0.
        if (binder == null || !binder.isMeet()) {
            Log.w(TAG, "startScheduledMeet(), the parameter is invalid!");

            if (onMeetStartCallback != null) {
                onMeetStartCallback.onMeetStartFailed(0, "Meet Binder is invalid!");
            }
        } else {
            BinderInteractor binderInteractor = new BinderInteractorImpl();
            // LiveMeetManagerScheduledMeetTask receives the interactor's events for the load below.
            binderInteractor.init(new LiveMeetManagerScheduledMeetTask(this, binderInteractor,
                    config, binder, onMeetStartCallback, onAudioAutoJoinCallback));
            binderInteractor.load(binder, null);
        }
    }

    /**
     * Join the meet which is already scheduled.
     *
     * @param meet     The meet that you want to join
     * @param callback The callback which returns the result.
     */
    public void joinScheduledMeet(UserBinder meet, final OnMeetJoinCallback callback) {
        if (null == meet) {
            Log.w(TAG, "joinScheduledMeet(), <meet> cannot be null!");
            return;
        }

        // When this exact meet is already running, the floating view switches to full screen
        // instead of joining again.
        if (meet.isMeetStarted() && StringUtils.equals(meet.getSessionKey(), getMeetId())) {
            Log.i(TAG, "joinScheduledMeet(), the meet has already started, swith to fullscreen.");
            MeetFloatingViewMgr.getInstance().switchToFullScreen();
            return;
        }

        // Joins with audio auto-join on and no audio callback.
        joinMeet(meet.getSessionKey(), callback, null);
    }

    /**
     * Joins a meet with specified meet key.
     *
     * @param meetKey  The key of the meet which caller want to joins.
     * @param callback The callback which returns the result.
     */
    public void joinMeet(final String meetKey, final OnMeetJoinCallback callback, final OnAudioAutoJoinCallback audioCallback) {
        joinMeet(meetKey, true, callback, audioCallback);
    }

    /**
     * Joins a meet with specified meet key.
     *
     * @param meetKey       The key of the meet which caller want to joins.
     * @param autoJoinAudio Whether caller want to join audio after joined meet successfully.
     * @param callback      The callback which returns the result.
     */
    public void joinMeet(final String meetKey, final boolean autoJoinAudio, final OnMeetJoinCallback callback, final OnAudioAutoJoinCallback audioCallback) {
        // Unlike startMeet, a failed fetch of the session owner's capabilities fails the join
        // through onMeetJoinFailed instead of going on.
        UserCapInteractorImpl.getInstance().fetchSessionOwnerCap(meetKey, new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                LiveMeetManager.joinMeetInternal(LiveMeetManager.this, meetKey, autoJoinAudio, callback, audioCallback);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onMeetJoinFailed(errorCode, errorMessage);
                }
            }
        });
    }

    public void setProximityEnabled(boolean enabled) {
        Log.i(TAG, "setProximityEnabled: enabled={}", enabled);
        proximityEnabled = enabled;
    }

    /**
     * Read in onSensorChanged and written by setProximityEnabled; volatile, so a write from one
     * thread is seen by a reader on another.
     */
    private volatile boolean proximityEnabled = true;

    /**
     * Lazily gets the PowerManager and creates a proximity screen-off wake lock tagged MXMeet.
     * While held, this lock lets the system turn the screen off when something is near the
     * proximity sensor. turnoffScreen and turnonScreen do nothing until this has run.
     */
    public void initWakeLock() {
        if (powerManager == null) {
            powerManager = (PowerManager) ApplicationDelegate.getContext().getSystemService(Context.POWER_SERVICE);
        }

        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MXMeet");
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        if (event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
            return;
        }

        // Proximity is reported as a distance, and 0 means an object is near, so the screen goes
        // dark while proximity is enabled. Any other case brings it back.
        if (values[0] == 0.0 && proximityEnabled) {
            // Disable the screen
            turnoffScreen();
        } else {
            // Enable the screen
            turnonScreen();
        }
    }

    /**
     * Set when this device starts screen sharing successfully. handleScreenShareStopped reads it
     * to switch back to full screen and then clears it, so the end of a share this device only
     * viewed does not trigger the switch.
     */
    private boolean wasPresenterSharing = false;

    /**
     * Runs the deferred post-join work (chat, auto audio and auto video) once and drops it, so a
     * second call does nothing.
     */
    public void joinOthersAfterHostJoined() {
        if (postJoinTask != null) {
            postJoinTask.join();
            postJoinTask = null;
        }
    }

    /**
     * Guest join by session key and display name. It skips the capability fetch and precondition
     * alerts of the account paths; only a meet already in progress is refused, with code 258.
     * Guests use the same sessionListener as account joins.
     */
    public void joinSessionAsAnonymousForApp(final String sessionKey, final String userName, final OnMeetJoinCallback callback) {
        if (isMeetInProgress()) {
            if (callback != null) {
                callback.onMeetJoinFailed(258, "Another meet is in progress");
            }
            return;
        }

        MxSessionProvider.MxSessionConfig sessionConfig = new MxSessionProvider.MxSessionConfig();
        sessionConfig.sessionId = sessionKey;
        sessionConfig.username = userName;
        Log.i(TAG, "joinSessionAsAnonymousForApp begin!");
        MxSessionManager.getInstance().joinSessionAsAnonymousForApp(application, SDKConstant.BOARD_DOMAIN_URL, SdkFactory.getBinderSdk(), sessionConfig, sessionListener, new ApiCallback<MxSession>() {
            @Override
            public void onCompleted(MxSession session) {
                Log.i(TAG, "joinSessionAsAnonymousForApp successfully!");
                // On success the manager wires itself up directly: foreground listener, stored
                // session, and the role and session event listeners.
                foreground.addListener(LiveMeetManager.this);
                sessionProvider = (MxSessionCoreImpl) session;
                sessionProvider.setOnRosterRoleChangedListener(rosterRoleListener);
                sessionProvider.setMxSessionEventListener(sessionEventListener);
                BinderObject binderObject = sessionProvider.getBinderObject();
                List<Participant> participants = sessionProvider.getParticipants();
                // hasHost becomes true on the first participant marked host; null entries are
                // skipped.
                boolean hasHost = false;
                if (participants != null) {
                    Iterator<Participant> iterator = participants.iterator();

                    while (iterator.hasNext()) {
                        Participant p = iterator.next();
                        if (p != null && ((SessionRoster) p).isHost()) {
                            hasHost = true;
                            break;
                        }
                    }
                }
                // In a personal room with no host yet, the guest is reported as WAITING and chat
                // is not joined; onMeetJoined is not called in that case.
                if (binderObject != null && binderObject.isPersonalRoom() && !hasHost) {
                    Log.i(TAG, "joinMeetWithAccount: completed, it is personal room.");
                    if (callback != null) {
                        callback.onPersonalRoomJoined(RoomStatus.WAITING);
                    }
                    return;
                }
                joinChat();
                if (callback != null) {
                    callback.onMeetJoined(sessionProvider.getSessionId());
                }
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "joinSessionAsAnonymousForApp failed and error code is "
                        + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                if (callback != null) {
                    callback.onMeetJoinFailed(error.getErrorCode(), error.getErrorMessage());
                }
                // The limitation check runs after the caller has already been told of the failure.
                if (UserCapUtil.checkJoinMeetLimitationErrorCode(sessionKey, error.getErrorCode())) {
                    return;
                }
            }
        });
    }

    public void switchCallToMeet(Interactor.Callback<Void> callback) {
        LiveSessionInteractor liveSessionInteractor = sessionProvider.getLiveSessionInteractor();
        if (liveSessionInteractor != null) {
            liveSessionInteractor.switchToMeet(callback);
        }
    }

    /**
     * Invite the given users to a meet.
     *
     * @param inviteesVO The users to be invited to the meet.
     * @param message    The invitation message.
     * @param callback   To receive the result.
     */
    public void invite(InviteesVO inviteesVO, String message, final ApiCallback<Void> callback) {
        // Unpacks the value object; team ids and the org-to-id map are passed through unchanged.
        invite(inviteesVO.getEmails(), inviteesVO.getUserIds(),
                inviteesVO.getUniqueIds(), inviteesVO.getTeamIds(), inviteesVO.getOrgIds(),
                message, callback);
    }

    /**
     * Invite the given users to a meet.
     *
     * @param emailList   The users with email will be invited to the meet.
     * @param oidlist     The users with user id will be invited to the meet.
     * @param uniqueidist The users with unique id will be invited to the meet.
     * @param callback    To receive the result.
     */
    public void invite(List<String> emailList, List<String> oidlist, List<String> uniqueidist,
                       List<String> teamIdList, Map<String, List<String>> orgId2ExternalUniqueIdsMap, String message, final ApiCallback<Void> callback) {
        // Without a session the invite is dropped and the callback is not called.
        if (null == sessionProvider) {
            Log.w(TAG, "Invite to meet failed for session provider is null!");
            return;
        }
        // Unique ids without an org are filed under key_no_org and org-specific ids under their
        // org, so onParticipantJoined can recognise invited joiners. Entries add to earlier
        // invites in the session, with a later list for the same key replacing the earlier one,
        // until clearSessionState empties the map.
        if (uniqueidist != null && !uniqueidist.isEmpty()) {
            inviteesByOrg.put("key_no_org", uniqueidist);
        }
        if (orgId2ExternalUniqueIdsMap != null && !orgId2ExternalUniqueIdsMap.isEmpty()) {
            inviteesByOrg.putAll(orgId2ExternalUniqueIdsMap);
        }
        sessionProvider.inviteToMeet(emailList, oidlist, uniqueidist, teamIdList, orgId2ExternalUniqueIdsMap, message, callback);
    }

    /**
     * Join audio for myself.
     *
     * @param muteAudio    True will mute my audio.
     * @param forceSpeaker Whether to switch the audio to the speaker.
     * @param callback     To receive the result.
     */
    public void joinAudio(final boolean muteAudio, final boolean forceSpeaker, final OnAudioAutoJoinCallback callback) {
        // Joins VoIP for myself, muted or not, and on success starts an MXAudioManager that routes
        // to the speaker when forceSpeaker is set. Without a session it fails with code 1; with
        // VoIP already joined it reports success and does nothing else.
        if (null == sessionProvider) {
            Log.e(TAG, "Not in session, joinAudio failed!");

            if (null != callback) {
                callback.onAudioAutoJoinFailed(SessionErrorImp.getError(1));
            }
            return;
        }
        if (null != getVoipProvider()) {
            Log.e(TAG, "Already joined voip, join voip failed!");

            if (null != callback) {
                callback.onAudioAutoJoined();
            }
            return;
        }
        Log.i(TAG, "joinAudio");

        try {
            // The event listener relays connecting, connected, disconnected and quality updates to
            // the bus as AudioEvent ids, and shows who is speaking unless a call is in progress.
            sessionProvider.joinAudioWithVoip(muteAudio, new VoipProvider.OnVoipEventListener() {
                @Override
                public void onVoipConnecting(VoipProvider provider) {
                    MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1800));
                }

                @Override
                public void onActiveSpeakers(VoipProvider provider, List<Participant> activeSpeakers) {
                    // No speaking toast during a call.
                    if (isInCall()) {
                        return;
                    }
                    showSpeakingToast(LiveMeetManager.this, activeSpeakers);
                }

                @Override
                public void onVoipConnected(VoipProvider provider) {
                    MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1794));
                }

                @Override
                public void onVoipDisconnected(VoipProvider provider, SessionError error) {
                    Log.e(TAG, "onAudioLeft and error is " + error);
                    // The provider reference is dropped before posting, so getVoipProvider returns
                    // null while handlers run and joinAudio can join again.
                    voipProvider = null;
                    MxMeetBusProvider.AudioEvent event = new MxMeetBusProvider.AudioEvent(1795);
                    event.param1 = error;
                    MxMeetBusProvider.post(event);
                }

                @Override
                public void onVoipQualityUpdated(VoipProvider provider, List<VoipProvider.VoipQualityData> qualities) {
                    // Keeps the latest quality per participant id, overwriting earlier readings;
                    // getQualityByParticipantId reads it.
                    for (VoipProvider.VoipQualityData data : qualities) {
                        voipQualityMap.put(data.participant.getParticipantId(), data);
                    }

                    // The event is posted only for a non-empty list, with the list as its tag.
                    if (null != qualities && !qualities.isEmpty()) {
                        MxMeetBusProvider.AudioEvent event = new MxMeetBusProvider.AudioEvent(1797);
                        event.setTag(qualities);
                        MxMeetBusProvider.post(event);
                    }
                }
            }, new ApiCallback<VoipProvider>() {
                @Override
                public void onCompleted(VoipProvider provider) {
                    // The one-shot auto-join flag in meetFlags is consumed whether joining
                    // succeeds or fails, so later audio joins in the same meet are not automatic.
                    resetAudioOnFlag();
                    LiveMeetManager.this.voipProvider = (MxVoipProvider) provider;

                    MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1794));

                    // The controller registered under the meet id decides proximity. With no
                    // controller the proximity sensor is used by default; with one, it is used
                    // only when its config enables proximity monitoring.
                    MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                            .getObject(getMeetId(), "MeetSessionController");
                    // Any previous audio manager is stopped before the new one replaces it.
                    if (null != audioManager) {
                        audioManager.stop();
                    }
                    audioManager = new MXAudioManager(ApplicationDelegate.getContext(), true, AndroidUtils.hasTelephony(ApplicationDelegate.getContext()));
                    if (meetSessionController == null || meetSessionController.getMeetSessionConfig().isProximityMonitoringEnabled()) {
                        audioManager.setSensorEventListener(LiveMeetManager.this);
                    }
                    // start receives forceSpeaker; when forceSpeaker is false, the speaker is also
                    // forced off explicitly.
                    audioManager.start(forceSpeaker);
                    if (!forceSpeaker) {
                        audioManager.forceSpeakerOn(false);
                    }

                    if (null != callback) {
                        callback.onAudioAutoJoined();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "joinAudioWithVoip failed and error=" + error);
                    resetAudioOnFlag();

                    if (null != callback) {
                        callback.onAudioAutoJoinFailed(error);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The audio call manager is asked first and its answer is used whenever it has a session; the
     * PBX manager is asked only when it has none. Example: an audio call session that is not in a
     * call returns false even if a PBX call is active.
     */
    public boolean isInCall() {
        CallSession session = MXAudioCallManager.getInstance().getCallSession();
        if (session != null) {
            return session.isInCall();
        }

        CallSession session2 = PBXCallManager.getInstance().getCallSession();
        if (session2 != null) {
            return session2.isInCall();
        }

        return false;
    }

    /**
     * Leave the audio session. This does not affect the video state.
     *
     * @param callback To receive the result.
     */
    public void leaveAudio(final ApiCallback<Void> callback) {
        // Stops the audio manager first, then quits VoIP. The provider is dropped and event 1795
        // is posted right away rather than after quitVoip completes. Without VoIP the callback
        // completes at once.
        Log.i(TAG, "leaveAudio");

        postMeetLog("leaveAudio callback=" + callback);

        if (audioManager != null) {
            audioManager.stop();
            audioManager = null;
        }

        VoipProvider provider = this.getVoipProvider();
        if (provider != null) {
            provider.quitVoip(callback);
            voipProvider = null;
            MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1795));
        } else {
            if (callback != null) {
                callback.onCompleted(null);
            }
        }
    }

    /**
     * Joins the session chat once; repeated calls, or calls without a session, only log. Messages
     * from others raise the unread count, and message and delete events go to the bus with ids
     * 2058 and 2060.
     */
    public void joinChat() {
        if (null == sessionProvider) {
            Log.e(TAG, "Session not joined and join chat failed!");
            return;
        }
        if (null != chatProvider) {
            Log.e(TAG, "Already joined chat and join chat failed!");
            return;
        }

        try {
            sessionProvider.joinChat(new ChatProvider.OnChatEventListener() {
                @Override
                public void onReceiveMessages(ChatProvider provider, List<ChatMessage> messages) {
                    if (messages != null) {
                        for (ChatMessage msg : messages) {
                            Participant sender = msg.getSender();
                            // Own messages and messages without a sender do not count as unread.
                            if (sender != null && !sender.isMyself()) {
                                unreadMessageCount.incrementAndGet();
                            }
                        }
                    }
                    MxMeetBusProvider.MeetChatEvent event = new MxMeetBusProvider.MeetChatEvent(2058);
                    event.param1 = messages;
                    MxMeetBusProvider.post(event);
                }

                @Override
                public void onDeleteMessages(ChatProvider provider, List<ChatMessage> messages) {
                    MxMeetBusProvider.MeetChatEvent event = new MxMeetBusProvider.MeetChatEvent(2060);
                    event.param1 = messages;
                    MxMeetBusProvider.post(event);
                }
            }, new ApiCallback<ChatProvider>() {
                @Override
                public void onCompleted(ChatProvider provider) {
                    Log.i(TAG, "Join chat successfully!");

                    LiveMeetManager.this.chatProvider = provider;
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "Join chat failed and error code is " + error.getErrorCode()
                            + ", error message is " + error.getErrorMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pending post-join work, run and cleared by joinOthersAfterHostJoined and also dropped by
     * clearSessionState.
     */
    PostJoinTask postJoinTask;

    /**
     * Bundles what happens after the session is joined: chat, automatic audio and automatic video.
     * It keeps the session and audio options given at construction and reaches the manager through
     * owner.
     */
    final class PostJoinTask {
        private LiveMeetManager owner = LiveMeetManager.this;

        private MxSessionCoreImpl session;
        private boolean autoJoinAudio;
        private OnAudioAutoJoinCallback audioCallback;

        public PostJoinTask(MxSessionCoreImpl session, OnMeetJoinCallback callback, boolean autoJoinAudio, OnAudioAutoJoinCallback audioCallback) {
            this.session = session;
            this.autoJoinAudio = autoJoinAudio;
            this.audioCallback = audioCallback;
        }

        /**
         * Chat is joined first. Audio depends on the VoIP privilege: without it the audio callback
         * fails with code 1025; otherwise audio joins unmuted when the auto-join flag is on or the
         * session is a UC meet, with the stored autoJoinAudio value passed as forceSpeaker. Video
         * starts on the front camera when the auto-start flag is set, and that flag is then
         * consumed.
         */
        public final void join() {
            // joinChat will run asynchronously.
            owner.joinChat();
            // A UC meet joins audio here even when the auto-join flag is off.
            boolean hasCallFlag = false;
            if (session != null) {
                LiveSessionInteractor liveSessionInteractor = session.getLiveSessionInteractor();
                if (liveSessionInteractor != null && liveSessionInteractor.isUCMeet()) {
                    hasCallFlag = true;
                }
            }

            Log.i(TAG, "invoke: hasCallFlag={}", hasCallFlag);

            if (!MXUIFeatureConfig.hasVOIP()) {
                Log.w(TAG, "invoke: VoIP disabled!");
                if (audioCallback != null) {
                    audioCallback.onAudioAutoJoinFailed(SessionErrorImp.getError(1025, "no VoIP privilege."));
                }
            } else if (owner.audioNeedAutoJoin() || hasCallFlag) {
                // Join audio without mute.
                owner.joinAudio(false, this.autoJoinAudio, audioCallback);
            }
            if (owner.videoNeedAutoStart()) {
                Log.i(TAG, "auto start video.");
                owner.startVideo(MXCamerasUtil.getFrontCameraId(), null);
                owner.resetVideoOnFlag();
            }

        }
    }

    /**
     * Join video for myself.
     *
     * @param callback To receive the result.
     */
    public void joinVideo(final ApiCallback<Void> callback) {
        // Without a session it fails with code 274. When video is already joined the callback
        // completes at once; otherwise a main screen view is created if needed and the session
        // joins video into it, moving videoState through JOINING.
        if (null == sessionProvider) {
            Log.e(TAG, "Session not joined, join video failed!");

            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (!isVideoSessionJoined()) {
            // Creates a new MXMainScreenView to use.
            if (null == videoScreenView) {
                videoScreenView = new MXMainScreenView(ApplicationDelegate.getContext());
            }

            try {
                Log.d(TAG, "joinVideo...");

                // JOINING is set before the async call, so syncVideoState does not ask the UI to
                // join again while this join is pending.
                videoState = VideoState.STATE_JOINING;

                sessionProvider.joinVideo(videoScreenView, new ApiCallback<VideoProvider>() {
                    @Override
                    public void onCompleted(VideoProvider provider) {
                        Log.d(TAG, "joinVideo successfully!");
                        videoState = VideoState.STATE_JOINED;
                        if (MXUICustomizer.getOnVideoStatusChangeListener() != null) {
                            MXUICustomizer.getOnVideoStatusChangeListener().onVideoJoined();
                        }
                        LiveMeetManager.this.videoProvider = (MxVideoProvider) provider;

                        MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1033);
                        event.param1 = true;
                        MxMeetBusProvider.post(event);

                        if (null != callback) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.i(TAG, "joinVideo failed!");

                        // A failed join goes back to IDLE, so the next sync can request a join
                        // again.
                        videoState = VideoState.STATE_IDLE;

                        if (null != callback) {
                            callback.onFailed(error);
                        }

                    }
                });
            } catch (Exception e) {
                // A synchronous exception also resets the state to IDLE; the callback is not
                // called in that case.
                videoState = VideoState.STATE_IDLE;
                e.printStackTrace();
            }
        } else if (null != callback) {
            callback.onCompleted(null);
        }
    }

    /**
     * Leaves the video session but stays in the meet. The view is detached first, even without a
     * session or provider. Then the provider quits, the state moves LEAVING then LEFT, my video is
     * marked off, and event 1033 is posted with false.
     */
    public void leaveVideo() {
        if (videoScreenView != null) {
            videoScreenView.setOwnerView(null);
            videoScreenView = null;
        }
        if (null == sessionProvider) {
            Log.e(TAG, "leaveVideo,  mSessionProvider is null");
            return;
        } else if (null == getVideoProvider()) {
            Log.e(TAG, "leaveVideo failed for video provider is already null!");
            return;
        }

        // quitVideo is fired without waiting for its result; the provider and state are cleared
        // immediately.
        videoState = VideoState.STATE_LEAVING;
        if (getVideoProvider() != null) {
            getVideoProvider().quitVideo(null);
        }
        videoProvider = null;
        videoState = VideoState.STATE_LEFT;
        if (MXUICustomizer.getOnVideoStatusChangeListener() != null) {
            MXUICustomizer.getOnVideoStatusChangeListener().onVideoLeft();
        }
        myVideoStarted = false;

        MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1033);
        event.param1 = false;
        MxMeetBusProvider.post(event);
    }

    /**
     * Whether my own camera is meant to be on. It is set optimistically in turnOnMyVideo and
     * cleared by turnOffMyVideo, leaveVideo, notifyVideoDisconnected and clearSessionState. While
     * it is true, syncVideoState keeps the video session joined.
     */
    private boolean myVideoStarted;

    /**
     * Turns on my camera with the given capture source.
     */
    public void turnOnMyVideo(CameraCapture.VideoCaptureSource videoCaptureSource, final ApiCallback<Void> callback) {
        // Needs both a session (else code 274) and a joined video provider (else code 1296).
        Log.i(TAG, "turnOnMyVideo begin");
        if (null == sessionProvider) {
            Log.e(TAG, "turnOnMyVideo,  mSessionProvider is null");
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        } else if (null == getVideoProvider()) {
            Log.e(TAG, "Has not joined video yet!");
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(1296));
            }
            return;
        }

        VideoProvider videoProvider = getVideoProvider();
        if (videoProvider != null) {
            // The camera switch is async; event 1032 with true is posted only on success.
            videoProvider.getCameraCapture().switchOnCamera(videoCaptureSource, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "turnOnMyVideo successfully!");

                    MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1032);
                    event.param1 = true;
                    MxMeetBusProvider.post(event);

                    if (callback != null)
                        callback.onCompleted(null);
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "turnOnMyVideo failed and error code is " + error.getErrorCode()
                            + ", error message is " + error.getErrorMessage());

                    myVideoStarted = false;
                    if (callback != null)
                        callback.onFailed(error);
                }
            });
            // myVideoStarted is set to true right after the request, before the result arrives;
            // the failure branch sets it back to false.
            myVideoStarted = true;
        }
    }

    /**
     * Stop the video capture. It doesn't leave the video session..
     *
     * @param callback To receive the result.
     */
    public void turnOffMyVideo(final ApiCallback<Void> callback) {
        // Stops only the camera capture; the video session stays joined. Both failure cases also
        // mark my video as off.
        Log.i(TAG, "turnOffMyVideo begin");
        if (null == sessionProvider) {
            Log.e(TAG, "turnOffMyVideo, mSessionProvider is null");
            myVideoStarted = false;
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        } else if (null == getVideoProvider()) {
            Log.e(TAG, "turnOffMyVideo, Has not joined video yet!");
            myVideoStarted = false;
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(1296));
            }
            return;
        }
        // The callback goes straight to switchOffCamera, while my flag is cleared and event 1032
        // with false is posted without waiting for the result.
        getVideoProvider().getCameraCapture().switchOffCamera(callback);

        myVideoStarted = false;

        MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1032);
        event.param1 = false;
        MxMeetBusProvider.post(event);

        Log.i(TAG, "turnOffMyVideo successfully!");

    }

    /**
     * True only between the start of joinVideo and its result.
     */
    public boolean isVideoSessionJoining() {
        return videoState == VideoState.STATE_JOINING;
    }

    /**
     * Joined means a video provider is held, regardless of videoState.
     */
    public boolean isVideoSessionJoined() {
        return videoProvider != null;
    }

    public MxScreenShareProvider getScreenShareProvider() {
        return screenShareProvider;
    }

    /**
     * Is this meet has telephony.
     *
     * @return Return true if telephony feature enabled and I have not joined telephony. Return false otherwise.
     */
    public boolean hasTelephony() {
        if (null == sessionProvider) {
            Log.e(TAG, "Session not joined, hasTelephony failed!");
            return false;
        }
        boolean isTelephonyEnabled = Branding.getInstance().hasMeetTelephony();
        Log.i(TAG, "telephony feature is enabled? " + isTelephonyEnabled);
        if (!isTelephonyEnabled) {
            return false;
        }

        List<MxSession.PhoneNumberInfo> list = sessionProvider.getTelephonyCallinNumbers();
        if (list.size() <= 0) {
            Log.w(TAG, "No telephone numbers!");
            return false;
        }
        Log.i(TAG, "telephony status:" + sessionProvider.getMyself().getCallInStatus());
        return (sessionProvider.getMyself()).getCallInStatus() == Participant.CallInStatus.None;
    }

    public VoipProvider getVoipProvider() {
        return voipProvider;
    }

    public MXAudioManager getMXAudioManager() {
        return audioManager;
    }

    public ChatProvider getChatProvider() {
        return chatProvider;
    }

    public MxVideoProvider getVideoProvider() {
        return videoProvider;
    }

    /**
     * Without a session an empty list is returned, so callers can iterate without a null check;
     * getAllPages and getAllFiles return null instead.
     */
    public List<Participant> getAllParticipants() {
        if (null == sessionProvider) {
            return new ArrayList<Participant>();
        }
        return sessionProvider.getParticipants();
    }

    /**
     * Get the count of participants currently in the Meet
     *
     * @return the count
     */
    public int getRosterCount() {
        // Counts only participants whose invite state is JOINED. Example: three rosters, one of
        // them in another state, give 2.
        int count = 0;
        List<Participant> participants = getAllParticipants();
        for (Participant p : participants) {
            if (((SessionRoster) p).getInvitedState() == SessionRoster.InviteState.JOINED) {
                count++;
            }
        }
        return count;
    }

    /**
     * Is there an active audio session
     *
     * @return true if audio is started
     */
    public boolean isAudioStarted() {
        if (null == sessionProvider) {
            return false;
        }
        return sessionProvider.isComponentStarted(MxSession.ComponentType.Audio);
    }

    public boolean isFileSharingStarted() {
        if (null == sessionProvider) {
            return false;
        }
        return sessionProvider.isComponentStarted(MxSession.ComponentType.FilePresenting);
    }

    /**
     * For the presenter, screen sharing counts as started only while a local share provider is
     * held; for everyone else the session's component state decides.
     */
    public boolean isScreenSharingStarted() {
        if (null == sessionProvider) {
            return false;
        }
        if (isPresenter() && getScreenShareProvider() == null) {
            Log.d(TAG, "isScreenSharingStarted, false as ScreenShareProvider does not exist");
            return false;

        }
        return sessionProvider.isComponentStarted(MxSession.ComponentType.ScreenShare);
    }

    public boolean isSharingInProgress() {
        return isFileSharingStarted() || isScreenSharingStarted();
    }

    /**
     * Undoes disableVoiceInMeeting by restoring the VoIP and telephony flags it saved; without a
     * previous disable, both flags are simply turned on. Example: flags true and false, disable
     * sets both false, enable restores true and false. Event 1798 tells the UI.
     */
    public void enableVoiceInMeeting() {
        if (voiceInMeetingDisabled) {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled = savedVoiceIPEnabled;
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled = savedTelephonyEnabled;
        } else {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled = true;
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled = true;
        }
        voiceInMeetingDisabled = false;
        MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1798));
    }

    /**
     * Saves the current VoIP and telephony flags, turns both off, and posts event 1799. Two
     * disables in a row save the already-off values, so a later enable restores false.
     */
    public void disableVoiceInMeeting() {
        voiceInMeetingDisabled = true;
        savedVoiceIPEnabled = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled;
        savedTelephonyEnabled = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled;

        MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled = false;
        MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled = false;
        MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1799));
    }

    public boolean isOtherVideoStarted() {
        if (null == sessionProvider) {
            return false;
        }
        return sessionProvider.isOtherVideoStarted();
    }

    public boolean isMyVideoStarted() {
        return myVideoStarted;
    }

    /**
     * Gets the current capture source for the video providers.
     *
     * @return the current capture source and {@code null} if provider is not valid.
     */
    public CameraCapture.VideoCaptureSource getCaptureSource() {
        // Null when video is not joined, because the capture source comes from the video
        // provider's camera.
        MxVideoProvider videoProvider = getVideoProvider();
        if (null == videoProvider) {
            return null;
        }
        return videoProvider.getCameraCapture().getCaptureSource();
    }

    public MxSessionProvider.MxRecordingStatus getMxRecordingStatus() {
        if (null == sessionProvider) {
            return MxSessionProvider.MxRecordingStatus.STOPPED;
        }
        return sessionProvider.getMxRecordingStatus();
    }

    /**
     * Roster reads are serialized on rosterLock together with getHostRoster; the lock does not
     * cover other session fields.
     */
    public SessionRoster getMyRoster() {
        synchronized (rosterLock) {
            if (null == sessionProvider) {
                Log.e(TAG, "getMyRoster failed for session provider is null!");
                return null;
            }

            return (SessionRoster) sessionProvider.getMyself();
        }
    }

    public boolean isHost() {
        if (null == sessionProvider) {
            return false;
        }
        return sessionProvider.isHost();
    }

    public boolean isFlexible() {
        if (null == sessionProvider) {
            return false;
        }
        return sessionProvider.isFlexible();
    }

    public boolean isPresenter() {
        if (null == sessionProvider) {
            return false;
        }
        return sessionProvider.isPresenter();
    }

    public SessionRoster getPresenter() {
        if (null == sessionProvider) {
            return null;
        }
        return sessionProvider.getPresenter();
    }

    public boolean isAttendee() {
        if (sessionProvider == null) {
            Log.e(TAG, "isAttendee failed for session provider is null!");
            return false;
        }
        return sessionProvider.isAttendee();
    }

    /**
     * Asks the session to make me host again; without a session it fails with code 274.
     * onSessionReconnected calls it with a null callback.
     */
    public void reclaimHost(final ApiCallback<Void> callback) {
        if (null == sessionProvider) {
            Log.e(TAG, "reclaimHost failed for session provider is null!");
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        sessionProvider.reclaimHost(callback);
    }

    public void setHostTo(Participant p) {
        if (sessionProvider == null) {
            Log.e(TAG, "setHostTo failed for session provider is null!");
            return;
        }
        Log.i(TAG, "set host to " + p);
        sessionProvider.setHostTo(p);
    }

    public SessionRoster getHostRoster() {
        synchronized (rosterLock) {
            if (null == sessionProvider) {
                Log.e(TAG, "getHostRoster failed for session provider is null!");
                return null;
            }

            return (SessionRoster) sessionProvider.getHostRoster();
        }
    }

    public BinderObject getBinderObject() {
        if (null == sessionProvider) {
            Log.w(TAG, "getBinderObject failed for session provider is null!");
            return null;
        }
        return sessionProvider.getBinderObject();
    }

    /**
     * Gets the binder id of the meet.
     *
     * @return The binder id, or an empty string if it is not available.
     */
    public String getMeetBinderId() {
        // Returns an empty string rather than null when there is no session or no live session
        // interactor.
        if (null == sessionProvider) {
            return "";
        }
        LiveSessionInteractor liveSessionInteractor = sessionProvider.getLiveSessionInteractor();
        if (liveSessionInteractor != null) {
            return liveSessionInteractor.getBinderId();
        } else {
            return "";
        }
    }

    /**
     * Gets the call in numbers for telephony of current meet.
     *
     * @return The call in numbers which includes the phone number, country code, digit string, etc.
     */
    public List<MxSession.PhoneNumberInfo> getTelephonyCallinNumbers() {
        // Returns an empty list without a session; hasTelephony reads the session's list directly.
        if (null == sessionProvider) {
            return new ArrayList<MxSession.PhoneNumberInfo>();
        }
        return sessionProvider.getTelephonyCallinNumbers();
    }

    /**
     * Identifies if there are files in the meet that can be saved.
     *
     * @return true if there are files to save. otherwise return false.
     */
    public boolean hasFilesToSave() {
        if (null == sessionProvider) {
            Log.w(TAG, "hasFilesToSave return false for session provider is null!");
            return false;
        }

        return sessionProvider.hasFilesToSave();
    }

    /**
     * Is the audio conference ready to receive mute and unmute requests.
     *
     * @return <code>true</code> if the audio conference is ready; otherwise return <code>false</code>.
     */
    public boolean isAudioConfReady() {
        if (null == sessionProvider) {
            Log.w(TAG, "isAudioConfReady return false for session provider is null!");
            return false;
        }

        return sessionProvider.isAudioConfReady();
    }

    /**
     * Mute all meet participants.
     *
     * @param callback The callback for caller.
     */
    public void muteAll(final ApiCallback<Void> callback) {
        if (null == sessionProvider) {
            Log.w(TAG, "muteAll failed for session provider is null!");
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            return;
        }

        sessionProvider.muteAllPeers(callback);
    }

    /**
     * Request to mute a list of peers immediately in a meeting.
     *
     * @param peers    Participants to be muted in a meeting
     * @param callback The callback for caller.
     */
    public void mutePeers(List<Participant> peers, ApiCallback<Void> callback) {
        if (null == sessionProvider) {
            Log.w(TAG, "mutePeers failed for session provider is null!");
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            return;
        }

        sessionProvider.mutePeers(peers, callback);
    }

    /**
     * Request to unmute a list of peers immediately in a meeting.
     *
     * @param peers    Participants to be unmuted in a meeting
     * @param callback The callback for caller.
     */
    public void unmutePeers(List<Participant> peers, ApiCallback<Void> callback) {
        if (null == sessionProvider) {
            Log.w(TAG, "unmutePeers failed for session provider is null!");
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(259));
            }
            return;
        }

        sessionProvider.unmutePeers(peers, callback);
    }

    /**
     * Gets current status of recording for meet.
     *
     * @return the recording status, RecordingStatus.None if there is no session.
     */
    public MxSession.RecordingStatus getRecordingStatus() {
        if (null == sessionProvider) {
            Log.w(TAG, "Get recording status failed for session provider is null!");
            return MxSession.RecordingStatus.None;
        }

        return sessionProvider.getRecordingStatus();
    }

    /**
     * Gets the list of pages which are shared in the meet.
     *
     * @return return the list of pages
     */
    public List<EntityBase> getAllPages() {
        if (null == sessionProvider) {
            Log.w(TAG, "getAllPages failed for session provider is null!");
            return null;
        }

        return sessionProvider.getAllPages();
    }

    public List<BinderFile> getAllFiles() {
        if (null == sessionProvider) {
            Log.w(TAG, "getAllPages failed for session provider is null!");
            return null;
        }
        return sessionProvider.getAllFiles();
    }

    public Bitmap getMonitorBitmap() {
        if (null == sessionProvider) {
            Log.w(TAG, "getMonitorBitmap failed for session provider is null!");
            return null;
        }
        return sessionProvider.getMonitorBitmap();
    }

    /**
     * This api is for checking two SessionRoster are same user or not.
     *
     * @param leftRoster  Participant instance of a member.
     * @param rightRoster Participant instance of another member.
     * @param callback    The callback for caller.
     */
    public void IsSameUser(SessionRoster leftRoster, SessionRoster rightRoster, final ApiCallback<Void> callback) {
        // Wraps the interactor callback into an ApiCallback, turning an error code and message
        // into a SessionError. Without a session nothing happens and the callback is not called.
        if (null == sessionProvider) {
            Log.w(TAG, "isSameUser call failed for session provider is null!");
            return;
        }

        sessionProvider.IsSameUser(leftRoster, rightRoster, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (null != callback) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (null != callback) {
                    callback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
                }
            }
        });
    }

    public void setPresenterTo(SessionRoster p) {
        if (sessionProvider == null) {
            Log.w(TAG, "setPresenterTo failed for session provider is null!");
            return;
        }
        Log.i(TAG, "set presenter to " + p);
        sessionProvider.setPresenterTo(p);
    }

    public void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback callback) {
        if (sessionProvider == null) {
            Log.w(TAG, "fetchMeetRecordingPublicViewUrl failed for session provider is null!");
            return;
        }
        sessionProvider.fetchMeetRecordingPublicViewUrl(callback);
    }

    public BinderPage getSharingPage() {
        if (sessionProvider == null) {
            Log.w(TAG, "getSharingPage failed for session provider is null!");
            return null;
        }
        return sessionProvider.getSharingPage();
    }

    /**
     * An activity opts out of the floating meet view by carrying the PreventFloatWindowShown
     * annotation on its class; null counts as not opted out.
     */
    public static boolean isWhiteListActivityToHideFloatView(Activity activity) {
        return activity != null && activity.getClass().isAnnotationPresent(PreventFloatWindowShown.class);
    }

    /**
     * Keeps the video session in step with the others. If someone else sends video and we are
     * neither joined nor joining, event 1030 asks the UI to join. If nobody else sends video and
     * my camera is off while joined, event 1031 asks it to leave. My own running camera keeps
     * video joined.
     */
    private void syncVideoState() {
        Log.d(TAG, "checkToJoinOrLeaveVideo");

        if (isOtherVideoStarted()) {
            if (isVideoSessionJoined() || isVideoSessionJoining()) {
                return;
            } else {
                // UI joins video automatically.
                MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1030);
                event.roster = null;
                MxMeetBusProvider.post(event);
            }
        } else {
            if (isMyVideoStarted()) {
                Log.w(TAG, "checkToJoinOrLeaveVideo my video is started");
            } else {
                Log.w(TAG, "checkToJoinOrLeaveVideo my video isn't started, leaveVideo");
                if (isVideoSessionJoined()) {
                    // Leave video automatically.
                    MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1031);
                    event.roster = null;
                    MxMeetBusProvider.post(event);
                }
            }
        }
    }

    /**
     * Joins another participant's screen share as a viewer. The presenter never joins its own
     * share, and any file presenting is quit first, since a viewer holds only one kind of share at
     * a time. Results are only logged.
     */
    public void checkToJoinScreenShare() {
        Log.d(TAG, "checkToJoinScreenShare");
        if (isPresenter()) {
            Log.w(TAG, "checkToJoinFileShare presenter can't join screenshare");
            return;
        }
        if (getFilePresentingProvider() != null) {
            Log.d(TAG, "checkToJoinFileShare need quit filepresenting firstly");
            quitFileShare(null);
        }
        joinScreenShare(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void v) {
                Log.i(TAG, "joinScreenShare completed");
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "joinScreenShare Failed error=" + error.toString());
            }
        });
    }

    /**
     * Viewer join of file presenting, mirroring checkToJoinScreenShare. The presenter is refused
     * with onFailed(null), any screen share is quit first, and on success event 517 follows the
     * caller's callback.
     */
    public void checkToJoinFileShare(final ApiCallback<Void> callback) {
        Log.d(TAG, "checkToJoinFileShare");
        if (isPresenter()) {
            Log.w(TAG, "checkToJoinFileShare presenter can't join fileSharing");
            if (callback != null) {
                callback.onFailed(null);
            }
            return;
        }
        if (getScreenShareProvider() != null) {
            Log.d(TAG, "checkToJoinFileShare need quit screenshare firstly");
            quitScreenShare(null);
        }
        joinFileShare(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void v) {
                Log.d(TAG, "joinFileShare completed");
                if (callback != null) {
                    callback.onCompleted(v);
                }
                MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(517));
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "joinScreenShare onFailed error=" + error);
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Per-meet override of the auto audio and video flags; null means the global feature config
     * decides. clearSessionState resets it to null.
     */
    private MXUIFeatureCustomizeConfigure.MeetFlags meetFlags;
    /**
     * voiceInMeetingDisabled and the two saved values let enableVoiceInMeeting restore what
     * disableVoiceInMeeting switched off.
     */
    private boolean voiceInMeetingDisabled;
    private boolean savedVoiceIPEnabled;
    private boolean savedTelephonyEnabled;

    public void setMeetFlags(MXUIFeatureCustomizeConfigure.MeetFlags flags) {
        Log.i(TAG, "setMeetFlags(), flags={}", flags);
        meetFlags = flags;
    }

    /**
     * Sets the flags for joining audio and starting video automatically.
     */
    public void setMeetFlags(boolean audioOn, boolean videoOn) {
        // Builds fresh flags rather than editing the current ones. Video auto-start is forced off
        // for an attendee when attendees may not use video. It goes through getInst, which is this
        // instance once createInst has run.
        MXUIFeatureCustomizeConfigure.MeetFlags flag = new MXUIFeatureCustomizeConfigure.MeetFlags();
        flag.autoJoinVOIP = audioOn;
        if (LiveMeetManager.getInst().isAttendee() && !MXUIFeatureConfig.hasVideoForAttendee()) {
            flag.autoStartVideo = false;
        } else {
            flag.autoStartVideo = videoOn;
        }
        LiveMeetManager.getInst().setMeetFlags(flag);
    }

    /**
     * A fixed user-agent string turns auto-join off entirely; otherwise meetFlags takes precedence
     * over the feature config. Example: meetFlags null with the feature on gives true; meetFlags
     * with autoJoinVOIP false gives false whatever the feature says.
     */
    public boolean audioNeedAutoJoin() {
        if ("Belrazo SDK".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())) {
            return false;
        }
        return meetFlags != null ? meetFlags.autoJoinVOIP : MXUIFeatureConfig.hasAutoJoinVOIP();
    }

    /**
     * Same rule as audioNeedAutoJoin, applied to video auto-start.
     */
    public boolean videoNeedAutoStart() {
        if ("Belrazo SDK".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())) {
            return false;
        }
        return meetFlags != null ? meetFlags.autoStartVideo : MXUIFeatureConfig.hasAutoStartVideo();
    }

    /**
     * Consumes the one-shot audio flag after a join attempt. It has no effect while meetFlags is
     * null, so the feature config keeps deciding in that case.
     */
    final void resetAudioOnFlag() {
        if (meetFlags != null) {
            Log.i(TAG, "reset 'audio on' flag.");
            meetFlags.autoJoinVOIP = false;
        }
    }

    /**
     * Video counterpart of resetAudioOnFlag, called after PostJoinTask auto-starts video.
     */
    final void resetVideoOnFlag() {
        if (meetFlags != null) {
            Log.i(TAG, "reset 'video on' flag.");
            meetFlags.autoStartVideo = false;
        }
    }

    public boolean dsNeedAutoStart() {
        return MXUIFeatureConfig.hasAutoStartDS();
    }

    /**
     * Starts to use video.
     *
     * @param cameraId The id of the camera which will be used to make video call.{@link CameraCapture.VideoCaptureSource#Front} or {@link CameraCapture.VideoCaptureSource#Back}.
     * @param callback The callback for caller.
     */
    public void startVideo(int cameraId, ApiCallback<Void> callback) {
        // -1 is rejected with a local error of code 2. Otherwise, with video joined, the camera is
        // turned on directly; without it, video is joined first through
        // LiveMeetManagerVideoStartTask.
        if (cameraId == -1) {
            postMeetLog("<cameraId> invalid!");

            if (callback != null) {
                callback.onFailed(new SessionError() {
                    @Override
                    public int getErrorCode() {
                        return 2;
                    }

                    @Override
                    public String getErrorMessage() {
                        return "<cameraId> invalid!";
                    }
                });
            }

            return;
        }

        // When video is joined, the camera is switched on directly. Otherwise video is joined
        // first and LiveMeetManagerVideoStartTask gets the result.
        if (isVideoSessionJoined()) {
            // A logging callback is used when none is given, so turnOnMyVideo's result is still
            // logged.
            if (callback == null) {
                callback = new ApiCallback<Void>() {
                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(TAG, "turnOnMyVideo(), code={}, message={}", error.getErrorCode(), error.getErrorMessage());
                    }

                    @Override
                    public void onCompleted(Void result) {
                        Log.i(TAG, "turnOnMyVideo(), success");
                    }
                };
            }
            // cameraId is used as an ordinal of VideoCaptureSource, so 0 selects the first enum
            // constant; it has to fall within the enum's range.
            turnOnMyVideo(CameraCapture.VideoCaptureSource.values()[cameraId], callback);
        } else {
            joinVideo(new LiveMeetManagerVideoStartTask(this, cameraId, callback));
        }
    }

    /**
     * Participants with no quality report count as Good.
     */
    public VoipProvider.VoipQuality getQualityByParticipantId(String participantId) {
        return voipQualityMap.get(participantId) != null ? voipQualityMap.get(participantId).quality : VoipProvider.VoipQuality.Good;
    }

    private HashMap<String, VoipProvider.VoipQualityData> voipQualityMap = new HashMap<>();

    /**
     * Guards getMyRoster and getHostRoster only.
     */
    private Object rosterLock = new Object();

    /**
     * Incremented for each chat message from someone else, read by getUnreadMessageCount, and
     * reset to 0 by resetUnreadMessageCount and clearSessionState.
     */
    private AtomicInteger unreadMessageCount = new AtomicInteger(0);

    public int getUnreadMessageCount() {
        return unreadMessageCount.get();
    }

    public void resetUnreadMessageCount() {
        unreadMessageCount.set(0);
    }

    /**
     * Main video view passed to joinVideo. It is created lazily there and detached from its owner
     * view on leaveVideo and in clearSessionState.
     */
    private MXMainScreenView videoScreenView;

    public MXMainScreenView getVideoScreenView() {
        return videoScreenView;
    }

    /**
     * Shows a short toast unless one of ours is still visible or the same text was shown less than
     * ten seconds ago. Example: a text shown at 0 s is dropped if repeated at 4 s and shown again
     * at 12 s; a different text at 4 s is shown once the first toast is gone.
     */
    private void showToast(String text) {
        if (toast != null && toast.getView() != null && toast.getView().isShown()) {
            Log.w(TAG, "showToast: already showing!");
            return;
        }

        if (text != null && StringUtils.equals(text, lastToastText) && (System.currentTimeMillis() - lastToastTime) < 10 * 1000) {
            Log.w(TAG, "showToast: too short!");
            return;
        }

        lastToastTime = System.currentTimeMillis();
        lastToastText = text;

        toast = Toast.makeText(ApplicationDelegate.getContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Builds a who-is-speaking toast from up to two names other than mine, with an ellipsis when
     * more remain. Example: speakers [me, A, B, C] skip me, collect A and B, stop at C, and give
     * "A, B..." followed by the are-speaking text; [me] alone shows nothing.
     */
    private static void showSpeakingToast(LiveMeetManager manager, List<Participant> speakers) {
        if (speakers != null && speakers.size() != 0) {
            StringBuffer text = new StringBuffer();
            List<String> names = new ArrayList<>(2);
            boolean hasMore = false;
            for (Participant p : speakers) {
                if (p == null || p.isMyself()) {
                    continue;
                }
                // The check comes before adding, so a third other speaker sets hasMore and ends
                // the loop.
                if (names.size() == 2) {
                    hasMore = true;
                    break;
                }
                names.add(((SessionRoster) p).getName());
            }
            if (names.size() != 0) {
                text.append(StringUtils.join(names, ", "));
                if (hasMore) {
                    text.append("...");
                }
                // Singular text for exactly one name, plural for two.
                if (names.size() == 1) {
                    text.append(ApplicationDelegate.getString(R.string._is_speaking));
                } else {
                    text.append(ApplicationDelegate.getString(R.string._are_speaking));
                }
                if (!StringUtils.isEmpty(text)) {
                    manager.showToast(text.toString());
                }
            }
        }
    }

    /**
     * One-shot flags of sessionEventListener, re-armed by clearSessionState.
     */
    private boolean expiryWarned = false;
    private boolean expiredHandled = false;
    /**
     * Last toast from showToast, kept to check whether it is still showing and cancelled in
     * clearSessionState.
     */
    private Toast toast;

    /**
     * Set Meet Recording status.
     *
     * @param newStatus new status of Meet recording as follow:
     *                  {@link MxSessionProvider.MxRecordingStatus#STARTED}
     *                  {@link MxSessionProvider.MxRecordingStatus#STOPPED}
     *                  {@link MxSessionProvider.MxRecordingStatus#PAUSED}
     *                  {@link MxSessionProvider.MxRecordingStatus#RESUMED}
     */
    public void setRecordingStatus(MxSessionProvider.MxRecordingStatus newStatus) {
        // Maps each status to the matching session call with no callback, so results are not
        // reported; without a session it only warns.
        Log.i(TAG, "setRecordingStatus(), newStatus=" + newStatus);

        if (sessionProvider == null) {
            Log.w(TAG, "setRecordingStatus(), session provider cannot be null!");
            return;
        }

        if (newStatus == MxSessionProvider.MxRecordingStatus.STARTED) {
            sessionProvider.startRecording(null);
        } else if (newStatus == MxSessionProvider.MxRecordingStatus.RESUMED) {
            sessionProvider.resumeRecording(null);
        } else if (newStatus == MxSessionProvider.MxRecordingStatus.PAUSED) {
            sessionProvider.pauseRecording(null);
        } else if (newStatus == MxSessionProvider.MxRecordingStatus.STOPPED) {
            sessionProvider.stopRecording(null);
        }
    }

    /**
     * Get the ID of the meet.
     *
     * @return The ID of the meet.
     */
    public String getMeetId() {
        // Returns an empty string when there is no session; checkReceivedCall and
        // joinScheduledMeet compare against this value.
        if (null == sessionProvider) {
            return "";
        }
        return sessionProvider.getSessionId();
    }

    /**
     * Get the URL of the meet.
     *
     * @return The URL of the meet.
     */
    public String getMeetUrl() {
        if (sessionProvider == null) {
            Log.e(TAG, "getMeetUrl failed for session provider is null!");
            return null;
        }
        // The session id is appended to the domain URL after a slash: domain D and session S give
        // D/S.
        return String.format("%s/%s", ApplicationDelegate.getInstance().getDomainUrl(), sessionProvider.getSessionId());
    }

    /**
     * Looks up the user's binder for a meet key with a USER_QUERY_USERBOARD_BY_MEET_KEY request,
     * asking for the latest binder when latestBinder is set. An empty key returns without calling
     * back. Success builds a UserBinder holding only the returned id, with the user id as object
     * id.
     */
    public void retrieveMeetBinder(String meetKey, final boolean latestBinder, final Interactor.Callback<UserBinder> callback) {
        if (StringUtils.isEmpty(meetKey)) {
            Log.w(TAG, "retrieveMeetBinder(), <sessionKey> cannot be empty!");
            return;
        }

        final MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
        if (null != binderSdk) {
            JsonRequest req = new JsonRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
            // A random UUID identifies each request.
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(binderSdk.getUserId());
            req.addDataItem("meet_key", meetKey);
            req.addDataItem("fetch_latest", latestBinder);

            Log.i(TAG, "retrieveMeetBinder(), req={}", req);

            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String err) {
                    // Any non-success code goes to onError with the response's code and
                    // description.
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        UserBinder binder = null;
                        JsonResponseData rspData = response.getDatas();
                        // A response with no data still counts as success, and the callback
                        // receives null.
                        if (null != rspData) {
                            binder = new UserBinder();
                            binder.setId(rspData.stringValueWithKey("id"));
                            binder.setObjectId(binderSdk.getUserId());
                        }
                        if (null != callback) {
                            callback.onCompleted(binder);
                        }
                    } else {
                        if (null != callback) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        } else {
            Log.e(TAG, "Binder SDK is not ");
        }
    }

    /**
     * Starts sharing this device's screen. Without a session it fails with 274, and with a share
     * provider already held it fails with 514. Success stores the provider through
     * onScreenShareStarted and marks this device as the sharing presenter.
     */
    public void startScreenShare(final ApiCallback<Void> onScreenshareStartCallback) {
        if (sessionProvider == null) {
            if (onScreenshareStartCallback != null) {
                onScreenshareStartCallback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        if (getScreenShareProvider() != null) {
            if (onScreenshareStartCallback != null) {
                onScreenshareStartCallback.onFailed(SessionErrorImp.getError(514));
            }
            return;
        }
        try {
            Log.i(TAG, "start screen share begin.");
            sessionProvider.startScreenShare(new ScreenShareProvider.OnScreenShareEventListener() {
                @Override
                public void onScreenShareStopped(ScreenShareProvider screenShareProvider) {
                    Log.i(TAG, "startScreenShare->onScreenShareStopped ");
                    handleScreenShareStopped(null);
                }

                @Override
                public void onScreenShareDisconnected(ScreenShareProvider screenShareProvider, SessionError error) {
                    Log.e(TAG, "startScreenShare=>onScreenShareDisconnected and error is " + error);
                    handleScreenShareStopped(error);
                }
            }, new ApiCallback<ScreenShareProvider>() {
                @Override
                public void onCompleted(ScreenShareProvider screenShareProvider) {
                    Log.i(TAG, "startScreenShare successfully!");

                    if (null != onScreenshareStartCallback) {
                        onScreenshareStartCallback.onCompleted(null);
                    }

                    // Set after the caller's callback runs, and read when the share stops.
                    wasPresenterSharing = true;

                    onScreenShareStarted(LiveMeetManager.this, screenShareProvider);
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.i(TAG, "startScreenShare failed error=" + error);
                    if (null != onScreenshareStartCallback) {
                        onScreenshareStartCallback.onFailed(error);
                    }
                    if (isScreenSharingStarted() && !isPresenter()) {
                        joinScreenShare(null);
                    }
                }
            });
            // If the session already holds a share provider right after the call, that provider
            // gets the ignore list and the toast listener at once.
            if (sessionProvider.getScreenShareProvider() != null) {
                sessionProvider.getScreenShareProvider().setIgnoreViews(ignoredViewNames);
                sessionProvider.getScreenShareProvider().setScreenShareEventListener(screenShareListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the first provider; a second start or join while one is held is logged and
     * ignored, so event 519 is posted once per share.
     */
    private static void onScreenShareStarted(LiveMeetManager objInst, ScreenShareProvider screenShareProvider) {
        if (null != objInst.screenShareProvider) {
            Log.w(TAG, "screenshareStarted but mScreenShareProvider is not null!");
            return;
        }

        objInst.screenShareProvider = (MxScreenShareProvider) screenShareProvider;
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(519));
    }

    /**
     * The one place that drops the screen share provider. It can be reached from quit, force end
     * and both stop callbacks, but the null guard means event 520 is posted only once per share.
     */
    private void handleScreenShareStopped(SessionError error) {
        if (screenShareProvider == null) {
            return;
        }
        screenShareProvider = null;
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(520));

        Log.i(TAG, "screenshareStopped: mIsPresenter={}", wasPresenterSharing);
        // Only after a share this device started: if the meet is still going and the view is
        // floating, the UI switches back to full screen.
        if (wasPresenterSharing) {
            Log.i(TAG, "screenshareStopped: meet ended? " + !LiveMeetManager.isMeetInProgress());
            if (MeetFloatingViewMgr.getInstance().isFloatMode() && LiveMeetManager.isMeetInProgress()) {
                sessionProvider.postServerLog(TAG, "onScreenShareStopped need switch to FullScreen ");
                MeetFloatingViewMgr.getInstance().switchToFullScreen();
            }
        }

        // Error 522 gets the network-connectivity toast; other errors show nothing here.
        if (error != null && 522 == error.getErrorCode()) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Unable_To_Screen_Share_Please_Check_Your_Network_Connectivity);
        }

        wasPresenterSharing = false;
    }

    /**
     * Quits the local share. Without a provider it completes at once. The stop is handled locally
     * right after the request rather than on its result, and a server error of 260 is reported as
     * success.
     */
    public void quitScreenShare(final ApiCallback<Void> callback) {
        if (sessionProvider == null) {
            if (callback != null)
                callback.onFailed(SessionErrorImp.getError(274));
            Log.e(TAG, "Not in session, stop screen share failed!");
            return;
        }

        if (getScreenShareProvider() == null) {
            if (callback != null)
                callback.onCompleted(null);
            return;
        }

        getScreenShareProvider().quitShare(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void v) {
                Log.i(TAG, "Stop screen share successfully!");
                if (callback != null)
                    callback.onCompleted(null);
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "Stop screen share failed and error code is " + error.getErrorCode()
                        + ", error message is " + error.getErrorMessage());

                if (error.getErrorCode() == 260) {
                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onFailed(error);
                }
            }
        });
        handleScreenShareStopped(null);
    }

    /**
     * Host variant that ends the share for all. Unlike quitScreenShare, local state is cleared
     * only on success or error 260; other errors keep the provider.
     */
    public void forceendScreenShare(final ApiCallback<Void> callback) {
        if (sessionProvider == null) {
            if (callback != null)
                callback.onFailed(SessionErrorImp.getError(274));
            Log.e(TAG, "Not in session, force end screen share failed!");
            return;
        }

        if (getScreenShareProvider() == null) {
            if (callback != null)
                callback.onCompleted(null);
            return;
        }

        getScreenShareProvider().forceEndShareByHost(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void v) {
                handleScreenShareStopped(null);
                Log.i(TAG, "Force end screen share successfully!");
                if (callback != null)
                    callback.onCompleted(null);
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "Force end screen share failed and error code is " + error.getErrorCode()
                        + ", error message is " + error.getErrorMessage());

                if (error.getErrorCode() == 260) {
                    handleScreenShareStopped(null);

                    if (callback != null)
                        callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Joins a running screen share as a viewer. Without a session it fails with 274; with a
     * provider already held it completes. Only the toast listener is attached here, not the ignore
     * list.
     */
    public void joinScreenShare(final ApiCallback<Void> callback) {
        if (null == sessionProvider) {
            Log.e(TAG, "Failed to join screen share for has not joined session yet!");
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        if (null != getScreenShareProvider()) {
            Log.w(TAG, "Join screen share failed for we has joined screen share already!");
            if (null != callback) {
                callback.onCompleted(null);
            }
            return;
        }

        try {
            Log.i(TAG, "join screen share begin!");
            sessionProvider.joinScreenShare(new ScreenShareProvider.OnScreenShareEventListener() {
                @Override
                public void onScreenShareStopped(ScreenShareProvider screenShareProvider) {
                    Log.i(TAG, "join screen share=>screen share stopped!");
                    handleScreenShareStopped(null);
                }

                @Override
                public void onScreenShareDisconnected(ScreenShareProvider screenShareProvider, SessionError error) {
                    Log.e(TAG, "join screen share=>screen share disconnected and error is " + error);
                    handleScreenShareStopped(error);
                }
            }, new ApiCallback<ScreenShareProvider>() {
                @Override
                public void onCompleted(ScreenShareProvider screenShareProvider) {
                    Log.i(TAG, "Join screen share successfully!");

                    if (null != callback) {
                        callback.onCompleted(null);
                    }

                    onScreenShareStarted(LiveMeetManager.this, screenShareProvider);
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "Join screen failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                    if (null != callback) {
                        callback.onFailed(error);
                    }
                }
            });
            if (sessionProvider.getScreenShareProvider() != null) {
                sessionProvider.getScreenShareProvider().setScreenShareEventListener(screenShareListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes Screen Share.
     */
    public void resumeScreenShare(boolean resume) {
        // Forwards only when sharing counts as started and a provider is held, with no callback.
        if (isScreenSharingStarted() && getScreenShareProvider() != null) {
            getScreenShareProvider().resumeShare(resume, null);
        }
    }

    /**
     * Tags of the meet binder, read once by getTagValue and cached until clearSessionState; setTag
     * and updateMeetTags do not refresh this cache.
     */
    private List<BinderTag> binderTags;

    /**
     * Get the tag value with specified name.
     *
     * @param tagName      The tag name.
     * @param defaultValue The value returned if the tag is not found.
     * @return the tag value or the default value
     */
    public String getTagValue(String tagName, String defaultValue) {
        // Returns the default when there is no session or no binder object.
        if (sessionProvider == null || getBinderObject() == null) {
            return defaultValue;
        }

        if (binderTags == null) {
            binderTags = this.getBinderObject().getTags();
        }

        if (binderTags != null) {
            for (BinderTag tag : binderTags) {
                // The first tag whose name matches wins, and its value is returned as the stored
                // string.
                if (tag.getName().equals(tagName)) {
                    return tag.getValue();
                }
            }
        }

        return defaultValue;
    }

    /**
     * Set the new boolean tag value with specified name.
     */
    public void setTag(String tagName, boolean tagValue) {
        // Writes one tag, as the text true or false, on the meet binder through a new interactor;
        // results are only logged.
        if (sessionProvider == null) {
            Log.w(TAG, "setTag: no session provider!!");
            return;
        }

        if (StringUtils.isEmpty(tagName)) {
            Log.w(TAG, "setTag: key must not be empty!");
            return;
        }

        BinderObject binderObject = sessionProvider.getBinderObject();
        BinderInteractor binderInteractor = new BinderInteractorImpl(binderObject);
        HashMap<String, String> allTags = new HashMap<>();
        allTags.put(tagName, Boolean.toString(tagValue));
        binderInteractor.createTags(allTags, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "onCompleted: set tag successfully.");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "set tag failed. errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    /**
     * Sends the local meet tag flags to the meet binder as tags valued 1 or 0, skipping any flag
     * left unchanged. Most tags get 1 when the flag is 1, but the participant panel, auto-join
     * audio, attendee mute-on-entry and host and presenter unmute-all tags get 1 when the flag is
     * 0. Example: hasVideo 1 gives MEET_WITHOUT_VIDEO 1; hasAutoJoinMeet 0 gives
     * MEET_AUTO_JOIN_AUDIO 1.
     */
    public void updateMeetTags() {
        if (null == sessionProvider) {
            return;
        }

        BinderObject binderObject = sessionProvider.getBinderObject();
        BinderInteractor binderInteractor = new BinderInteractorImpl(binderObject);

        // A flag value of 2 means unchanged.
        MXUIMeetTagConfig.MeetTagsFlags flags = MXUIMeetTagConfig.getInstance().getLocalMeetTagFlags();

        HashMap<String, String> allTags = new HashMap<>();
        if (flags.hasSharingFiles != 2) {
            allTags.put("MEET_WITHOUT_SHARE_FILE", (flags.hasSharingFiles == 1) ? "1" : "0");
        }
        if (flags.hasSharing != 2) {
            allTags.put("MEET_WITHOUT_SHARING", (flags.hasSharing == 1) ? "1" : "0");
        }
        if (flags.enableAttendeeAnnotate != 2) {
            allTags.put("MEET_ATTENDEE_WITHOUT_ANNOTATE", (flags.enableAttendeeAnnotate == 1) ? "1" : "0");
        }
        if (flags.hasInviteParticipants != 2) {
            allTags.put("MEET_WITHOUT_INVITE", (flags.hasInviteParticipants == 1) ? "1" : "0");
        }
        if (flags.hasVideo != 2) {
            allTags.put("MEET_WITHOUT_VIDEO", (flags.hasVideo == 1) ? "1" : "0");
        }
        if (flags.hasAudio != 2) {
            allTags.put("MEET_WITHOUT_AUDIO", (flags.hasAudio == 1) ? "1" : "0");
        }
        if (flags.hasInviteForAttendee != 2) {
            allTags.put("MEET_ATTENDEE_WITHOUT_INVITE", (flags.hasInviteForAttendee == 1) ? "1" : "0");
        }
        if (flags.participantPanelDisabled != 2) {
            allTags.put("MEET_WITHOUT_PARTICIPANT", (flags.participantPanelDisabled == 0) ? "1" : "0");
        }
        if (flags.hasAutoJoinMeet != 2) {
            allTags.put("MEET_AUTO_JOIN_AUDIO", (flags.hasAutoJoinMeet == 0) ? "1" : "0");
        }
        if (flags.hasUnmuteForAttendee != 2) {
            allTags.put("MEET_ATTENDEE_AUDIO_WITHOUT_UNMUTE", (flags.hasUnmuteForAttendee == 1) ? "1" : "0");
        }
        if (flags.attendeeJoinMeetMuted != 2) {
            allTags.put("MEET_ATTENDEE_AUDIO_MUTEONENTRY", (flags.attendeeJoinMeetMuted == 0) ? "1" : "0");
        }
        if (flags.hasVideoForAttendee != 2) {
            allTags.put("MEET_ATTENDEE_WITHOUT_VIDEO", (flags.hasVideoForAttendee == 1) ? "1" : "0");
        }
        if (flags.unMuteAttendeeForHost != 2) {
            allTags.put("MEET_HOST_ENABLE_UNMUTE_ALL", (flags.unMuteAttendeeForHost == 0) ? "1" : "0");
        }
        if (flags.unMuteAttendeeForPresenter != 2) {
            allTags.put("MEET_PRESENTER_ENABLE_UNMUTE_ALL", (flags.unMuteAttendeeForPresenter == 0) ? "1" : "0");
        }

        // Nothing is sent when every flag is unchanged, and the result of the write is ignored.
        if (allTags.size() > 0) {
            binderInteractor.createTags(allTags, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }

    }

    /*
    Pause screen sharing.
     */
    public void pauseScreenShare(boolean pause) {
        // Pauses or resumes the local share through the provider when sharing counts as started;
        // no callback is used.
        if (sessionProvider == null) {
            return;
        }

        if (isScreenSharingStarted() && getScreenShareProvider() != null) {
            getScreenShareProvider().pauseShare(pause, null);
        }
    }

    /**
     * The file share starters share one pattern. They fail with 274 without a session, join file
     * presenting first when no provider is held, then share; a failed join is reported and nothing
     * is shared. Each successful share posts event 517 after the caller's callback. This one
     * re-shares the files already in the meet.
     */
    public void startShareExistedFiles(final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareExistedFiles");

        if (null == sessionProvider) {
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        } else if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void v) {
                    Log.i(TAG, "Start share existed files, join file share successfully!");

                    shareExistedFiles(callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null)
                        callback.onFailed(error);
                    Log.e(TAG, "start share existed files failed, join file share failed and error code is " + error.getErrorCode()
                            + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareExistedFiles(callback);
        }
    }

    private void shareExistedFiles(final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareExistedFile(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void v) {
                if (null != callback) {
                    callback.onCompleted(null);
                }

                MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(517));
            }

            @Override
            public void onFailed(SessionError error) {
                if (null != callback) {
                    callback.onFailed(error);
                }
            }
        });
    }

    public void startShareWhiteBoard(final String pageName, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareWhiteBoard");

        if (null == sessionProvider) {
            if (callback != null)
                callback.onFailed(SessionErrorImp.getError(274));
            return;
        } else if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void v) {
                    Log.i(TAG, "Start share WhiteBoard, join file share successfully!");

                    // The whiteboard is sized to the application's screen width and height.
                    int[] size = AndroidUtils.getWidthAndHeight(application);
                    shareWhiteBoard2(size[0], size[1], pageName, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null)
                        callback.onFailed(error);
                    Log.e(TAG, "start share WhiteBoard failded, join file share failed and error code is " + error.getErrorCode()
                            + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            int[] size = AndroidUtils.getWidthAndHeight(application);
            shareWhiteBoard2(size[0], size[1], pageName, callback);
        }
    }

    /**
     * Shares a new whiteboard page of the given size and name, and posts 517 on success.
     */
    private void shareWhiteBoard2(long width, long height, String pageName, final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareWhiteBoard(width, height, pageName, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void v) {
                if (callback != null) {
                    callback.onCompleted(null);
                }

                MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(517));
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    public void startShareWithFile(final String filePath, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareWithFile");

        // Files that fail the size check are rejected with 772 before the session check.
        if (UserCapUtil.checkFileSize(filePath)) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(772));
            }

            return;
        }

        if (null == sessionProvider) {
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        } else if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void v) {
                    Log.i(TAG, "Start share files, join file share successfully!");

                    shareFile(filePath, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null)
                        callback.onFailed(error);
                    Log.e(TAG, "start share files failded, join file share failed and error code is " + error.getErrorCode()
                            + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareFile(filePath, callback);
        }
    }

    /**
     * Adds the local file to the presentation.
     */
    private void shareFile(String filePath, final ApiCallback<Void> callback) {
        getFilePresentingProvider().addFile(filePath, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void v) {
                if (callback != null) {
                    callback.onCompleted(null);
                }

                MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(517));
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * Same pattern for a video file with its thumbnail details, after the same size check on the
     * video path.
     */
    public void startShareVideoFile(final String videoRealPath, final String videoThumbnailUrl,
                                    final long thumbnailDuration, final long duration,
                                    final String thumbnailExtension, final String thumbnailInfo, final long thumbnailSize,
                                    final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareVideoFile");

        if (UserCapUtil.checkFileSize(videoRealPath)) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(772));
            }

            return;
        }

        if (null == sessionProvider) {
            if (callback != null)
                callback.onFailed(SessionErrorImp.getError(274));

            return;
        } else if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void v) {
                    Log.i(TAG, "Start share video file, join file share successfully!");

                    shareVideoFile2(videoRealPath, videoThumbnailUrl, thumbnailDuration, duration,
                            thumbnailExtension, thumbnailInfo, thumbnailSize, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null)
                        callback.onFailed(error);
                    Log.e(TAG, "start share video file failded, join file share failed and error code is " + error.getErrorCode()
                            + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareVideoFile2(videoRealPath, videoThumbnailUrl, thumbnailDuration, duration,
                    thumbnailExtension, thumbnailInfo, thumbnailSize, callback);
        }
    }

    private void shareVideoFile2(String videoRealPath, String videoThumbnailUrl,
                                 long thumbnailDuration, long duration,
                                 String thumbnailExtension, String thumbnailInfo, long thumbnailSize,
                                 final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareVideoFile(videoRealPath, videoThumbnailUrl, thumbnailDuration,
                duration, thumbnailExtension, thumbnailInfo, thumbnailSize,
                new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void v) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }

                        MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(517));
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                    }
                });
    }

    /**
     * Same pattern for files of a binder, given by binder id.
     */
    public void startShareBinderFiles(final String binderId, final List<BinderFile> binderFiles, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareBinderFiles");

        if (null == sessionProvider) {
            Log.e(TAG, "startShareBinderFiles sessionProvider is invalid");
            if (callback != null)
                callback.onFailed(SessionErrorImp.getError(274));
            return;
        } else if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void v) {
                    Log.i(TAG, "Start share binder files, join file share successfully!");

                    shareBinderFiles2(binderId, binderFiles, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null)
                        callback.onFailed(error);
                    Log.e(TAG, "start share binder files failded, join file share failed and error code is " + error.getErrorCode()
                            + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareBinderFiles2(binderId, binderFiles, callback);
        }
    }

    private void shareBinderFiles2(String binderId, List<BinderFile> binderFiles, final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareBinderFiles(binderId, binderFiles, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void v) {
                if (callback != null) {
                    callback.onCompleted(null);
                }

                MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(517));
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * ShareWebNote
     *
     * @param filePath filePath
     * @param pageName pageName
     * @param callback callback
     */
    public void startShareWebNote(final String filePath, final String pageName, final ApiCallback<Void> callback) {
        // Same pattern for a web note, with the size check on filePath.
        Log.d(TAG, "startShareWebNote");

        if (UserCapUtil.checkFileSize(filePath)) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(772));
            }

            return;
        }

        if (null == sessionProvider) {
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        } else if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void v) {
                    Log.i(TAG, "Start share web note, join file share successfully!");

                    shareWebNote2(filePath, pageName, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null)
                        callback.onFailed(error);
                    Log.e(TAG, "start share web note failded, join file share failed and error code is " + error.getErrorCode()
                            + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareWebNote2(filePath, pageName, callback);
        }
    }

    private void shareWebNote2(String filePath, String pageName, final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareWebNote(filePath, pageName, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void v) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(517));
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * ShareUrlFile
     *
     * @param url      url
     * @param pageName pageName
     * @param callback callback
     */
    public void startShareUrlFile(final String url, final String pageName, final ApiCallback<Void> callback) {
        // Same pattern for a URL, with no size check.
        Log.d(TAG, "startShareUrlFile");

        if (null == sessionProvider) {
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        } else if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void v) {
                    Log.i(TAG, "Start share url files, join file share successfully!");

                    shareUrlFile2(url, pageName, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null)
                        callback.onFailed(error);
                    Log.e(TAG, "start share url files failded, join file share failed and error code is " + error.getErrorCode()
                            + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareUrlFile2(url, pageName, callback);
        }
    }

    private void shareUrlFile2(String url, String pageName, final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareUrlFile(url, pageName, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void v) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(517));
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * ShareGeoLocation
     */
    public void startShareGeoLocation(final String address, final String addressName, final long latitude, final long longitude,
                                      final String thumbnailUri, final Map<String, String> params, final ApiCallback<Void> callback) {
        // Same pattern for a location; latitude and longitude are passed through as long values.
        Log.d(TAG, "startShareGeoLocation");

        if (null == sessionProvider) {
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        } else if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void v) {
                    Log.i(TAG, "Start share geo location, join file share successfully!");

                    shareGeoLocation2(address, addressName, latitude, longitude, thumbnailUri, params, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null)
                        callback.onFailed(error);
                    Log.e(TAG, "start share geo location failded, join file share failed and error code is " + error.getErrorCode()
                            + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareGeoLocation2(address, addressName, latitude, longitude, thumbnailUri, params, callback);
        }
    }

    private void shareGeoLocation2(String address, String addressName, final long latitude, final long longitude,
                                   String thumbnailUri, Map<String, String> params, final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareGeoLocation(address, addressName, latitude, longitude, thumbnailUri, params, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void v) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(517));
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * ShareAgentFiles
     */
    public void startShareAgentFiles(final XeAgent sharedAgent, final Entry sharedEntry, final ApiCallback<Void> callback) {
        // Same pattern for an agent entry.
        Log.d(TAG, "startShareAgentFiles");

        if (null == sessionProvider) {
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        } else if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void v) {
                    Log.i(TAG, "Start share agent files, join file share successfully!");

                    shareAgentFiles2(sharedAgent, sharedEntry, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null)
                        callback.onFailed(error);
                    Log.e(TAG, "start share agent files failded, join file share failed and error code is " + error.getErrorCode()
                            + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareAgentFiles2(sharedAgent, sharedEntry, callback);
        }
    }

    private void shareAgentFiles2(XeAgent sharedAgent, Entry sharedEntry, final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareAgentFiles(sharedAgent, sharedEntry, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void v) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(517));
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * To quit the existing file share(not remove the file from meet for all, it is for us to change the other
     * file or open the white board)
     */
    public void quitFileShare(final ApiCallback<Void> callback) {
        // Leaves the current presentation locally without ending it for others. The provider is
        // dropped right after the request rather than on its result, so a new join can start at
        // once; error 260 counts as success.
        if (null == sessionProvider) {
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            if (null != callback) {
                callback.onCompleted(null);
            }
            return;
        }

        getFilePresentingProvider().quitShare(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void v) {
                if (null != callback) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (error.getErrorCode() == 260) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onFailed(error);
                    }
                }
            }
        });

        this.filePresentingProvider = null;
    }

    /**
     * End file presenting for all.
     *
     * @param callback To receive the result.
     */
    public void endFilePresenting(final ApiCallback<Void> callback) {
        // Ends presenting for everyone. The provider is dropped only on success or error 260, so
        // other errors keep it.
        if (null == sessionProvider) {
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }

        if (getFilePresentingProvider() == null) {
            if (null != callback) {
                callback.onCompleted(null);
            }
            return;
        }

        getFilePresentingProvider().endShare(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void v) {
                filePresentingProvider = null;
                if (null != callback) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (error.getErrorCode() == 260) {
                    filePresentingProvider = null;
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onFailed(error);
                    }
                }
            }
        });
    }

    /**
     * Join the existing file presenting in the session.
     *
     * @param callback To receive the result.
     */
    public void joinFileShare(final ApiCallback<Void> callback) {
        // Joins the session's file presenting. Without a session it fails with 274; with a
        // provider already held it completes and logs to the server. On success the provider gets
        // the internal UI listener, and its annotation tool provider gets the tools listener.
        Log.d(TAG, "joinFileShare start");
        if (null == sessionProvider) {
            Log.e(TAG, "Join file presenting failed for has not joined session yet!");
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            return;
        }
        if (null != getFilePresentingProvider()) {
            Log.w(TAG, "Join file presenting failed for has joined file presenting already!");
            sessionProvider.postServerLog(TAG, "joinFileShare start, filePresentingProvider isn't null");
            if (null != callback) {
                callback.onCompleted(null);
            }
            return;
        }

        try {
            sessionProvider.joinFilePresenting(new FilePresentingProvider.OnFilePresentingEventListener() {
                @Override
                public void onFilePresentingStopped(FilePresentingProvider provider) {
                    // When presenting stops from the session side, the provider is dropped and
                    // event 518 is posted.
                    filePresentingProvider = null;
                    MxMeetBusProvider.post(new MxMeetBusProvider.MeetShareEvent(518));
                }
            }, new ApiCallback<FilePresentingProvider>() {
                @Override
                public void onCompleted(FilePresentingProvider provider) {
                    Log.i(TAG, "Join file presenting successfully!");
                    filePresentingProvider = (MxFilePresentingProvider) provider;
                    filePresentingProvider.setOnIFilePresentingEventListener(filePresentingListener);
                    provider.getToolProvider().setOnToolsEventListener(annotationToolsListener);

                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "Join file presenting failed and error code is " + error.getErrorCode()
                            + ", error message is " + error.getErrorMessage());

                    if (null != callback) {
                        callback.onFailed(error);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One of the VideoState constants; it starts at IDLE and returns to IDLE in clearSessionState.
     */
    private int videoState = VideoState.STATE_IDLE;

    /**
     * Sends a line to the session's server log; does nothing without an instance or a session.
     */
    public static void postMeetLog(String log) {
        if (instance == null) {
            return;
        }

        MxSessionCoreImpl session = instance.sessionProvider;
        if (session != null) {
            session.postServerLog(LiveMeetManager.TAG, log);
        }
    }

    public MxFilePresentingProvider getFilePresentingProvider() {
        return filePresentingProvider;
    }

    /**************** Internal Variables *****/
    private MxVideoProvider videoProvider;
    private MxVoipProvider voipProvider;
    private MxScreenShareProvider screenShareProvider;
    private MxFilePresentingProvider filePresentingProvider;

    private MXAudioManager audioManager;
    private ChatProvider chatProvider;

    /**
     * Locking requests the page editor role and unlocking removes it; a null page returns without
     * calling back.
     */
    public void lockWebEditor(BinderPage page, boolean lock, Interactor.Callback<Void> callback) {
        if (page == null) {
            Log.w(TAG, "lockWebEditor(), <page> cannot be null!");
            return;
        }

        PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(page, null);
        if (lock) {
            pageProfileInteractor.requestPageEditor(callback);
        } else {
            pageProfileInteractor.removePageEditor(callback);
        }
    }

    /**
     * Convenience overload whose callback only logs the result of the request or removal.
     */
    public void lockWebEditor(BinderPage page, boolean lock) {
        lockWebEditor(page, lock, lock ? new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "requestPageEditor(), completed!");
            }

            @Override
            public void onError(int errCode, String err) {
                Log.e(TAG, "requestPageEditor(), errorCode={}, message={}", errCode, err);
            }
        } : new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "removePageEditor(), completed!");
            }

            @Override
            public void onError(int errCode, String err) {
                Log.e(TAG, "removePageEditor(), errorCode={}, message={}", errCode, err);
            }
        });
    }

    /**
     * Sends the file at path to the page's updateVector with the flag true; results are only
     * logged. A null page or empty path returns early.
     */
    public void updateWebNote(BinderPage page, String path) {
        if (page == null || StringUtils.isEmpty(path)) {
            Log.w(TAG, "updateWebNote(), <page> or <path> cannot be null!");
            return;
        }

        PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(page, null);
        pageProfileInteractor.updateVector(path, true, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "updateVector(), completed!");
            }

            @Override
            public void onError(int errCode, String err) {
                Log.e(TAG, "updateVector(), errorCode={}, message={}", errCode, err);
            }
        });
    }

    /**
     * Turning off reference counting makes a single release drop the lock however many times it
     * was acquired, so the screen comes back on.
     */
    public void turnonScreen() {
        if (wakeLock != null) {
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
        }
    }

    /**
     * Acquires only when not already held, so repeated near readings do not stack acquisitions.
     */
    public void turnoffScreen() {
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public void saveAndLeaveVoip() {
        if (sessionProvider == null || sessionProvider.getSessionId() == null) {
            return;
        }
        Participant me = sessionProvider.getMyself();

        if (me != null) {
            Log.i(TAG, "saveAndLeaveVoip: myself={}", me);

            if (me.getVoipStatus() != Participant.VoipStatus.None) {
                GlobalSettings.write("KEY_MEET_SAVED_MUTE_STATUS", me.getVoipStatus() == Participant.VoipStatus.Mute);
                GlobalSettings.write("KEY_MEET_SAVED_SESSION_ID", sessionProvider.getSessionId());

                leaveAudio(null);
            }
        }
    }

    public void restoreVoip() {
        boolean wasMute = GlobalSettings.read("KEY_MEET_SAVED_MUTE_STATUS", false);
        String sessionKey = GlobalSettings.read("KEY_MEET_SAVED_SESSION_ID", "");
        GlobalSettings.delete("KEY_MEET_SAVED_MUTE_STATUS");
        GlobalSettings.delete("KEY_MEET_SAVED_SESSION_ID");
        // If the user was still in the same Meet, restore voip
        if (sessionProvider != null) {
            Log.i(TAG, "restoreVoip: sessionId={}", sessionKey);
            if (sessionKey != null && !TextUtils.isEmpty(sessionKey)) {
                if (sessionKey.equals(sessionProvider.getSessionId())) {
                    Participant me = sessionProvider.getMyself();
                    if (me != null) {
                        Log.i(TAG, "restoreVoip: myself={}", me);
                        if (me.getVoipStatus() == Participant.VoipStatus.None) {
                            // The audio mode is reset to normal before joining.
                            audioService.setMode(AudioManager.MODE_NORMAL);
                            joinAudio(wasMute, true, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Set by the meet UI. Join, leave and audio toasts are shown only while it is true, and
     * clearSessionState resets it.
     */
    private boolean meetUIActive;

    public boolean isMeetUIActive() {
        return meetUIActive;
    }

    public void setMeetUIActive(boolean meetUIActive) {
        this.meetUIActive = meetUIActive;
    }

    /**
     * System audio service, fetched when the instance is created and used by restoreVoip.
     */
    private AudioManager audioService = (AudioManager) ApplicationDelegate.getContext().getSystemService(Context.AUDIO_SERVICE);

    /**
     * Set when the app goes to the background with my camera on, so onBecameForeground rejoins
     * video; both values are reset in clearSessionState.
     */
    boolean resumeVideoOnForeground;
    CameraCapture.VideoCaptureSource resumeCaptureSource;

    @Override
    public void onBecameForeground() {
        // Rejoins video after returning to the foreground if others are sending video or my camera
        // was on when the app left; LiveMeetManagerForegroundVideoRejoinCallback handles the
        // result.
        if ((isOtherVideoStarted() || resumeVideoOnForeground) && !isVideoSessionJoined()) {
            LiveMeetManager.this.joinVideo(new LiveMeetManagerForegroundVideoRejoinCallback(this));
        }
    }

    @Override
    public void onBecameBackground() {
        // Video is left while in the background; the capture source is remembered only when my
        // camera was on.
        if (isVideoSessionJoined()) {
            if (isMyVideoStarted()) {
                resumeCaptureSource = getCaptureSource();
                resumeVideoOnForeground = true;
            }
            leaveVideo();
        }
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // 167: reset the session with a new proxy
        if (event.getId() == 167) {
            Log.i(TAG, "resetSessionWithNewProxy");
            // With a session, the screen share is quit and rejoined, and video is left and
            // resynced, so both reconnect over the new proxy.
            if (sessionProvider != null) {
                quitScreenShare(null);
                checkToJoinScreenShare();
                leaveVideo();
                syncVideoState();
            }
        }
    }

    public void notifyVideoConnecting() {
        UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Connecting));
    }

    /**
     * Handles a lost video connection like leaveVideo but without quitting: the provider is
     * dropped, the state becomes LEFT, my camera is marked off, and event 1033 is posted with
     * false. Error 1286 also shows the network toast.
     */
    public void notifyVideoDisconnected(SessionError error) {
        Log.e(TAG, "VideoDisconnected and error is " + error);

        videoProvider = null;
        videoState = VideoState.STATE_LEFT;

        if (MXUICustomizer.getOnVideoStatusChangeListener() != null) {
            MXUICustomizer.getOnVideoStatusChangeListener().onVideoLeft();
        }

        myVideoStarted = false;

        MxMeetBusProvider.MeetRosterEvent event = new MxMeetBusProvider.MeetRosterEvent(1033);
        event.param1 = false;
        MxMeetBusProvider.post(event);

        if (error != null && error.getErrorCode() == 1286) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Unable_To_Join_Video_Please_Check_Your_Network_Connectivity);
        }
    }

    /**
     * Lock, unlock, lock-state and expel each read the session into a local once. Without a
     * session they do nothing or return false, and callbacks are not called.
     */
    public void lockMeet(Interactor.Callback<Void> callback) {
        MxSessionCoreImpl session = sessionProvider;
        if (session != null) {
            session.lockMeet(callback);
        }
    }

    public void unlockMeet(Interactor.Callback<Void> callback) {
        MxSessionCoreImpl session = sessionProvider;
        if (session != null) {
            session.unlockMeet(callback);
        }
    }

    public boolean isMeetLocked() {
        MxSessionCoreImpl session = sessionProvider;
        if (session != null) {
            return session.isMeetLocked();
        } else {
            return false;
        }
    }

    public void expelUser(SessionRoster roster, Interactor.Callback<Void> callback) {
        MxSessionCoreImpl session = sessionProvider;
        if (session != null) {
            session.expelUser(roster, callback);
        }
    }

    /**
     * Set only through setMeetStartedTimestamp; clearSessionState does not reset it.
     */
    private long meetStartedTimestamp = 0;

    public long getMeetStartedTimestamp() {
        return meetStartedTimestamp;
    }

    public void setMeetStartedTimestamp(long meetStartedTimestamp) {
        this.meetStartedTimestamp = meetStartedTimestamp;
    }

    /**
     * Returns null without a session.
     */
    public List<SessionRoster> getLeftRoster() {
        MxSessionCoreImpl session = sessionProvider;
        if (session != null) {
            return session.getLeftRosters();
        }
        return null;
    }

    private boolean reconnecting = false;

    public boolean isReconnecting() {
        return reconnecting;
    }

    /**
     * Posts event 263 and then leaves the meet when the user gives up waiting for the
     * reconnection.
     */
    public void cancelReconnect() {
        Log.i(TAG, "cancelReconnect: user click Cancel button");
        MxMeetBusProvider.post(new MxMeetBusProvider.MeetSelfEvent(263));
        leaveMeet(null);
    }

    /**
     * Invitees by org id, with key_no_org for ids without an org. invite fills it,
     * onParticipantJoined reads it, and clearSessionState clears it.
     */
    private Map<String, List<String>> inviteesByOrg = new HashMap<String, List<String>>();
}
