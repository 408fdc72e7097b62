/*
 * Base for a call carried on a MeetSession: it tracks whether the session is still a call (inCall)
 * rather than a wider meet, counts joined participants, and ends or leaves the meet on hangup or
 * when left alone. Reconnect states reach onEvent either directly or mapped from meet bus self
 * events. While a reconnect is in progress, the switch out of call mode is deferred and replayed
 * once RECONNECTED arrives. A Timer runs CallTimeoutTask once after 90 seconds so subclasses can
 * handle no answer. release stops the timer and drops the session, after which the count and peer
 * queries return 0 or null.
 */
package com.belrazo.sdk2.meet;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetParticipantImpl;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractMeetCall implements EventListener<MeetSession.ReconnectState>, CallSession {
    private static final String TAG = "a";

    /**
     * True from construction until notifyMeetStarted or markCallEnded clears it; endMeetIfAlone
     * acts only while it is true.
     */
    private boolean inCall;

    protected CallSessionListener listener;

    protected MeetSession meetSession;

    /**
     * Set by hangup2 so endMeetIfAlone does not send a second end request while a hangup is under
     * way.
     */
    protected boolean hangingUp;

    /**
     * While true, notifyMeetStarted is deferred through pendingRunnable instead of taking effect.
     */
    private boolean reconnecting;

    /**
     * Holds at most one deferred notifyMeetStarted, run and cleared on RECONNECTED.
     */
    private Runnable pendingRunnable;

    private Timer timer2;

    private TimerTask timerTask2;

    public AbstractMeetCall(MeetSession meetSession) {
        this.meetSession = meetSession;
        inCall = true;
    }

    /**
     * Passing null releases the whole session, not just the listener, so the owner must not use
     * the session afterwards.
     */
    public void setListener(CallSessionListener listener) {
        this.listener = listener;
        if (this.listener == null) {
            release();
        } else {
            int count = getJoinedCount();
            if (count > 2) { // more than two joined: no longer a one-to-one call
                notifyMeetStarted();
            }
        }
    }

    /**
     * Builds a new UserImpl from the first roster that is not the local user; every participant
     * must be a MeetParticipantImpl for the cast. Returns null with no session, no list, or no
     * other roster.
     */
    @Override
    public User getPeer() {
        if (meetSession == null) {
            return null;
        }
        List<MeetParticipant> participants = meetSession.getParticipants();
        if (participants != null) {
            // first participant that is not myself
            for (MeetParticipant one : participants) {
                SessionRoster roster = ((MeetParticipantImpl) one).getSessionRoster();
                if (roster != null && !roster.isMyself()) {
                    return new UserImpl(roster);
                }
            }
        }
        return null;
    }

    /**
     * Leaves call mode at most once: if a reconnect is in progress the change is queued and
     * replayed from onEvent(RECONNECTED); once out of call mode, later calls only log.
     */
    protected void notifyMeetStarted() {
        Log.i(TAG, "notifyMeetStarted: mIsCall={}", inCall);

        if (!inCall) {
            Log.w(TAG, "notifyMeetStarted: not in call");
            return;
        }

        boolean waiting = checkReconnecting("notifyMeetStarted");
        if (waiting) {
            return;
        }

        inCall = false;
    }

    /**
     * RECONNECT_FAILED and RECONNECT_TIMEOUT clear the flag but keep any queued runnable, so it
     * waits for a later RECONNECTED or is cleared by the next notifyMeetStarted.
     */
    @Override
    public void onEvent(MeetSession.ReconnectState state) {
        switch (state) {
            case RECONNECTING:
                reconnecting = true;
                break;
            case RECONNECTED:
                reconnecting = false;
                // The runnable calls notifyMeetStarted, which now sees reconnecting false and
                // clears pendingRunnable itself; the null assignment after run keeps it cleared
                // either way.
                Runnable runnable = pendingRunnable;
                if (runnable != null) {
                    runnable.run();

                    pendingRunnable = null;
                }
                break;
            case RECONNECT_FAILED:
            case RECONNECT_TIMEOUT:
                reconnecting = false;
                break;
        }
    }

    /**
     * With no session the callback completes at once with null; otherwise completion is left to
     * endOrLeaveMeet.
     */
    @Override
    public void hangup2(ApiCallback<String> callback) {
        Log.i(TAG, "hangup() called with listener = {}", callback);

        if (meetSession == null) {
            Log.w(TAG, "hangup: invalid meet session");
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        hangingUp = true;
        meetSession.endOrLeaveMeet(callback);
    }

    public abstract void onSessionEnded();

    @Override
    public final MeetSession getMeetSession() {
        return meetSession;
    }

    /**
     * Returns true only when it sent the end request: session present, still in call mode, no
     * hangup pending, and fewer than two joined, e.g. just the local user after the peer left.
     */
    protected boolean endMeetIfAlone() {
        if (meetSession != null && inCall) {
            int count = getJoinedCount();
            if (count < 2 && !hangingUp) {
                meetSession.endOrLeaveMeet(null);
                return true;
            }
        }
        return false;
    }

    /**
     * Counts only participants in JOINED state, so invitees who have not joined are left out;
     * getParticipantCount counts them all.
     */
    protected final int getJoinedCount() {
        if (meetSession == null) {
            return 0;
        }
        int count = 0;
        List<MeetParticipant> participants = meetSession.getParticipants();
        if (participants != null) {
            for (MeetParticipant one : participants) {
                if (one.getState() == MeetParticipant.MeetParticipantState.JOINED) {
                    count++;
                }
            }
        }
        return count;
    }

    protected final int getParticipantCount() {
        if (meetSession == null) {
            return 0;
        }
        List<MeetParticipant> participants = meetSession.getParticipants();
        return (participants != null) ? participants.size() : 0;
    }

    /**
     * Ids other than the five handled here are ignored; the reconnect ids go through onEvent so a
     * subclass override of onEvent sees them too.
     */
    public void onSubscribeMeetEvent(MxMeetBusProvider.MeetSelfEvent event) {
        // self event ids from the meet bus
        switch (event.getId()) {
            case 257:
                onSessionEnded();
                break;
            case 263:
                onEvent(MeetSession.ReconnectState.RECONNECT_FAILED);
                break;
            case 264:
                onEvent(MeetSession.ReconnectState.RECONNECTED);
                break;
            case 265:
                onEvent(MeetSession.ReconnectState.RECONNECTING);
                break;
            case 266:
                onEvent(MeetSession.ReconnectState.RECONNECT_TIMEOUT);
                break;
        }
    }

    /**
     * The timer is stopped before the session is dropped so no further timeout is scheduled
     * against a released call.
     */
    protected void release() {
        stopTimer2();
        if (meetSession != null) {
            meetSession.cleanup();
            meetSession = null;
        }
        reconnecting = false;
    }

    /**
     * Called from CallTimeoutTask on the Timer's own thread, not the thread that created the call.
     */
    protected abstract void onNoAnswer();

    /**
     * Cancels and nulls both the Timer and the task so the next startTimer2 builds fresh ones;
     * repeated calls do nothing further.
     */
    void stopTimer2() {
        Log.i(TAG, "stopTimer()");
        if (timer2 != null) {
            timer2.cancel();
            timer2 = null;
        }
        if (timerTask2 != null) {
            timerTask2.cancel();
            timerTask2 = null;
        }
    }

    /**
     * Returns true and queues a NotifyMeetStartedRunnable when reconnecting; otherwise clears any
     * queued one and returns false.
     */
    private boolean checkReconnecting(String method) {
        if (reconnecting) {
            Log.w(TAG, "checkReconnecting: reconnecting...");
            pendingRunnable = new NotifyMeetStartedRunnable(this);
            return true;
        }

        pendingRunnable = null;

        return false;
    }

    public final boolean isInCall() {
        return inCall;
    }

    public void markCallEnded() {
        inCall = false;
    }

    /**
     * Schedules the task after 90,000 ms, repeating every 90,000 ms, but CallTimeoutTask stops the
     * timer before onNoAnswer, so it fires once. A TimerTask can be scheduled only once, so
     * stopTimer2 must run between two calls.
     */
    protected final void startTimer2() {
        Log.i(TAG, "startTimer()");
        if (timer2 == null) {
            timer2 = new Timer("call_session_timer");
        }
        if (timerTask2 == null) {
            timerTask2 = new CallTimeoutTask(this);
        }
        timer2.schedule(timerTask2, 90 * 1000, 90 * 1000);
    }
}
