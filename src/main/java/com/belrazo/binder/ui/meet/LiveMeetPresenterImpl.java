/*
 * Drives the live meet screen as the presenter between a LiveMeetView and the process-wide
 * LiveMeetManager singleton, which holds the meet state. It can also hold an optional CallSession
 * when the meet was reached through a call. Calls must come in lifecycle order: initialize
 * registers on three event buses and creates the Foreground tracker, and onViewCreate attaches the
 * view and copies the current call and meet state into it. onViewDestroy then detaches the view,
 * and cleanup unregisters from the buses. User actions call LiveMeetManager with callbacks that
 * show and hide progress on the view, while bus handlers keyed on numeric event ids push changes
 * to the view. Callbacks and bus handlers test the view for null, because they can run after
 * onViewDestroy has cleared it.
 */
package com.belrazo.binder.ui.meet;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.PhoneNumberUtils;
import android.util.Pair;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.ContactsSearchApi;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.core.audio.MXAudioManager;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.call.CallManager;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.call.BinderCallSession;
import com.belrazo.sdk2.meet.call.CallToMeetPresenter;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallStatus;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.parceler.Parcels;

public class LiveMeetPresenterImpl implements PageElementsDataProvider, LiveMeetPresenter<LiveMeetView> {
    static final String TAG = LiveMeetPresenterImpl.class.getSimpleName();
    /**
     * Set in onViewCreate and cleared in onViewDestroy, so it is null whenever no view is
     * attached. Every asynchronous callback must test it before use.
     */
    LiveMeetView view;

    /**
     * Null when the presenter is built with the no-arg constructor, which means a plain meet. When
     * non-null, leaveMeet hangs up the call instead of leaving the meet, and onViewCreate may show
     * the peer's info.
     */
    private final CallSession callSession;
    private FileImportInteractor fileImportInteractor;
    /**
     * Created in initialize and read by the 1030 roster handler, so initialize must run before
     * that event can arrive.
     */
    private Foreground foreground;
    /**
     * Receives the unique ID of each contact passed to inviteToMeet. Entries are only appended, so
     * inviting the same contact twice stores its ID twice.
     */
    private List<String> pendingInviteeIds = new ArrayList<>();
    /**
     * Holds the last element list delivered to getPageElements' subscription callback. It is
     * shared across calls for different pages, and the AtomicReference lets the callback and the
     * caller see the same value.
     */
    private AtomicReference<List<BinderPageElement>> pageElements = new AtomicReference<>();

    /**
     * A single instance is added to the MXAudioManager in onViewCreate and on audio event 1794,
     * and removed on 1795. Reusing the same instance lets removeSpeakerStateListener match it. It
     * only updates the speaker toggle while a view is attached.
     */
    private final MXAudioManager.SpeakerStateListener speakerStateListener = new MXAudioManager.SpeakerStateListener() {
        @Override
        public void onSpeakerStateUpdated(boolean isSpeaker) {
            if (view != null) {
                view.setSpeakerButtonChecked(isSpeaker);
            }
        }
    };

    /**
     * Builds a presenter with no call session, so all call-specific branches below are skipped.
     */
    public LiveMeetPresenterImpl() {
        this(null);
    }

    /**
     * The session is fixed for the presenter's lifetime and decides whether peer info, call state
     * and hang-up paths are used.
     */
    public LiveMeetPresenterImpl(CallSession callSession) {
        this.callSession = callSession;
    }

    /**
     * Registers on MxMeetBusProvider, on the otto BusProvider and on greenrobot's default
     * EventBus; the greenrobot bus delivers the onCallEvent handlers on the main thread. It then
     * prepares a FileImportInteractor bound to the meet's binder object.
     */
    @Override
    public void initialize(Void param) {
        MxMeetBusProvider.register(this);
        BusProvider.getInstance().register(this);
        EventBus.getDefault().register(LiveMeetPresenterImpl.this);
        // Foreground reports whether the app is in the background, which the video-join branch of
        // the roster handler checks.
        foreground = Foreground.init((Application) ApplicationDelegate.getContext());

        // The interactor is created either way, but it is initialized only when the meet already
        // has a binder object; otherwise just an error is logged.
        fileImportInteractor = new FileImportInteractorImpl();
        if (LiveMeetManager.getInst().getBinderObject() != null)
            fileImportInteractor.init(LiveMeetManager.getInst().getBinderObject());
        else
            Log.e(TAG, "binderObject is null!");
    }

    /**
     * Undoes the three registrations made in initialize, so no more bus events reach this
     * presenter. It leaves the view field and the speaker listener untouched.
     */
    @Override
    public void cleanup() {
        MxMeetBusProvider.unregister(LiveMeetPresenterImpl.this);
        BusProvider.getInstance().unregister(LiveMeetPresenterImpl.this);
        EventBus.getDefault().unregister(LiveMeetPresenterImpl.this);
    }

    /**
     * Attaches the view and syncs it in two stages. First, for a call session, it shows the peer's
     * name, avatar and call state. Then, if a meet is in progress, it syncs the meet id,
     * recording, host, audio, chat badge, link, sharing and speaker state; otherwise it tells the
     * view the meet has been left.
     */
    @Override
    public void onViewCreate(LiveMeetView view) {
        this.view = view;
        Log.i(TAG, "onViewCreate()");
        // Show peer info for a call session
        boolean isMxAudio = this.callSession instanceof BinderCallSession;
        boolean isPbx = this.callSession instanceof CallToMeetPresenter;
        // Only BinderCallSession and CallToMeetPresenter sessions get peer info. For any other
        // session, including null, both instanceof tests are false and the whole block is skipped.
        if (isMxAudio || isPbx) {
            if (isMxAudio) {
                CallSession session = this.callSession;
                if (session == null) {
                    Log.w(TAG, "showPeerInfoForMXAudio: no call session!");
                } else {
                    // Show the peer's name
                    User user = session.getPeer();
                    if (user != null) {
                        // The peer is cast to UserImpl to reach its UserObject, whose name and
                        // initials are shown. A null or empty name is passed to the view as null.
                        UserObject userObject = ((UserImpl) user).getUserObject();
                        String peerName = userObject.getName();
                        if (!StringUtils.isEmpty(peerName)) {
                            this.view.showPeerName(peerName);
                        } else {
                            this.view.showPeerName(null);
                        }

                        // Show the peer's avatar
                        user.fetchAvatar(new com.belrazo.sdk.common.ApiCallback<String>() {
                            @Override
                            public void onCompleted(String avatarPath) {
                                // The avatar arrives asynchronously, so the view is checked again.
                                // Success passes the avatar path, an error passes a null path, and
                                // both pass the peer's initials.
                                if (LiveMeetPresenterImpl.this.view != null) {
                                    LiveMeetPresenterImpl.this.view.showPeerAvatar(
                                        avatarPath, UserNameUtil.getInitials(userObject));
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                if (LiveMeetPresenterImpl.this.view != null) {
                                    LiveMeetPresenterImpl.this.view.showPeerAvatar(
                                        null, UserNameUtil.getInitials(userObject));
                                }
                            }
                        });
                    } else {
                        // With no peer user, both the name and the avatar are cleared by passing
                        // nulls.
                        this.view.showPeerName(null);
                        this.view.showPeerAvatar(null, null);
                    }
                }
            } else if (isPbx) {
                CallSession session = this.callSession;
                if (session == null) {
                    Log.w(TAG, "showPeerInfoForPBX: no call session!");
                } else {
                    // On the PBX path the peer data comes from the Call object instead of a User;
                    // a missing call only logs a warning.
                    Call call = ((CallToMeetPresenter) session).getCall();
                    if (call == null) {
                        Log.w(TAG, "showPeerInfoForPBX: no call object!");
                    } else {
                        // Final so the avatar callbacks below can use it for initials, even when
                        // it is empty.
                        final String displayName = call.getDisplayName();
                        if (!StringUtils.isEmpty(displayName)) {
                            this.view.showPeerName(displayName);
                        } else {
                            this.view.showPeerName(null);
                            // With no display name, the SIP user name is treated as a phone number
                            // and used to look up a directory member on the server. An empty SIP
                            // user name skips the search.
                            final String sipUserName = call.getSipUserName();
                            if (!StringUtils.isEmpty(sipUserName)) {
                                Log.i(TAG, "searchOnline(), search from server.");
                                ContactsSearchApi.getInstance().searchOnline(sipUserName, new com.belrazo.binder.model.interactor.Interactor.Callback<List<BizGroupMember>>() {
                                    @Override
                                    public void onCompleted(List<BizGroupMember> data) {
                                        Log.i(TAG, "searchOnline(), completed.");
                                        if (data != null) {
                                            // Uses PhoneNumberUtils.compare, so numbers that
                                            // differ only in formatting still match. Only the
                                            // first matching member is added as a contact, because
                                            // the loop breaks right after the addContact call.
                                            for (BizGroupMember member : data) {
// Match the member by any of its phone numbers
                                                if (PhoneNumberUtils.compare(member.getExtPhoneNum(), sipUserName) ||
                                                    PhoneNumberUtils.compare(member.getPhoneNum(), sipUserName) ||
                                                    PhoneNumberUtils.compare(member.getWorkPhoneNum(), sipUserName)) {
                                                    // The result of addContact is ignored; only a
                                                    // failure is logged.
                                                    CallManager.getInstance().addContact(member.getUserId(), new com.belrazo.sdk.common.ApiCallback() {
                                                        @Override
                                                        public void onCompleted(Object result) {

                                                        }

                                                        @Override
                                                        public void onError(int errorCode, String errorMsg) {
                                                            Log.e(TAG, "searchOnline: errorCode={}, errorMsg={}", errorCode, errorMsg);
                                                        }
                                                    });
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        Log.e(TAG, "searchOnline(), errorCode={}, message={}", errorCode, message);
                                    }
                                });
                            }
                        }

                        // The peer avatar is fetched whether or not a display name was found.
                        call.fetchPeerAvatar(new com.belrazo.sdk.common.ApiCallback<String>() {
                            @Override
                            public void onCompleted(String avatarPath) {
                                if (LiveMeetPresenterImpl.this.view != null) {
                                    LiveMeetPresenterImpl.this.view.showPeerAvatar(avatarPath, UserNameUtil.getInitials(displayName, ""));
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                if (LiveMeetPresenterImpl.this.view != null) {
                                    LiveMeetPresenterImpl.this.view.showPeerAvatar(null, UserNameUtil.getInitials(displayName, ""));
                                }
                            }
                        });
                    }
                }
            }
            // Reached only for the two session types above, so callSession is non-null here. The
            // view gets the current state now, and later changes arrive through onCallEvent.
            this.view.onCallStateChanged(this.callSession.getCallState());
        }

        // If a meet in progress, synchronize UI status
        if (LiveMeetManager.getInst().isMeetInProgress()) {
            // Reads the meet id, recording status and host flag fresh from the manager instead of
            // caching them in the presenter.
            String id = LiveMeetManager.getInst().getMeetId();
            this.view.setMeetId(id);
            MxSession.RecordingStatus result = LiveMeetManager.getInst().getRecordingStatus();
            view.setRecordingState(result);
            // Leave button depends on whether I am the host
            view.setLeaveButton(isHost());

            // Audio status
            SessionRoster myRoster = getMyself();
            // Passes my own roster entry from the manager to the view for the audio button.
            view.setAudioButtonStatus(myRoster);

            // Chat badge
            try {
                // The view may throw ChatWindowAlreadyShownException here. In this method it is
                // only printed and the unread count is left alone, while the chat event handler
                // resets the count.
                this.view.setChatBadge(LiveMeetManager.getInst().getUnreadMessageCount());
            } catch (LiveMeetView.ChatWindowAlreadyShownException e) {
                e.printStackTrace();
            }

            // Show meet link
            view.setMeetLink(LiveMeetManager.getInst().getMeetUrl());

            // Sharing button
            view.setSharingButton(isSharingSupported());
            view.setSharingButtonSelected(false);
            if (isScreenShareStarted()) {
                // A non-presenter either already has a screen share provider, so the view just
                // shows the share, or must first join the screen share session.
                if (!isPresenter()) {
                    if (LiveMeetManager.getInst().getScreenShareProvider() != null) {
                        view.onScreenShareStarted();
                    } else {
                        LiveMeetManager.getInst().joinScreenShare(new ApiCallback() {
                            @Override
                            public void onCompleted(Object result) {
                            }

                            @Override
                            public void onFailed(SessionError e) {
                                if (LiveMeetPresenterImpl.this.view == null)
                                    return;

                                // Only error code 520 from the join shows a message; other
                                // failures are silent. A join that succeeds does nothing in its
                                // callback.
                                if (520 == e.getErrorCode()) {
                                    LiveMeetPresenterImpl.this.view.showError(ApplicationDelegate.getString(R.string.There_Are_No_Active_Screen_Share_Sessions_To_Join));
                                }
                            }
                        });
                    }
                } else {
                    view.setSharingButtonSelected(true);
                }
            } else if (isFileShareStarted()) {
                Log.d(TAG, "onViewCreate fileSharing is started, join it");
                // When a file share is active it is joined right away, and the view switches to it
                // only after the join completes. A failed join is ignored.
                LiveMeetManager.getInst().joinFileShare(new ApiCallback() {
                    @Override
                    public void onCompleted(Object o) {
                        if (LiveMeetPresenterImpl.this.view == null)
                            return;
                        LiveMeetPresenterImpl.this.view.onFileShareStarted();
                        // isPresenter is evaluated when the callback runs, not when the join was
                        // started.
                        LiveMeetPresenterImpl.this.view.setSharingButtonSelected(isPresenter());
                    }

                    @Override
                    public void onFailed(SessionError sessionError) {

                    }
                });
            }
            // Listen to the MXAudioManager speaker changed event
            if (LiveMeetManager.getInst().getMyRoster() != null) {
                // The speaker listener is attached here only when my roster is in the VoIP channel
                // and an audio manager exists. The 1794 audio event handler also attaches it.
                if (LiveMeetManager.getInst().getMyRoster().isInVoipChannel()) {
                    MXAudioManager audioManager = LiveMeetManager.getInst().getMXAudioManager();
                    if (audioManager != null) {
                        // Listen to the MXAudioManager speaker status changed event.
                        audioManager.addSpeakerStateListener(speakerStateListener);
                        // Set the initial speaker status
                        this.view.setSpeakerButtonChecked(audioManager.isSpeakerphoneOn());
                    }
                }
            }
        } else {
            // With no meet in progress the view is told the meet was left, and no meet state is
            // synced.
            this.view.onMeetLeft();
        }
    }

    /**
     * Only drops the view reference. Bus registrations and the speaker listener stay until cleanup
     * or audio event 1795, and their handlers skip view work while the field is null.
     */
    @Override
    public void onViewDestroy() {
        Log.i(TAG, "onViewDestroy()");
        this.view = null;
    }

    /**
     * Handles only CALL_STATE_CHANGED, and only while a view is attached. A CONNECTED state
     * repeats part of onViewCreate's sync: meet id, recording, leave button, audio status and the
     * sharing button.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(MXAudioCallManager.CallSessionEvent event) {
        MXAudioCallManager.CallSessionEventType eventType = event.getEventType();
        Log.i(TAG, "onCallEvent: eventType={}", eventType);
        if (eventType == MXAudioCallManager.CallSessionEventType.CALL_STATE_CHANGED) {
            // The event payload is cast to CallStatus for this event type.
            CallStatus state = (CallStatus) event.getData();
            Log.i(TAG, "onCallEvent: state={}", state);
            if (this.view != null) {
                this.view.onCallStateChanged(state);
                if (state == CallStatus.CONNECTED) {
                    if (this.callSession != null) {
                        // The meet id comes from the call session's meet, which may be null, in
                        // which case the id is left as it was.
                        Meet meet = this.callSession.getMeet();
                        if (meet != null) {
                            this.view.setMeetId(meet.getID());
                        }
                    }
                    MxSession.RecordingStatus result = LiveMeetManager.getInst().getRecordingStatus();
                    view.setRecordingState(result);

                    // Leave button depends on whether I am the host
                    view.setLeaveButton(isHost());

                    // Audio status
                    SessionRoster myRoster = getMyself();
                    view.setAudioButtonStatus(myRoster);

                    view.setSharingButton(isSharingSupported());
                }
            }
        }
    }

    /**
     * Acts on UPDATE events only for the call owned by this presenter's CallToMeetPresenter
     * session. The equals check drops events about any other call, and a missing session call
     * returns early.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(PBXCallManager.CallEvent event) {
        if (event.getEventType() == PBXCallManager.CallEventType.UPDATE) {
            Log.i(TAG, "onCallsUpdated");
            if (this.callSession instanceof CallToMeetPresenter) {
                Call call = ((CallToMeetPresenter) callSession).getCall();
                if (call == null)
                    return;

                if (!call.equals(event.getCall()))
                    return;

                if (this.view != null) {
                    // The status is read from the event's call, which at this point equals the
                    // session's call.
                    this.view.onCallStateChanged(event.getCall().getCallStatus());
                }
            }
        }
    }

    /**
     * A failed reconnect is shown to the view as an ended call; other session event types are only
     * logged.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(PBXCallManager.CallSessionEvent event) {
        PBXCallManager.CallSessionEventType eventType = event.getEventType();
        Log.i(TAG, "onCallEvent: eventType={}", eventType);
        if (eventType == PBXCallManager.CallSessionEventType.RECONNECT_FAILED) {
            Log.i(TAG, "onCallEvent: RECONNECT_FAILED");
            if (this.view != null)
                this.view.onCallStateChanged(CallStatus.ENDED);
        }
    }

    /**
     * Example: with document sharing enabled and screen sharing disabled, a non-flexible meet
     * returns true only for the presenter. With both share features disabled it returns false for
     * every role.
     */
    @Override
    public boolean isSharingSupported() {
        // Check if the share feature is enabled or not.
        boolean hasShareFeature = MXUIFeatureConfig.hasShareDocument() || MXUIFeatureConfig.hasShareScreen();
        if (hasShareFeature) {
            // Sharing is allowed in a flexible meet or for the presenter
            boolean hasSharingPermission = LiveMeetManager.getInst().isFlexible() || isPresenter();
            return hasSharingPermission;
        } else {
            return false;
        }
    }

    /**
     * Needs the video flag plus either the host role or the attendee video flag. For example, an
     * attendee gets false when hasVideoForAttendee is false, even though hasVideo is true.
     */
    @Override
    public boolean isVideoSupported() {
        return MXUIFeatureConfig.hasVideo() && (isHost() || MXUIFeatureConfig.hasVideoForAttendee());
    }

    /**
     * True when either telephony or VoIP is enabled in the feature config; the meet itself is not
     * consulted.
     */
    @Override
    public boolean isVoIPSupported() {
        return MXUIFeatureConfig.hasTelephony() || MXUIFeatureConfig.hasVOIP();
    }

    /**
     * Does nothing when no meet is in progress. For a call session it shows progress, hangs up
     * through endCall and returns, so the end-meet listener and the personal room refresh below
     * run only for plain meets.
     */
    @Override
    public void leaveMeet() {
        if (!LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "leaveMeet(), no meet in progress!");
            return;
        }

        if (this.view != null) {
            this.view.showProgress();
        }

        if (this.callSession != null) {
            endCall();
            return;
        }

        // Keep the meet id for the callback
        final String meetId = LiveMeetManager.getInst().getMeetId();
        // The manager decides between leaving and ending; either outcome hides progress before
        // anything else.
        LiveMeetManager.getInst().leaveOrEndMeet(new ApiCallback() {
            @Override
            public void onCompleted(Object o) {
                if (view != null)
                    view.hideProgress();
                // The end-meet listener is told only on success and only when a meet id was
                // captured.
                if (MXUICustomizer.getOnEndMeetListener() != null && meetId != null) {
                    MXUICustomizer.getOnEndMeetListener().onMeetEnded(meetId);
                }
                // When the left meet was the user's personal room, its subscription is dropped and
                // created again. The freshly delivered room object is then passed to
                // notifyMeetRoomUpdated.
                if (MyProfileInteractorImpl.getInstance().getPersonalRoom() != null
                        && MyProfileInteractorImpl.getInstance().getPersonalRoom().getSessionKey().equals(meetId)) {
                    MyProfileInteractorImpl.getInstance().unsubscribeMeetRoom(meetId);
                    MyProfileInteractorImpl.getInstance().subscribeMeetRoom(meetId, new Interactor.Callback() {
                        @Override
                        public void onCompleted(Object data) {
                            BinderObject meetRoom = (BinderObject) data;
                            MyProfileInteractorImpl.getInstance().notifyMeetRoomUpdated(meetRoom);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                        }
                    });
                }
            }

            @Override
            public void onFailed(SessionError e) {
                if (view != null)
                    view.hideProgress();
                // Failures go to the customizer's end-meet listener and to the view, both with the
                // same code and message.
                if (MXUICustomizer.getOnEndMeetListener() != null) {
                    MXUICustomizer.getOnEndMeetListener().onMeetEndFailed(e.getErrorCode(), e.getErrorMessage());
                }
                if (view != null)
                    view.onMeetLeftFailed(e.getErrorCode(), e.getErrorMessage());
            }
        });
    }

    /**
     * Does nothing when there is no VoIP provider. muteSelf gets a null callback, so its outcome
     * is not reported.
     */
    @Override
    public void muteMyself() {
        Log.i(TAG, "muteMyself()");
        if (LiveMeetManager.getInst().getVoipProvider() != null) {
            LiveMeetManager.getInst().getVoipProvider().muteSelf(null);
        }
    }

    /**
     * Mirrors muteMyself: without a VoIP provider nothing happens, and the outcome is not
     * reported.
     */
    @Override
    public void unmuteMyself() {
        Log.i(TAG, "unmuteMyself()");
        if (LiveMeetManager.getInst().getVoipProvider() != null) {
            LiveMeetManager.getInst().getVoipProvider().unmuteSelf(null);
        }
    }

    /**
     * Asks the manager to mute all participants and reports the result as a success or failure
     * toast.
     */
    @Override
    public void muteAll() {
        Log.i(TAG, "muteAll()");
        LiveMeetManager.getInst().muteAll(new ApiCallback() {
            @Override
            public void onCompleted(Object o) {
                if (view != null)
                    view.showToastMessage(R.string.Muted_Successfully);
            }

            @Override
            public void onFailed(SessionError sessionError) {
                if (view != null)
                    view.showToastMessage(R.string.Failed_to_Mute);
            }
        });
    }

    /**
     * The request is dropped when the manager has no audio manager.
     */
    @Override
    public void turnonSpeaker(boolean on) {
        Log.i(TAG, "turnonSpeaker on = {}", on);
        MXAudioManager audioManager = LiveMeetManager.getInst().getMXAudioManager();
        if (audioManager != null) {
            audioManager.forceSpeakerOn(on);
        }
    }

    @Override
    public SessionRoster getMyself() {
        return LiveMeetManager.getInst().getMyRoster();
    }

    /**
     * voip is passed to joinAudio together with a fixed true. On success the speaker toggle is
     * synced from the audio manager; on failure progress is hidden and the error goes to the view.
     */
    @Override
    public void joinAudioConf(boolean voip) {
        if (view != null)
            view.showAudioProgress();

        LiveMeetManager.getInst().joinAudio(voip, true,
                new LiveMeetManager.OnAudioAutoJoinCallback() {
            @Override
            public void onAudioAutoJoined() {
                if (view != null) {
                    view.hideAudioProgress();
                    MXAudioManager audioManager = LiveMeetManager.getInst().getMXAudioManager();
                    if (audioManager != null) {
                        view.setSpeakerButtonChecked(audioManager.isSpeakerphoneOn());
                    }
                }
            }

            @Override
            public void onAudioAutoJoinFailed(SessionError error) {
                if (view != null) {
                    view.hideAudioProgress();
                    view.onSessionError(error);
                }
            }
        });
    }

    /**
     * Progress is hidden on either outcome, and a failure is not reported in any other way.
     */
    @Override
    public void leaveAudioConf() {
        if (view != null)
            view.showAudioProgress();
        LiveMeetManager.getInst().leaveAudio(new ApiCallback() {
            @Override
            public void onCompleted(Object result) {
                if (view != null)
                    view.hideAudioProgress();
            }

            @Override
            public void onFailed(SessionError e) {
                if (view != null)
                    view.hideAudioProgress();
            }
        });
    }

    @Override
    public boolean isAudioStarted() {
        return LiveMeetManager.getInst().isAudioStarted();
    }

    @Override
    public boolean isFileShareStarted() {
        return LiveMeetManager.getInst().isFileSharingStarted();
    }

    @Override
    public boolean isScreenShareStarted() {
        return LiveMeetManager.getInst().isScreenSharingStarted();
    }

    /**
     * On success the view switches to panel 2; a failure only hides progress.
     */
    @Override
    public void startShareExistFiles() {
        if (this.view != null)
            this.view.showProgress();

        LiveMeetManager.getInst().startShareExistedFiles(new ApiCallback() {
            @Override
            public void onCompleted(Object o) {
                if (view != null) {
                    view.hideProgress();
                    view.switchToPanel(2);
                }
            }

            @Override
            public void onFailed(SessionError sessionError) {
                if (view != null)
                    view.hideProgress();
            }
        });
    }

    /**
     * The subject is passed unchanged to the whiteboard share, and errors only hide progress.
     */
    @Override
    public void startWhiteBoard(String subject) {
        if (this.view != null)
            this.view.showProgress();
        LiveMeetManager.getInst().startShareWhiteBoard(subject, new ApiCallback() {
            @Override
            public void onCompleted(Object o) {
                if (view != null)
                    view.hideProgress();
            }

            @Override
            public void onFailed(SessionError sessionError) {
                if (view != null)
                    view.hideProgress();
            }
        });
    }

    /**
     * Rejects a null or empty path with an error before anything is sent to the manager.
     */
    @Override
    public void startShareFile(String path) {
        if (TextUtils.isEmpty(path)) {
            if (this.view != null)
                this.view.showError("The file Path is empty!");
            return;
        }

        if (this.view != null)
            this.view.showProgress();

        LiveMeetManager.getInst().startShareWithFile(path, new ApiCallback() {
            @Override
            public void onCompleted(Object o) {
                if (view != null)
                    view.hideProgress();
            }

            @Override
            public void onFailed(SessionError sessionError) {
                // The failure is logged before the view check, so it is recorded even with no view
                // attached.
                Log.e(TAG, "onFailed: error={}", sessionError);
                if (view != null) {
                    view.hideProgress();
                    if (775 == sessionError.getErrorCode()) {
                        view.showFileConvertFailed(); }
                    view.showUploadFileErrorDialog(sessionError.getErrorCode(), sessionError.getErrorMessage());
                }
            }
        });
    }

    /**
     * Requires a VideoInfo with a non-empty path. A path that does not exist on disk returns
     * silently, with no error and no progress.
     */
    @Override
    public void startShareVideoFile(ImageProcessor.VideoInfo info) {
        if (info == null || android.text.TextUtils.isEmpty(info.path)) {
            if (this.view != null)
                this.view.showError("The file Path is empty!");
            return;
        }
        File imageFile = new File(info.path);
        if (!imageFile.exists()) {
            return;
        }

        if (this.view != null)
            this.view.showProgress();
        // Sends the absolute path with the info's width, height, background, thumbnail and length;
        // the second argument is always null here.
        LiveMeetManager.getInst().startShareVideoFile(imageFile.getAbsolutePath(),
                null, info.width, info.height,
                info.backgroupPath, info.thumbnailPath, info.length,
                new ApiCallback() {
                    @Override
                    public void onCompleted(Object o) {
                        if (view != null)
                            view.hideProgress();
                    }

                    @Override
                    public void onFailed(SessionError sessionError) {
                        if (view != null) {
                            view.hideProgress();
                            view.showUploadFileErrorDialog(sessionError.getErrorCode(), sessionError.getErrorMessage());
                        }
                    }
                });
    }

    /**
     * The view switches to floating before the share request is sent and is not switched back here
     * if the request fails.
     */
    @Override
    public void startScreenSharing(){
// Switch to floating mode
        if (this.view != null) {
            this.view.switchToFloating();
        }

        LiveMeetManager.getInst().startScreenShare(new ApiCallback() {
            @Override
            public void onCompleted(Object o) {
                Log.i(TAG, "onCompleted");
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "onFailed: error={}", error);
                // Only error 518 shows a message to the user; other failures are just logged.
                if (518 == error.getErrorCode()) {
                    if (view != null) {
                        view.showError(ApplicationDelegate.getString(R.string.You_Cant_Share_Your_Screen_Now_As_Another_Participant_Is_Sharing));
                    }
                }
            }
        });
    }

    /**
     * keepSession is passed unchanged to the manager; resumeScreenShare below does the same.
     */
    @Override
    public void pauseScreenShare(boolean keepSession) {
        LiveMeetManager.getInst().pauseScreenShare(keepSession);
    }

    @Override
    public void resumeScreenShare(boolean keepSession) {
        LiveMeetManager.getInst().resumeScreenShare(keepSession);
    }

    /**
     * Does nothing unless a meet is in progress. isScreenShare chooses between quitting the screen
     * share and the file share, and each success tells the view which kind ended.
     */
    @Override
    public void stopSharing(boolean isScreenShare) {
        if (!LiveMeetManager.getInst().isMeetInProgress()) {
            Log.w(TAG, "stopSharing(), meet not in progress!");
            return;
        }

        if (this.view != null)
            this.view.showProgress();
        if (isScreenShare) {
            LiveMeetManager.getInst().quitScreenShare(new ApiCallback() {
                @Override
                public void onCompleted(Object object) {
                    if (view != null) {
                        view.hideProgress();
                        view.onScreenShareEnded();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "stopFileShare(), code={}, message={}", error.getErrorCode(), error.getErrorMessage());
                    if (view != null) {
                        view.hideProgress();
                        // Only error 519 shows a message; other failures just hide progress.
                        if (519 == error.getErrorCode()) {
                            view.showError(ApplicationDelegate.getString(R.string.You_Cant_Stop_The_Screen_Sharing_As_You_Are_Not_Host));
                        }
                    }
                }
            });
        } else {
            LiveMeetManager.getInst().quitFileShare(new ApiCallback() {

                @Override
                public void onCompleted(Object result) {
                    if (null != view) {
                        view.hideProgress();
                        view.onFileShareEnded();
                    }
                }

                @Override
                public void onFailed(SessionError e) {
                    Log.e(TAG, "onFailed error=" + e);
                    if (null != view) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Ends the screen share for everyone through the manager and updates the view. It then
     * forwards the outcome to userCallback, which may be null.
     */
    @Override
    public void forceEndScreenSharing(final com.belrazo.meetsdk.ApiCallback<Void> userCallback) {
        if (this.view != null)
            this.view.showProgress();

        LiveMeetManager.getInst().forceendScreenShare(new ApiCallback() {
            @Override
            public void onCompleted(Object result) {
                if (view != null) {
                    view.hideProgress();
                    view.onScreenShareEnded();
                }
                if (userCallback != null)
                    userCallback.onCompleted(null);
            }

            @Override
            public void onFailed(SessionError e) {
                if (view != null)
                    view.hideProgress();
                if (userCallback != null)
                    userCallback.onFailed(e);
            }
        });
    }

    /**
     * Works like forceEndScreenSharing but for file presenting. The view hears that the file share
     * ended before userCallback runs.
     */
    @Override
    public void forceEndFilePresenting(final com.belrazo.meetsdk.ApiCallback<Void> userCallback) {
        if (this.view != null)
            this.view.showProgress();
        LiveMeetManager.getInst().endFilePresenting(new ApiCallback() {

            @Override
            public void onCompleted(Object result) {
                if (view != null) {
                    view.hideProgress();
                    view.onFileShareEnded();
                }
                if (userCallback != null)
                    userCallback.onCompleted(null);
            }

            @Override
            public void onFailed(SessionError e) {
                Log.e(TAG, "onFailed error=" + e);
                if (view != null)
                    view.hideProgress();
                if (userCallback != null)
                    userCallback.onFailed(e);
            }
        });
    }

    @Override
    public boolean isHost() {
        return LiveMeetManager.getInst().isHost();
    }

    @Override
    public boolean isPresenter() {
        return LiveMeetManager.getInst().isPresenter();
    }

    /**
     * Returns the MxSessionProvider status type that startRecording compares against. onViewCreate
     * uses the manager's MxSession.RecordingStatus instead.
     */
    @Override
    public MxSessionProvider.MxRecordingStatus getRecordingStatus() {
        return LiveMeetManager.getInst().getMxRecordingStatus();
    }

    /**
     * Maps the current status to the next one: PAUSED becomes RESUMED, STARTED is left as is, and
     * any other status, such as STOPPED, becomes STARTED.
     */
    @Override
    public void startRecording() {
        MxSessionProvider.MxRecordingStatus status = getRecordingStatus();
        if (status == MxSessionProvider.MxRecordingStatus.PAUSED)
            LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.RESUMED);
        else if (status != MxSessionProvider.MxRecordingStatus.STARTED)
            LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.STARTED);
    }

    /**
     * Sets PAUSED unconditionally, without reading the current status; stopRecording below does
     * the same with STOPPED.
     */
    @Override
    public void pauseRecording() {
        LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.PAUSED);
    }

    @Override
    public void stopRecording() {
        LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.STOPPED);
    }

    /**
     * position is passed unchanged to startVideo. Only error 1283 shows a message; success and
     * other errors are silent.
     */
    @Override
    public void turnOnCamera(int position) {
        LiveMeetManager.getInst().startVideo(position, new ApiCallback() {
            @Override
            public void onCompleted(Object result) {
            }

            @Override
            public void onFailed(SessionError e) {
                if (1283 == e.getErrorCode()) {
                    if (view != null)
                        view.showError(ApplicationDelegate.getString(R.string.There_Is_No_Connected_Camera));
                }
            }
        });
    }

    /**
     * When other participants' video is running, only my video is turned off so the video session
     * stays joined. Otherwise the whole video session is left.
     */
    @Override
    public void turnoffCamera() {
        if (LiveMeetManager.getInst().isOtherVideoStarted()) {
            LiveMeetManager.getInst().turnOffMyVideo(new ApiCallback() {
                @Override
                public void onCompleted(Object result) {
                }

                @Override
                public void onFailed(SessionError e) {
// Only log the failure.
                    Log.e(TAG, "turnoffCamera failed and errorCode={} errorMsg={}",
                            e.getErrorCode(), e.getErrorMessage());
                }
            });
        } else {
            LiveMeetManager.getInst().leaveVideo();
        }
    }

    @Override
    public void checkVideoStatus() {
        if (LiveMeetManager.getInst().isOtherVideoStarted()) {
            if (!LiveMeetManager.getInst().isVideoSessionJoined())
                LiveMeetManager.getInst().joinVideo(new ApiCallback() {
                    @Override
                    public void onCompleted(Object result) {
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(TAG, "Join video in onResume failed, errorCode={}, errorMessage={}",
                                error.getErrorCode(), error.getErrorMessage());
                        // Only error 1285 reaches the view, with a message asking the user to quit
                        // and rejoin; other errors are only logged.
                        if (1285 == error.getErrorCode()) {
                            if (view != null) {
                                view.onVideoSessionJoinFailed(error.getErrorCode(),
                                ApplicationDelegate.getString(R.string.Unable_To_Join_Video_Please_Quit_And_Rejoin));
                            }
                        }
                    }
                });
        } else if (LiveMeetManager.getInst().isMyVideoStarted()) {
// My video is still on, keep the video session
        } else if (LiveMeetManager.getInst().isVideoSessionJoined()) {
            LiveMeetManager.getInst().leaveVideo();
        }
    }

    /**
     * The manager's count is reset before the badge is set to zero, so the count is cleared even
     * when the view throws ChatWindowAlreadyShownException.
     */
    @Override
    public void markChatMessagesAsRead() {
        LiveMeetManager.getInst().resetUnreadMessageCount();
        try {
            if (this.view != null) {
                this.view.setChatBadge(0);
            }
        } catch (LiveMeetView.ChatWindowAlreadyShownException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasFileToSave() {
        return LiveMeetManager.getInst().hasFilesToSave();
    }

    /**
     * Handles meet-level events by id. 267 passes param1, cast to Boolean, to the lock indication;
     * 265 hides progress; 257 ends the meet. Other ids are ignored.
     */
    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetSelfEvent event) {
        switch (event.getId()) {
            case 267: {
                if (null != this.view) {
                    this.view.showLockIndication((Boolean) event.param1);
                }
                break;
            }
            case 265: {
                if (null != this.view) {
                    this.view.hideProgress();
                }
            }
            break;
            case 257: {
                if (null != MXUICustomizer.getOnEndMeetListener()) {
                    // The session key is read only while the meet is still in progress, so the
                    // end-meet listener is skipped when the manager no longer has a meet. The view
                    // is told the meet ended either way.
                    String sessionKey = null;
                    if (LiveMeetManager.getInst().isMeetInProgress()) {
                        sessionKey = LiveMeetManager.getInst().getMeetId();
                    }
                    if (null != sessionKey) {
                        MXUICustomizer.getOnEndMeetListener().onMeetEnded(sessionKey);
                    }
                }
                if (null != this.view) {
                    this.view.onMeetEnded();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Handles roster events by id; 1027 and 1029 are accepted and ignored. The event's roster is
     * read only in the 1025 and 1026 branches.
     */
    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRosterEvent event) {
        int eventId = event.getId();
        switch (eventId) {
            case 1025: {
                // Hosts are included in this count, which feeds both the call-size check and the
                // auto-recording threshold below.
                final int joinedCount = countJoinedParticipants(true);
                if (callSession != null) {
                    // A peer counts as invited when the roster entry is not me and is still
                    // waiting for a response.
                    final boolean peerInvited = !event.roster.isMyself() && event.roster.getInvitedState() == SessionRoster.InviteState.WAIT_FOR_RESPONSE;
                    if (this.view != null) {
                        // More than two joined participants is too many for a call; for example,
                        // me, the peer and one more gives 3 and calls onCallUserExceed. Otherwise
                        // a pending invitation triggers a second check against the meet session's
                        // participant list.
                        if (joinedCount > 2) {
                            this.view.onCallUserExceed();
                        } else if (peerInvited) {
                            int participantCount = 0;
                            if (callSession != null) {
                                final MeetSession meetSession = callSession.getMeetSession();
                                if (meetSession != null) {
                                    final List<MeetParticipant> participants = meetSession.getParticipants();
                                    participantCount = participants != null ? participants.size() : 0;
                                }
                            }
                            if (participantCount > 2) {
                                this.view.onCallUserExceed();
                            }
                        }
                    }
                }
// Start recording automatically when enabled and at least two participants joined
                if ("Belrazo SDK".equals(ApplicationDelegate.getInstance().getBizServerFactory().
                        getProvider().getUserAgent())) {
                    // Reached only when the server provider's user agent equals the fixed string.
                    // Recording then starts only if none exists, auto recording is enabled and at
                    // least two participants joined, for example a host and one attendee.
                    MxSession.RecordingStatus status = LiveMeetManager.getInst().getRecordingStatus();
                    if (MxSession.RecordingStatus.None == status && MXUIFeatureConfig.isAutoRecordingEnabled() && joinedCount >= 2) {
                        LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.STARTED);
                    }
                }
                break;
            }
            case 1026: {
                final SessionRoster roster = event.roster;
                // Only changes to my own roster entry update the leave button and audio status;
                // other entries are ignored here.
                if (roster.isMyself()) {
                    if (this.view != null) {
                        this.view.setLeaveButton(roster.isHost());
                        this.view.setAudioButtonStatus(roster);
                    }
                }
                break;
            }
            case 1027: {
                break;
            }
            case 1029: {
                break;
            }
            case 1028: {
                if (null != this.view) {
                    if (LiveMeetManager.getInst().isMeetInProgress()) {
                        // The current presenter is read from the manager, not from the event.
                        this.view.onPresenterChanged(LiveMeetManager.getInst().getPresenter());
                    }
                }
                break;
            }
            case 1030: {
                // While the app is in the background the event is dropped without joining.
                // checkVideoStatus joins when others' video is running and the session is not
                // joined.
                if (foreground.isBackground()) {
                    break;
                }
                LiveMeetManager.getInst().joinVideo(new ApiCallback() {
                    @Override
                    public void onCompleted(Object result) {
                    }

                    @Override
                    public void onFailed(SessionError e) {
                        Log.e(TAG, "joinVideo(), errorCode={}, message={}", e.getErrorCode(), e.getErrorMessage());
                        // Only error 1285 reaches the view; every failure is logged.
                        if (1285 == e.getErrorCode()) {
                            if (view != null)
                                view.onVideoSessionJoinFailed(e.getErrorCode(),
                                        ApplicationDelegate.getString(R.string.Unable_To_Join_Video_Please_Quit_And_Rejoin));
                        }
                    }
                });
                break;
            }
            case 1031: {
                // Leaves the video session with no callback.
                LiveMeetManager.getInst().leaveVideo();
                break;
            }
            case 1032: {
                if (null != this.view) {
                    // param1 is compared by reference with Boolean.TRUE, so only that instance
                    // counts as true. Any other value, including null, takes the closed branch;
                    // the same test is used for 1033.
                    if (event.param1 == Boolean.TRUE) {
                        this.view.onCameraOpened();
                    } else {
                        this.view.onCameraClosed();
                    }
                }
                break;
            }
            case 1033: {
                if (null != this.view) {
                    if (event.param1 == Boolean.TRUE) {
                        this.view.onVideoSessionJoinSuccess();
                    } else {
                        this.view.onVideoSessionLeaveSuccess();
                    }
                }
                break;
            }
            case 1034: {
                if (null != this.view) {
                    if (LiveMeetManager.getInst().isMeetInProgress()) {
                        this.view.onHostChanged(LiveMeetManager.getInst().isHost());
                    }
                }
                break;
            }
            case 1035: {
                if (null != this.view) {
                    this.view.onReclaimHostSuccess();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Handles audio events by id; ids not listed are ignored. 1793 resyncs the speaker toggle,
     * 1800 shows audio progress, and 1798 and 1799 enable and disable voice.
     */
    @Subscribe
    public void onAudioEvent(MxMeetBusProvider.AudioEvent event) {
        switch (event.getId()) {
            case 1793: {
                if (view != null) {
                    MXAudioManager audioManager = LiveMeetManager.getInst().getMXAudioManager();
                    if (audioManager != null) {
                        view.setSpeakerButtonChecked(audioManager.isSpeakerphoneOn());
                    }
                }
                break;
            }
            case 1800: {
                if (view != null) {
                    view.showAudioProgress();
                }
                break;
            }
            // The listener is attached before the view check, so speaker tracking starts even with
            // no view. With a view, audio progress is hidden and auto screen off is turned on.
            case 1794: {
                MXAudioManager audioManager = LiveMeetManager.getInst().getMXAudioManager();
                if (audioManager != null) {
                    // Listen to the MXAudioManager status changed event.
                    audioManager.addSpeakerStateListener(speakerStateListener);
                    // Update the initial speaker status, here we just force to refresh
                    // the speaker status.
                    speakerStateListener.onSpeakerStateUpdated(audioManager.isSpeakerphoneOn());
                }
                if (null != view) {
                    view.hideAudioProgress();
                    view.toggleAutoScreenOff(true);
                }
                break;
            }
            case 1795: {
                // The same listener instance is removed, so later speaker changes stop reaching
                // the presenter. param1 is cast to SessionError and handed to the view with the
                // audio-left notice.
                MXAudioManager audioManager = LiveMeetManager.getInst().getMXAudioManager();
                if (audioManager != null) {
                    audioManager.removeSpeakerStateListener(speakerStateListener);

                }
                if (view != null) {
                    view.hideAudioProgress();
                    SessionError error = (SessionError) event.param1;
                    view.onAudioLeft(error);
                    view.toggleAutoScreenOff(false);
                }
                break;
            }
            case 1798: {
                if (view != null) {
                    view.enableVoice(true);
                }
                break;
            }
            case 1799: {
                if (view != null) {
                    view.enableVoice(false);
                }
                break;
            }
        }
    }

    /**
     * Only id 1281 is handled, and the event tag is cast to MxSession.RecordingStatus.
     */
    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRecordEvent event) {
        if (event.getId() == 1281) {
            if (null != view) {
                this.view.setRecordingState((MxSession.RecordingStatus) event.getTag());
            }
        }
    }

    /**
     * Maps share event ids to view callbacks; ids not listed are ignored. The annotation and
     * bubble cases pass the event params cast to the types the view expects.
     */
    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetShareEvent event) {
        switch (event.getId()) {
            case 519: {
                // The screen share is shown only to non-presenters in a running meet.
                if (null != view && LiveMeetManager.getInst().isMeetInProgress() && !LiveMeetManager.getInst().isPresenter()) {
                    view.onScreenShareStarted();
                }
                break;
            }
            case 517: {
                if (null != view) {
                    this.view.onFileShareStarted();
                }
                break;
            }
            case 514: {
                if (null != view) {
                    view.onSharingPageSwitched();
                }
                break;
            }
            case 518: {
                if (null != view) {
                    this.view.onFileShareEnded();
                }
                break;
            }
            case 520: {
                if (null != view) {
                    view.onScreenShareEnded();
                }
                break;
            }
            case 521: {
                if (null != view) {
                    view.onPickImage();
                }
                break;
            }
            case 522: {
                if (null != view) {
                    view.onEditSignature();
                }
                break;
            }
            case 523: {
                if (null != view) {
                    view.onShowAnnotContextMenu((RectF) event.param2, (ShapeDrawStyle) event.param3, (Boolean) event.param4);
                }
                break;
            }
            case 524: {
                if (null != view) {
                    view.onHideAnnotSelectContextMenu();
                }
                break;
            }
            case 525: {
                if (null != view) {
                    view.onCreateBubble(event.param2);
                }
                break;
            }
            case 526: {
                if (null != view) {
                    view.onEditBubble(event.param2);
                }
            }
            break;
            case 527: {
                if (null != view) {
                    view.onShowBubblePlayIndicator((Boolean) event.param2, (RectF) event.param3);
                }
            }
            break;
        }
    }

    /**
     * When the view refuses the badge with ChatWindowAlreadyShownException, the unread count is
     * reset instead. Messages that arrive while that exception is thrown are therefore treated as
     * read.
     */
    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetChatEvent event) {
        if (event.getId() == 2058) {
            try {
                if (null != view) {
                    this.view.setChatBadge(LiveMeetManager.getInst().getUnreadMessageCount());
                }
            } catch (LiveMeetView.ChatWindowAlreadyShownException e) {
                LiveMeetManager.getInst().resetUnreadMessageCount();
            }
        }
    }

    /**
     * 2305 is accepted and ignored. 2306 passes the undo and redo state of the provider in param1
     * to the view, when both the view and the provider are non-null.
     */
    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetAnnotationEvent event) {
        switch (event.getId()) {
            case 2305: {
                break;
            }
            case 2306: {
                AnnotationToolProvider provider = (AnnotationToolProvider) event.param1;
                if (null != this.view && null != provider) {
                    view.onUndoRedoChanged(provider.canUndo(), provider.canRedo());
                }
                break;
            }
        }
    }

    /**
     * 4097 selects VoIP and 4098 selects telephony in the view; other ids are ignored.
     */
    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.ParticipantEvent event) {
        int id = event.getId();
        if (id == 4097) {
            if (null != this.view) {
                this.view.selectVoIP();
            }
        } else if (id == 4098) {
            if (null != this.view) {
                this.view.selectTelephony();
            }
        }
    }

    /**
     * Both this method and onSubscribeActionEvent receive every ActionEvent. This one handles ids
     * 137, 124 and 142, and the other handles 139.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            case 137: {
                // The source is cast unchecked to a ContactInfo list and handed to inviteToMeet,
                // which returns on null.
                List<ContactInfo> inviteeList = (List<ContactInfo>) event.getSource();
                this.inviteToMeet(inviteeList);
            }
            break;
            case 124: {
                Bundle args = event.getArguments();
                // The copy runs only for action_module 1, when the meet has a binder object and
                // the entity unwraps to a BinderFileVO; otherwise the event is dropped.
                if (args != null && args.getInt("action_module") == 1) {
                    BinderObject binderObject = LiveMeetManager.getInst().getBinderObject();
                    if (null != binderObject) {
                        Parcelable p = args.getParcelable("entity");
                        Object entity = Parcels.unwrap(p);
                        if (entity instanceof BinderFileVO) {
                            // Only the item id and object id are copied from the VO into a new
                            // BinderFile.
                            BinderFile binderFile = new BinderFile();
                            binderFile.setId(((BinderFileVO) entity).getItemId());
                            binderFile.setObjectId(((BinderFileVO) entity).getObjectId());
                            Parcelable folderParcel = event.getArguments().getParcelable(BinderFolderVO.class.getSimpleName());
                            BinderFolderVO parentFolderVO = (BinderFolderVO) Parcels.unwrap(folderParcel);
                            // A missing folder parcel gives a null target folder.
                            BinderFolder targetFolder = parentFolderVO != null ? parentFolderVO.toBinderFolder() : null;
                            if (null != view) {
                                view.showProgress();
                            }
                            UserBinder targetBinder = (UserBinder) event.getSource();

                            // A new interactor is made for each copy, with the meet's binder as
                            // its source. Success and failure both hide progress after telling the
                            // view.
                            BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                            interactor.init(binderObject, null, null);
                            interactor.copyFiles(Arrays.asList(new BinderFile[]{binderFile}), targetBinder, targetFolder, new Interactor.Callback() {
                                @Override
                                public void onCompleted(Object data) {
                                    if (null != view) {
                                        view.onSnapSuccess();
                                        view.hideProgress();
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    if (null != view) {
                                        view.onSnapFailed(errorCode, message);
                                        view.hideProgress();
                                    }
                                }
                            });
                        }
                    }
                }
            }
            break;
            case 142: {
                Bundle bundle = event.getArguments();
                // Saves the screenshot files named in the event arguments as an image in the
                // target binder. Only the binder id is set on the BinderObject given to the
                // importer.
                if (bundle != null && bundle.getInt("action_module") == 1) {
                    UserBinder binder = (UserBinder) event.getSource();
                    BinderObject binderObject = new BinderObject();
                    binderObject.setObjectId(binder.getBinderId());
                    String originPath = event.getArguments().getString("screen_bmp_path");
                    String thumbPath = event.getArguments().getString("screen_bmp_thumb_path");
                    Parcelable folderParcel = event.getArguments().getParcelable(BinderFolderVO.class.getSimpleName());
                    BinderFolderVO folderVO = (BinderFolderVO) Parcels.unwrap(folderParcel);
                    BinderFolder parentFolder = folderVO != null ? folderVO.toBinderFolder() : null;
                    if (null != view) {
                        view.showProgress();
                    }
                    // The width and height come from reading the original image file, and the same
                    // original path is passed in two argument positions.
                    Pair<Integer, Integer> imageSize = ImageUtil.getImageSize(originPath);
                    // A local importer bound to the target binder is used here, not the field
                    // created in initialize for the meet binder.
                    FileImportInteractor fileImportInteractor = new FileImportInteractorImpl();
                    fileImportInteractor.init(binderObject);
                    fileImportInteractor.createImageFile(parentFolder, originPath, null, imageSize.first, imageSize.second, thumbPath, originPath, false, new Interactor.Callback() {
                        @Override
                        public void onCompleted(Object result) {
                            if (null != view) {
                                view.onSnapSuccess();
                                view.hideProgress();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                            if (null != view) {
                                view.onSnapFailed(errorCode, errorMsg);
                                view.hideProgress();
                            }
                        }
                    });
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Id 139 copies every file of the running meet into the target's inner user binder and folder,
     * then leaves the meet. Nothing happens without a target binder, a running meet, a file list
     * or a binder object.
     */
    @Subscribe
    public void onSubscribeActionEvent(ActionEvent event) {
        if (event.getId() == 139) {
            BinderFolderVO folderVO = (BinderFolderVO) Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
            BinderFolder targetFolder = folderVO != null ? folderVO.toBinderFolder() : null;
            UserBinder targetBinder = (UserBinder) event.getSource();
            if (targetBinder == null) {
                return;
            }
            List<BinderFile> allFiles;
            BinderObject binderObject;
            if (LiveMeetManager.getInst().isMeetInProgress()) {
                allFiles = LiveMeetManager.getInst().getAllFiles();
                binderObject = LiveMeetManager.getInst().getBinderObject();
            } else {
                allFiles = null;
                binderObject = null;
            }
            if (allFiles == null || binderObject == null) {
                return;
            }
            BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
            interactor.init(binderObject, null, null);
            interactor.copyFiles(allFiles, targetBinder.getInnerBinder().getUserBinder(), targetFolder, new Interactor.Callback() {
                @Override
                public void onCompleted(Object data) {
                    // The meet is left only after a successful copy; a failed copy is logged and
                    // the meet goes on.
                    leaveMeet();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "copyPages errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Both agent and entry are required; otherwise an error is shown and nothing is sent.
     */
    @Override
    public void startShareAgentFiles(XeAgent agent, Entry entry) {
        if (null == agent || null == entry) {
            if (this.view != null)
                this.view.showError("Share Agent Files Failed!");
            return;
        }

        if (this.view != null)
            this.view.showProgress();

        LiveMeetManager.getInst().startShareAgentFiles(agent, entry, new ApiCallback() {
            @Override
            public void onCompleted(Object o) {
                if (view != null)
                    view.hideProgress();
            }

            @Override
            public void onFailed(SessionError sessionError) {
                if (view != null) {
                    view.hideProgress();
                    view.showUploadFileErrorDialog(sessionError.getErrorCode(), sessionError.getErrorMessage());
                }
            }
        });
    }

    /**
     * Needs at least one file; binderId is passed unchanged. On failure, error 775 shows only the
     * conversion message, and any other code shows the upload error dialog.
     */
    @Override
    public void startShareBinderFiles(final String binderId, final List<BinderFile> files) {
        if (files == null || files.size() == 0) {
            if (this.view != null)
                this.view.showError("The file Path is empty!");
            return;
        }

        if (this.view != null)
            this.view.showProgress();

        LiveMeetManager.getInst().startShareBinderFiles(binderId, files, new ApiCallback() {
            @Override
            public void onCompleted(Object o) {
                if (view != null)
                    view.hideProgress();
            }

            @Override
            public void onFailed(SessionError sessionError) {
                if (view != null) {
                    view.hideProgress();
                    if (775 == sessionError.getErrorCode()) {
                        view.showFileConvertFailed();
                        return;
                    }
                    view.showUploadFileErrorDialog(sessionError.getErrorCode(), sessionError.getErrorMessage());
                }
            }
        });
    }

    /**
     * sources must be non-empty, while contentUrl is passed unchecked. Errors only hide progress.
     */
    @Override
    public void startShareWebNote(String sources, String contentUrl) {
        if (android.text.TextUtils.isEmpty(sources)) {
            if (this.view != null)
                this.view.showError("The file Path is empty!");
            return;
        }
        if (this.view != null)
            this.view.showProgress();

        LiveMeetManager.getInst().startShareWebNote(sources, contentUrl, new ApiCallback() {
            @Override
            public void onCompleted(Object o) {
                if (view != null)
                    view.hideProgress();
            }

            @Override
            public void onFailed(SessionError sessionError) {
                if (view != null)
                    view.hideProgress();
            }
        });
    }

    /**
     * filePath must be non-empty, while url is passed unchecked. Errors only hide progress.
     */
    @Override
    public void startShareUrlFile(String filePath, String url) {
        if (android.text.TextUtils.isEmpty(filePath)) {
            if (this.view != null)
                this.view.showError("The file Path is empty!");
            return;
        }
        if (this.view != null)
            this.view.showProgress();
        LiveMeetManager.getInst().startShareUrlFile(filePath, url, new ApiCallback() {
            @Override
            public void onCompleted(Object o) {
                if (view != null)
                    view.hideProgress();
            }

            @Override
            public void onFailed(SessionError sessionError) {
                if (view != null)
                    view.hideProgress();
            }
        });
    }

    /**
     * The BitmapInfo supplies the path, output size, thumbnail and tags for the share. Only a null
     * info is rejected; its path is not checked.
     */
    @Override
    public void startShareGeoLocation(ImageProcessor.BitmapInfo bitmapInfo, String url) {
        if (bitmapInfo == null) {
            if (this.view != null)
                this.view.showError("The file Path is empty!");
            return;
        }

        if (this.view != null)
            this.view.showProgress();
        LiveMeetManager.getInst().startShareGeoLocation(bitmapInfo.path, url,
                bitmapInfo.outWidth, bitmapInfo.outHeight,
                bitmapInfo.thumbnailPath, bitmapInfo.tags,
                new ApiCallback() {
                    @Override
                    public void onCompleted(Object o) {
                        if (view != null)
                            view.hideProgress();
                    }

                    @Override
                    public void onFailed(SessionError sessionError) {
                        if (view != null)
                            view.hideProgress();
                    }
                });
    }

    /**
     * Needs a running meet and a non-null selected entity; otherwise it returns silently.
     */
    @Override
    public void startSnap(EntityBase selectedEntity) {
        if (!LiveMeetManager.getInst().isMeetInProgress()) {
            return;
        }
        if (selectedEntity == null) {
            return;
        }
        boolean isScreenShareSelected = false;
        if (selectedEntity instanceof BinderPage) {
            int pageType = ((BinderPage) selectedEntity).getType();
            // A BinderPage of type 80 takes the screenshot branch. Any other page type, or an
            // entity that is not a page, is copied as a page by the view.
            isScreenShareSelected = pageType == 80;
        }
        if (isScreenShareSelected) {
// Save the screen shot as it is shown on the screen.
            Bitmap screenShotBmp = LiveMeetManager.getInst().getMonitorBitmap();
            // A null or recycled bitmap is skipped silently. The JPEG is written at quality 100
            // into the temp folder, a thumbnail is made from it in the same folder, and the view
            // receives both paths.
            if (screenShotBmp != null && !screenShotBmp.isRecycled()) {
                String tempScreenBmpPath = ImageUtil.saveAsJPEG(screenShotBmp,
                        ApplicationDelegate.getTempFolder(), 100);
                String tempScreenThumbPath = ImageUtil.createThumbnailImage(
                        ApplicationDelegate.getTempFolder(), tempScreenBmpPath);
                if (view != null) {
                    view.copyCurrentScreenTo(tempScreenBmpPath, tempScreenThumbPath);
                }
            }
        } else {
            if (view != null) {
                view.copyCurrentPageTo(selectedEntity);
            }
        }
    }

    /**
     * True when my roster exists and either its VoIP status or its call-in status is anything
     * other than None.
     */
    @Override
    public boolean isInAudio() {
        Participant myRoster = LiveMeetManager.getInst().getMyRoster();
        return myRoster != null && (myRoster.getVoipStatus() != Participant.VoipStatus.None || myRoster.getCallInStatus() != Participant.CallInStatus.None);
    }

    @Override
    public boolean isSessionInfoReady() {
        return LiveMeetManager.getInst().isAudioConfReady();
    }

    /**
     * Lock and unlock outcomes are only logged; nothing is sent to the view from these callbacks.
     */
    @Override
    public void lockMeet() {
        LiveMeetManager.getInst().lockMeet(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                Log.i(TAG, "lock meet success");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "Lock Meet(), code={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void unLockMeet() {
        LiveMeetManager.getInst().unlockMeet(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                Log.i(TAG, "unlock meet success");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "unLock Meet(), code={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public boolean isMeetLocked() {
        return LiveMeetManager.getInst().isMeetLocked();
    }

    /**
     * Checks the session size limit, records invitee ids, splits the contacts into emails, user
     * ids and team ids, and sends one invite whose message carries the meet URL.
     */
    @Override
    public void inviteToMeet(final List<ContactInfo> inviteeList) {
        if (inviteeList == null)
            return;

        // Hosts are left out of this count. For example, 3 joined attendees plus 2 invitees checks
        // 5 against the limit, and a true result from checkSessionUsersLimitation cancels the
        // invite.
        int participantSize = countJoinedParticipants(false);
        if (UserCapUtil.checkSessionUsersLimitation(isHost(), participantSize + inviteeList.size())) {
            return;
        }


        for (ContactInfo contactInfo : inviteeList) {
            if (!android.text.TextUtils.isEmpty(contactInfo.getUniqueId())) {
                pendingInviteeIds.add(contactInfo.getUniqueId());
            }
        }

        InviteesVO invitees = new InviteesVO();
        if (inviteeList != null) {
            List<String> emails = new ArrayList<>();
            List<String> userIds = new ArrayList<>();
            List<String> teamIds = new ArrayList<>();
            invitees.setEmails(emails);
            invitees.setUserIds(userIds);
            invitees.setTeamIds(teamIds);
            for (ContactInfo contactInfo : inviteeList) {
                // A contact with an email is invited by email only, even if it also has a user
                // object. Otherwise a UserObject adds a user id, and any other object type is
                // skipped.
                if (!StringUtils.isEmpty(contactInfo.getEmail())) {
                    emails.add(contactInfo.getEmail());
                } else {
                    Object object = contactInfo.getUserObject();
                    if (object instanceof UserObject) {
                        final String userId = ((UserObject) object).getUserId();
                        userIds.add(userId);
                    }
                    // Collect the team IDs
                    if (object instanceof UserTeam) {
                        final String teamId = ((UserTeam) object).getTeamId();
                        teamIds.add(teamId);
                    }
                }
            }
        }

        // The invite message template is filled in with the meet URL.
        final String inviteMessage = ApplicationDelegate.getString(R.string.
                Please_join_my_Meet_, LiveMeetManager.getInst().getMeetUrl());
        LiveMeetManager.getInst().invite(
                invitees, inviteMessage, new ApiCallback() {
                    @Override
                    public void onCompleted(Object result) {
                        if (view != null)
                            view.onInviteDone();
                        // The call session, if there is one, is told that the invite went out.
                        if (callSession != null)
                            callSession.onInviteSent();
                    }

                    @Override
                    public void onFailed(SessionError e) {
                        // checkMeetLimitationErrorCode gets the error code before the view shows
                        // the failure.
                        UserCapUtil.checkMeetLimitationErrorCode(e.getErrorCode());
                        if (view != null)
                            view.onInviteFailed(e.getErrorCode(), e.getErrorMessage());
                    }
                });
    }

    /**
     * Hangs up with hangup2 and only logs the result. Without a call session it only writes the
     * begin and end log lines.
     */
    @Override
    public void endCall() {
        Log.i(TAG, "endCall: begin");
        if (this.callSession != null) {
            this.callSession.hangup2(new com.belrazo.sdk.common.ApiCallback<String>() {
                @Override
                public void onCompleted(String result) {
                    Log.i(TAG, "onCompleted: result={}", result);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onError: errorCode={}, errorMsg={}", errorCode, errorMsg);
                }
            });
        }
        Log.i(TAG, "endCall: end");
    }

    /**
     * Only the first character is sent, so "12#" sends '1'. A null or empty code, or a missing
     * call session, sends nothing.
     */
    @Override
    public void sendDtmfCode(String code) {
        if (this.callSession != null && !StringUtils.isEmpty(code)) {
            char c = code.charAt(0);
            this.callSession.sendDtmf(c);
        }
    }

    /**
     * Counts only SessionRoster participants whose invite state is JOINED, and skips hosts when
     * includeHost is false. For example, a joined host, a joined attendee and a waiting invitee
     * give 2 with true and 1 with false.
     */
    private static int countJoinedParticipants(boolean includeHost) {
        int participantCount = 0;
        List<Participant> list = LiveMeetManager.getInst().getAllParticipants();
        if (null != list) {
            for (Participant participant : list) {
                if (participant instanceof SessionRoster && (includeHost || !((SessionRoster) participant).isHost())) {
                    if (((SessionRoster) participant).getInvitedState() == SessionRoster.InviteState.JOINED) {
                        participantCount++;
                    }
                }
            }
        }
        return participantCount;
    }

    /**
     * Creates a page interactor, subscribes to its elements, cleans it up right away and returns
     * the shared pageElements value. The list is this page's only if the callback stored it before
     * get; otherwise it is an earlier stored value or null.
     */
    @Override
    public List<BinderPageElement> getPageElements(BinderPage page) {
        PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(page,null);
        pageProfileInteractor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> elements) {
                pageElements.set(elements);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errorCode, message);
            }
        });
        pageProfileInteractor.cleanup();
        return pageElements.get();
    }

    /**
     * True only for the host of a meet whose id equals the session key of the user's personal
     * room.
     */
    @Override
    public boolean isAllowDeny(){
        return MyProfileInteractorImpl.getInstance().getPersonalRoom() != null && isHost() &&
                MyProfileInteractorImpl.getInstance().getPersonalRoom().getSessionKey().equals(LiveMeetManager.getInst().getMeetId());
    }
}
