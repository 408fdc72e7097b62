/*
 * Runs a one-to-one call over a meet backed by a binder, turning meet bus roster events into
 * CallStatus changes for the listener. Construction registers on the bus and loads the binder. The
 * host then arms the no-answer timer and, for a binder with no scheduled start time, invites the
 * peer first to the binder and then to the meet; a guest starts as CONNECTED. The state moves from
 * null to CONNECTING when the peer joins and to CONNECTED once the peer is in a voice or telephone
 * channel, and finishes as DECLINED, NO_ANSWER, CANCELED or ENDED. When more people join, the
 * binder is retagged and the interactor released; release resets the state and unregisters from
 * the bus.
 */
package com.belrazo.sdk2.meet.call;

import android.os.Handler;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetParticipantImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.AbstractMeetCall;
import com.belrazo.sdk2.meet.model.CallStatus;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class BinderCallSession extends AbstractMeetCall {
    static final String TAG = "a";

    /**
     * Peer given by the caller, used for invitations and as the fallback in getPeer.
     */
    private final User peer;
    private final Meet meet;
    private final UserBinder binder;

    /**
     * Null until the peer joins on the host side, CONNECTED from the start on a guest; reset to
     * null by release.
     */
    private CallStatus callState;

    /**
     * Nulled by releaseInteractor once the call turns into a meet or ends; later uses check for
     * null.
     */
    private BinderInteractor binderInteractor;

    /**
     * Created on the constructing thread, so that thread needs a Looper and work posted from
     * onNoAnswer runs there.
     */
    private Handler handler = new Handler();

    /**
     * Guards unregister so release can run more than once, from onSessionEnded and from
     * setListener(null), without unregistering twice.
     */
    private boolean registered;

    public BinderCallSession(User peer, Meet meet, MeetSession meetSession) {
        super(meetSession);
        this.peer = peer;
        this.meet = meet;

        // Registering lets the @Subscribe methods receive roster and self events until release
        // unregisters.
        MxMeetBusProvider.register(this);
        registered = true;

        binder = ((MeetImpl) meet).getUserBinder();
        binderInteractor = new BinderInteractorImpl();
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

            }

            @Override
            public void onBinderLoadSuccess(boolean b) {
                // Re-checks the peer once the binder loads, so a peer already in a voice or
                // telephone channel moves the state to CONNECTED.
                checkPeerJoined();
            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderLoadFailed(int errorCode, String errorMessage) {

            }

            @Override
            public void onBinderDeleted() {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {

            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {

            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {
                // A host that sees members removed while fewer than two have joined treats the
                // call as declined. The base hangup2 is called directly because the override would
                // replace DECLINED with CANCELED.
                if (LiveMeetManager.getInst().isHost() && getJoinedCount() < 2 && isInCall()) {
                    callState = CallStatus.DECLINED;
                    if (listener != null) {
                        listener.onCallStateChanged(callState);
                    }
                    BinderCallSession.super.hangup2(null);
                }
            }

            @Override
            public void onBinderMemberTyping(BinderMember from, long timestamp) {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }

            @Override
            public void onBinderLoadError(int errorCode, String errorMessage) {

            }

            @Override
            public void onBinderUpToDateFailed(int i, String s) {

            }

            @Override
            public void onBinderUpToDate() {
                checkPeerJoined();
            }
        }, null);

        binderInteractor.load(binder, null);


        // Only the host rings: it starts the 90-second no-answer timer and, when the binder's
        // scheduled start time is 0, invites the peer.
        if (LiveMeetManager.getInst().isHost()) {
            startTimer2();
            if (binder != null) {
                long startTime = binder.getScheduledStartTime();
                if (startTime == 0) {
                    sendBinderInvitation(peer);
                }
            }
        } else {
            callState = CallStatus.CONNECTED;
        }
    }

    /**
     * The meet invitation follows whether the binder invite succeeds or fails, so the peer is
     * still invited to the meet when the binder step errors.
     */
    private void sendBinderInvitation(final User peer) {
        Log.d(TAG, "sendBinderInvitation: peer={}", peer);

        if (binderInteractor == null) {
            Log.w(TAG, "sendBinderInvitation: no interactor!");
            return;
        }

        if (peer == null) {
            Log.w(TAG, "sendBinderInvitation: no peer info");
            return;
        }

        UserObject peerObject = ((UserImpl) peer).getUserObject();
        List<String> userIDs = null;
        List<String> emails = null;
        // A user id is preferred over an email; with neither, both lists are passed as null.
        if (!StringUtils.isEmpty(peerObject.getUserId())) {
            userIDs = new ArrayList<>();
            userIDs.add(peerObject.getUserId());
        } else if (!StringUtils.isEmpty(peerObject.getEmail())) {
            emails = new ArrayList<>();
            emails.add(peerObject.getEmail());
        }

        binderInteractor.sendInvite(emails, userIDs, null, null, null,
                200, null, false, false, true, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void o) {
                        Log.d(TAG, "sendBinderInvitation: onCompleted");
                        sendMeetInvitation(peer);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "sendBinderInvitation: errorCode={}, message={}",
                                errorCode, errorMessage);
                        sendMeetInvitation(peer);
                    }
                });
    }

    private void sendMeetInvitation(User peer) {
        Log.d(TAG, "sendMeetInvitation: peer={}", peer);

        if (peer == null) {
            Log.w(TAG, "sendMeetInvitation: no peer info");
            return;
        }
        UserObject peerObject = ((UserImpl) peer).getUserObject();
        List<String> userIDs = null;
        List<String> emails = null;
        if (!StringUtils.isEmpty(peerObject.getUserId())) {
            userIDs = new ArrayList<>();
            userIDs.add(peerObject.getUserId());
        } else if (!StringUtils.isEmpty(peerObject.getEmail())) {
            emails = new ArrayList<>();
            emails.add(peerObject.getEmail());
        }

        LiveMeetManager.getInst().invite(emails, userIDs, null, null, null, null,  new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onFailed(SessionError sessionError) {
                Log.e(TAG, "sendMeetInvitation: error={}", sessionError);
            }

            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "sendMeetInvitation: completed");
            }
        });
    }

    @Override
    public final void sendDtmf(char t9key) {
        throw new UnsupportedOperationException("Not support for Belrazo Audio");
    }

    @Override
    public final Meet getMeet() {
        return meet;
    }

    /**
     * Runs on the Timer thread, so the check and state change are posted to the handler's thread.
     * The base hangup2 keeps NO_ANSWER from being replaced by CANCELED.
     */
    @Override
    protected final void onNoAnswer() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getJoinedCount() < 2 && isInCall()) {
                    callState = CallStatus.NO_ANSWER;
                    if (listener != null) {
                        listener.onCallStateChanged(callState);
                    }
                    BinderCallSession.super.hangup2(null);
                }
            }
        });
    }

    @Override
    public final CallStatus getCallState() {
        return callState;
    }

    /**
     * Falls back to the peer given at construction while the meet has no roster for anyone else,
     * e.g. before the peer has joined.
     */
    @Override
    public final User getPeer() {
        User user = super.getPeer();
        return (user != null) ? user : (peer);
    }

    /**
     * Only an open state (null, CONNECTING, CONNECTED) becomes ENDED; a final one such as
     * NO_ANSWER or DECLINED is kept and reported again. The listener hears the state before
     * release resets it to null.
     */
    @Override
    public final void onSessionEnded() {
        Log.i(TAG, "onSessionEnded: mCallState={}", callState);

        if (callState == null
                || callState == CallStatus.CONNECTED
                || callState == CallStatus.CONNECTING) {
            callState = CallStatus.ENDED;
        }

        if (listener != null) {
            listener.onCallStateChanged(callState);
            listener.onCallSessionEnded(this);
        }

        release();
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRosterEvent event) {
        switch (event.getId()) {
            case 1025: // user roster entered
                int joinedUserCount = getJoinedCount();
                Log.d(TAG, "Callback_onUserRosterEnter: joinedUserCount={}, roster={}",
                        joinedUserCount, event.roster);
                // Exactly two joined, e.g. host and peer, with the entering roster being the
                // peer's in JOINED state, means the call is being answered.
                if (listener != null
                        && !event.roster.isMyself()
                        && event.roster.getInvitedState() == SessionRoster.InviteState.JOINED
                        && joinedUserCount == 2) {

                    callState = CallStatus.CONNECTING;
                    listener.onCallStateChanged(callState);
                }

                // A roster that is not the local user's and is still awaiting a response, while
                // more than two participants exist in total, means a third person is being
                // invited; e.g. host and peer joined plus one invitee makes three.
                boolean isAudio = !event.roster.isMyself()
                        && (event.roster.getInvitedState() == SessionRoster.InviteState.WAIT_FOR_RESPONSE);

                // Either case ends call mode: the binder is retagged and notifyMeetStarted
                // releases the interactor.
                if (joinedUserCount > 2 || (isAudio && getParticipantCount() > 2)) {
                    switchToMeet();
                    notifyMeetStarted();
                }
                break;
            case 1026: // user roster updated
                // A channel counts only when the update is for that channel type and the roster is
                // now in that channel.
                boolean isVoipJoined = event.roster.getUpdatedType() == SessionRoster.UpdatedType.Voip
                        && event.roster.isInVoipChannel();
                boolean isTelJoined = event.roster.getUpdatedType() == SessionRoster.UpdatedType.Telephony
                        && event.roster.isInTelephonyChannel();

                // Only moves CONNECTING to CONNECTED; updates in any other state leave the state
                // alone.
                if (listener != null
                        && !event.roster.isMyself()
                        && callState == CallStatus.CONNECTING
                        && (isVoipJoined || isTelJoined)) {
                    Log.d(TAG, "Callback_onUserRosterUpdated: isVoipJoined={}, isTelJoined={}, mCallState={}, roster={}",
                            isVoipJoined, isTelJoined, callState, event.roster);

                    callState = CallStatus.CONNECTED;
                    listener.onCallStateChanged(callState);
                }
                break;
            case 1027: // user roster left
                // Ends or leaves the meet when fewer than two stay joined and no hangup is
                // pending.
                endMeetIfAlone();
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetSelfEvent event) {
        onSubscribeMeetEvent(event);
    }

    /**
     * After the base class handles RECONNECTED, including any deferred switch out of call mode,
     * the peer is re-checked so a peer already back in a channel is reported as CONNECTED.
     */
    @Override
    public void onEvent(MeetSession.ReconnectState state) {
        super.onEvent(state);

        if (state == MeetSession.ReconnectState.RECONNECTED) {
            checkPeerJoined();
        }
    }

    /**
     * Looks only at the first roster that is not the local user and then stops. It sets CONNECTED
     * from any state, null included, when that peer is in a voice or telephone channel, and
     * otherwise leaves the state unchanged.
     */
    private void checkPeerJoined() {
        if (meetSession == null) {
            Log.w(TAG, "checkPeerJoined: no meet session");
            return;
        }
        List<MeetParticipant> participants = meetSession.getParticipants();
        if (participants == null) {
            return;
        }
        for (MeetParticipant one : participants) {
            SessionRoster roster = ((MeetParticipantImpl) one).getSessionRoster();

            if (roster != null && !roster.isMyself()) {

                boolean isVoipJoined = roster.isInVoipChannel();
                boolean isTelJoined = roster.isInTelephonyChannel();
                Log.i(TAG, "checkPeerJoined: isVoipJoined={}, isTelJoined={}", isVoipJoined, isTelJoined);
                if (isVoipJoined || isTelJoined) {
                    callState = CallStatus.CONNECTED;
                    if (listener != null) {
                        listener.onCallStateChanged(callState);
                    }
                }
                break;
            }
        }
    }

    /**
     * A host leaving while fewer than two have joined is a cancelled call; the listener gets
     * CANCELED before the meet is ended or left.
     */
    @Override
    public final void hangup2(ApiCallback<String> callback) {

        if (LiveMeetManager.getInst().isHost() && getJoinedCount() < 2) {
            callState = CallStatus.CANCELED;
            if (listener != null) {
                listener.onCallStateChanged(callState);
            }
        }

        super.hangup2(callback);
    }

    /**
     * The interactor is released even when the base defers the switch during a reconnect; the
     * replayed call finds it already null and does nothing more.
     */
    @Override
    protected final void notifyMeetStarted() {
        super.notifyMeetStarted();
        releaseInteractor();
    }

    /**
     * Besides leaving call mode, writes the binder's API_MXCallFlag tag as false.
     */
    @Override
    public final void markCallEnded() {
        super.markCallEnded();
        switchToMeet();
    }

    /**
     * The base release stops the timer and drops the session first; then the state, the interactor
     * and the bus registration are cleared, so no later bus event reaches this object.
     */
    @Override
    protected final void release() {
        super.release();
        callState = null;
        releaseInteractor();
        if (registered) {
            MxMeetBusProvider.unregister(this);
            registered = false;
        }
    }

    /**
     * Writes API_MXCallFlag=false as a unique tag on the binder; on success the interactor is
     * released, on error it is kept. releaseInteractor checks for null because notifyMeetStarted
     * may already have released it.
     */
    private void switchToMeet() {
        if (binderInteractor != null) {
            Map<String, String> tags = new HashMap<>();
            tags.put("API_MXCallFlag", Boolean.FALSE.toString());
            binderInteractor.createUniqueTags(tags, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "switchToMeet: completed");
                    releaseInteractor();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "switchToMeet: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    private void releaseInteractor() {
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }
}
