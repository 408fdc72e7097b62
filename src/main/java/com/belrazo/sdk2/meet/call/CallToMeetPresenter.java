/*
 * Presents a call that runs inside a live meet and decides when it turns into a full meet. The
 * constructor registers on the meet bus, loads a binder interactor for the meet's binder and, for
 * the host, starts the timer. Bus events then drive the call: roster joins may clear the call
 * flag, announce the meet and invite the peer, while roster leaves end the meet when this user is
 * alone. Status changes reach the server through the static call-log helpers. Once
 * cleanupInteractor drops the shared interactor, tagging and inviting do nothing, and release
 * unregisters from the bus once.
 */
package com.belrazo.sdk2.meet.call;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.AbstractMeetCall;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallStatus;
import com.belrazo.sdk2.meet.model.ViewPagerTabListener;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * A call session that runs on top of a live meet.
 */
public class CallToMeetPresenter extends AbstractMeetCall {

    static final String TAG = "b";
    /**
     * Receives call-session callbacks; it is set by setListener and cleared in release, so every
     * use checks for null.
     */
    private CallSession.CallSessionListener callListener;
    private Call call;
    /**
     * Interactor for the meet's binder, used to tag the binder and to send invites; it becomes
     * null after cleanupInteractor, and each method that uses it checks for that.
     */
    private BinderInteractorImpl interactor;

    /**
     * Created with no looper argument, so it binds to the constructing thread and the timeout work
     * posted by onNoAnswer runs there.
     */
    private Handler handler = new Handler();
    /**
     * Guards release so that the presenter is unregistered from the bus at most once.
     */
    private boolean busRegistered;

    public static void init() {
    }

    public CallToMeetPresenter(Call call, MeetSession meetSession) {
        super(meetSession);
        this.call = call;
        ViewPagerTabListener.getCallLog(this.call);
        // This registration delivers the roster, audio and self events handled below; release
        // undoes it.
        MxMeetBusProvider.register(this);
        busRegistered = true;
        interactor = new BinderInteractorImpl();
        interactor.init(null, null);
        // Loads the binder of the current meet so that switchToMeet and invitePeerToMeet have
        // something to act on.
        interactor.load(LiveMeetManager.getInst().getMeetBinderId(), null);
        if (LiveMeetManager.getInst().isHost()) {
            startTimer2();
        }
    }

    @Override
    public final void onSessionEnded() {
        Log.i(TAG, "onSessionEnded");
        // The listener receives null as the ended session; release then drops the listener, the
        // interactor and the bus registration.
        if (callListener != null) {
            callListener.onCallSessionEnded(null);
        }

        release();
    }

    public final Call getCall() {
        return this.call;
    }

    @Override
    public final void sendDtmf(char dtmfCode) {
        Log.i(TAG, "sendDtmfCode: code={}", dtmfCode);
        LiveMeetManager.getInst().sendDtmfCode(dtmfCode);
    }

    @Override
    public final CallStatus getCallState() {
        return call != null ? call.getCallStatus() : null;
    }

    @Override
    public final Meet getMeet() {
        return (meetSession != null) ? meetSession.getMeet() : null;
    }

    @Override
    public final User getPeer() {
        // Without a call, this falls back to whatever peer the base class resolves.
        return (call != null) ? call.getPeerUser() : super.getPeer();
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetShareEvent event) {
        event.getId();
    }

    @Subscribe
    public void onAudioEvent(MxMeetBusProvider.AudioEvent event) {
        int id = event.getId();
        // Event id 1794 turns automatic screen-off on and 1795 turns it off; any other id is
        // ignored.
        switch (id) {
            case 1794:
                LiveMeetManager.getInst().toggleAutoScreenOff(true);
                break;
            case 1795:
                LiveMeetManager.getInst().toggleAutoScreenOff(false);
                break;
            default:
                break;
        }

    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetSelfEvent event) {
        onSubscribeMeetEvent(event);
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRosterEvent event) {
        int id = event.getId();
        switch (id) {
            case 1025:
                boolean iWait;
                // iWait is true when the roster entry is someone else who has not yet answered.
                // The call becomes a meet when more than two users have joined, or when such an
                // invitee is pending and there are more than two participants. For example, 2
                // joined and 3 participants with a pending invitee switches, while 2 joined and 2
                // participants does not.
                int size = getJoinedCount();
                iWait = !event.roster.isMyself()
                        && event.roster.getInvitedState() == SessionRoster.InviteState.WAIT_FOR_RESPONSE;
                if (size > 2 || (iWait && getParticipantCount() > 2)) {
                    // switchToMeet only starts an asynchronous tag request, so notifyMeetStarted
                    // runs while the interactor is still set, invites the peer if this user is
                    // host, and then drops the interactor.
                    switchToMeet();
                    notifyMeetStarted();
                }
                break;

            case 1027:
                // Records ENDED for a connected call when this user is left alone; see
                // endMeetIfAlone.
                endMeetIfAlone();
                break;
            default:
                break;
        }
    }

    @Override
    protected final void onNoAnswer() {
        // Posted to the handler so that the state check and call-log update run on the presenter's
        // thread; the guard inside returns when the session or call is missing at that moment.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                if (meetSession == null || call == null) {
                    return;
                }

                Log.w(TAG, "startTimer: timeout, the call will be auto ended");
                CallStatus state = call.getCallStatus();
                // Only a call that is still ringing becomes NO_ANSWER, and a call that never got
                // past INITIALIZED becomes FAILED; calls in any other state keep their status.
                if (state == CallStatus.RINGING) {
                    updateCallLog2(call, CallStatus.NO_ANSWER, null);
                } else if (state == CallStatus.INITIALIZED) {
                    updateCallLog2(call, CallStatus.FAILED, null);
                } else {
                    Log.w(TAG, "startTimer: {} is ignoring", state);
                }
            }
        });
    }

    @Override
    public void onEvent(MeetSession.ReconnectState state) {
        // The base class handles the state first; here each state only maps to a listener
        // callback, and a timeout is reported as a failed reconnect.
        super.onEvent(state);
        switch (state) {
            case RECONNECTING:
                if (callListener != null) {
                    callListener.onCallSessionReconnecting(this);
                }
                break;
            case RECONNECTED:
                if (callListener != null) {
                    callListener.onCallSessionReconnected(this);
                }
                break;
            case RECONNECT_TIMEOUT:
            case RECONNECT_FAILED:
                if (callListener != null) {
                    callListener.onCallSessionReconnectFailed(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected final boolean endMeetIfAlone() {
        boolean isAlone = super.endMeetIfAlone();
        // ENDED is recorded only when the call had connected; a user left alone in a ringing or
        // earlier call leaves the log unchanged.
        if (isAlone && call != null) {
            CallStatus oldState = call.getCallStatus();
            Log.i(TAG, "onRosterLeft: old state={}", oldState);

            if (oldState == CallStatus.CONNECTED) {
                updateCallLog2(call, CallStatus.ENDED, null);
            }
        }

        return isAlone;
    }

    @Override
    public final void hangup2(@NonNull ApiCallback<String> listener) {
        Log.i(TAG, "hangup() called with listener = {}", listener);
        if (call == null) {
            Log.w(TAG, "hangup: invalid call");
            return;
        }

        hangingUp = true;
        CallStatus oldState = call.getCallStatus();
        Log.i(TAG, "hangup: old state={}", oldState);

        // As host, a connected call is logged as ENDED and a call not yet connected as CANCELED,
        // and super.hangup2 is not called on this path. As guest, ENDED is logged only while still
        // in the call, and then the base hang-up runs with the listener. Other states, such as a
        // call already ENDED, leave the log unchanged.
        if (LiveMeetManager.getInst().isHost()) {
            if (oldState == CallStatus.CONNECTED) {
                updateCallLog2(call, CallStatus.ENDED, null);
            }
            if (oldState == CallStatus.INITIALIZED || oldState == CallStatus.RINGING
                    || oldState == CallStatus.CONNECTING) {
                updateCallLog2(call, CallStatus.CANCELED, null);
            }
        } else {
            if (oldState == CallStatus.CONNECTED && isInCall()) {
                updateCallLog2(call, CallStatus.ENDED, null);
            }
            super.hangup2(listener);
        }
    }

    @Override
    public final void setListener(CallSession.CallSessionListener listener) {
        this.callListener = listener;
    }

    /**
     * Looks up the user call log for the call and sends the status code through the call-logs
     * interactor. A null call, a call with no log or a null status returns early without invoking
     * the callback.
     */
    public static void updateCallLog2(Call call, CallStatus newStatus,
                                      Interactor.Callback<Void> callback) {
        Log.i(TAG, "updateCallLog: newStatus={}", newStatus);
        UserCallLog callLog = null;
        if (call != null) {
            callLog = ViewPagerTabListener.getCallLog(call);
        }

        if (callLog == null || newStatus == null) {
            Log.i(TAG, "updateCallLog: call log does not exist!");
            return;
        }

        InteractorFactory.getInstance().makeUserCallLogsInteractor()
                .updateCallLog(callLog, newStatus.getCode(), callback);
    }

    /**
     * Uses the same lookup and early return as updateCallLog2, but also sends the given URLs and
     * caller unique ids along with the status code.
     */
    public static void updateCallLogWithInfo(Call call, CallStatus newStatus, String allUrls,
                                             String callerUniqueIds, Interactor.Callback<Void> callback) {
        Log.i(TAG, "updateCallLog: newStatus={}", newStatus);
        UserCallLog callLog = null;
        if (call != null) {
            callLog = ViewPagerTabListener.getCallLog(call);
        }

        if (callLog == null || newStatus == null) {
            Log.i(TAG, "updateCallLog: call log does not exist!");
            return;
        }

        InteractorFactory.getInstance().makeUserCallLogsInteractor()
                .updateCallLog(callLog, newStatus.getCode(), allUrls, callerUniqueIds, callback);
    }

    /**
     * Finds or creates the private conversation between the current user and the peer, and reports
     * the binder through the callback. A null peer gets onError with 404 at once, so the callback
     * must not be null in that case.
     */
    public static void checkPrivateChatExisting2(User peer, Interactor.Callback<UserBinder> callback) {
        if (peer == null) {
            Log.w(TAG, "checkPrivateChatExisting(), <peer> cannot be empty!");
            callback.onError(404, "invalid peer user");
            return;
        }

        final UserBindersInteractor interactor = new UserBindersInteractorImpl();
        String myUserId = MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId();
        final InviteesVO vo = new InviteesVO();
        List<String> userIds = new ArrayList<>();
        // The current user id goes first and is skipped when empty, so the list may hold only the
        // peer.
        if (StringUtils.isNotEmpty(myUserId)) {
            userIds.add(myUserId);
        }
        // The peer is identified by the first non-empty value among its user id, its unique id
        // keyed by its org id, and its email. The user-id list is set on the invitees only in the
        // first case, and a peer that is not a UserImpl leaves the invitees empty.
        if (peer instanceof UserImpl) {
            String peerUserId = ((UserImpl) peer).getUserObject().getUserId();
            if (StringUtils.isNotEmpty(peerUserId)) {
                userIds.add(peerUserId);
                vo.setUserIds(userIds);
            } else if (StringUtils.isNotEmpty(peer.getUniqueId())) {
                Map<String, List<String>> orgIds = new HashMap<>();
                List<String> uidList = new ArrayList<>();
                uidList.add(peer.getUniqueId());
                orgIds.put(peer.getOrgId(), uidList);
                Log.i(TAG, "checkPrivateChatExisting: orgIds={}", orgIds);
                vo.setOrgIds(orgIds);
            } else if (StringUtils.isNotEmpty(peer.getEmail())) {
                List<String> uidList = new ArrayList<>();
                uidList.add(peer.getEmail());
                vo.setEmails(uidList);
            }
        }

        // ConversationLookupCallback finishes the lookup: it returns the first existing binder, or
        // else starts a new conversation with the same invitees.
        interactor.retrieveConversations(vo, new ConversationLookupCallback(callback, interactor, vo));
    }

    /**
     * Invites only the call's peer to the meet binder. It does nothing without a call, a peer user
     * id or an interactor, so it must run before cleanupInteractor; failures are only logged.
     */
    final void invitePeerToMeet() {
        Log.i(TAG, "invitePeerToMeet");
        if (call == null) {
            return;
        }

        String peerUserId = call.getPeerUserId();
        Log.i(TAG, "invitePeerToMeet: peerUserId={}", peerUserId);

        if (!StringUtils.isEmpty(peerUserId) && interactor != null) {
            interactor.sendInvite(null, Arrays.asList(peerUserId),
                    null, null, null, 200, null, false,
                    false, true, new Interactor.Callback<Void>() {
                        @Override
                        public final void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "invitePeerToMeet: errorCode={}, message={}", errorCode,
                                    errorMsg);
                        }

                        @Override
                        public final void onCompleted(Void var) {
                            Log.d(TAG, "invitePeerToMeet: onCompleted");
                        }
                    });
        }
    }

    @Override
    protected final void notifyMeetStarted() {
        super.notifyMeetStarted();

        // Only the host invites the peer, but the interactor is dropped afterwards for host and
        // guest alike.
        if (LiveMeetManager.getInst().isHost()) {
            invitePeerToMeet();
        }
        cleanupInteractor();
    }

    @Override
    public final void markCallEnded() {
        super.markCallEnded();
        Log.i(TAG, "switchCall: switching");
        // The switch completes in SwitchCallCallback, which tags the binder, invites the peer when
        // this user is host, and then cleans up.
        LiveMeetManager.getInst().switchCallToMeet(new SwitchCallCallback(this));
    }

    @Override
    protected final void release() {
        // The listener, interactor and bus registration are dropped here; the null check and the
        // flag let a second call skip the parts already gone.
        super.release();
        this.callListener = null;
        cleanupInteractor();

        if (busRegistered) {
            MxMeetBusProvider.unregister(this);
            busRegistered = false;
        }
    }

    /**
     * The tag request is sent only while the interactor exists. Its completion also drops the
     * interactor, which does nothing if another path has already run cleanupInteractor.
     */
    final void switchToMeet() {
        // clear the call flag on the meet binder
        if (interactor != null) {
            Map<String, String> tags = new HashMap<>();
            tags.put("API_MXCallFlag", Boolean.FALSE.toString());
            interactor.createUniqueTags(tags, new Interactor.Callback<Void>() {
                @Override
                public final void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "switchToMeet: errorCode={}, message={}", errorCode, errorMsg);
                }

                @Override
                public final void onCompleted(Void var) {
                    Log.i(TAG, "switchToMeet: completed");
                    cleanupInteractor();
                }
            });
        }
    }

    /**
     * Cleans up the interactor and sets it to null on the first call only, so later calls and the
     * null checks in switchToMeet and invitePeerToMeet see it as gone.
     */
    final void cleanupInteractor() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }
}
