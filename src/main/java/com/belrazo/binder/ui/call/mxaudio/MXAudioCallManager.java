/*
 * Holds the single current audio CallSession and a callback hash, and registers itself as that
 * session's listener. It turns session callbacks into CallSessionEvent objects posted on the
 * default EventBus. When a session ends, it detaches from the session and clears its state before
 * posting the ENDED event.
 */
package com.belrazo.binder.ui.call.mxaudio;

import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.CallStatus;

import org.greenrobot.eventbus.EventBus;

public class MXAudioCallManager implements CallSession.CallSessionListener {
    public enum CallSessionEventType {
        MEET_STARTED,
        ENDED,
        CALL_STATE_CHANGED,
    }

    /**
     * Event posted on EventBus. data is set only for CALL_STATE_CHANGED, where it holds the new
     * CallStatus; other events leave it null.
     */
    public class CallSessionEvent {
        private CallSessionEventType eventType;
        private CallSession callSession;
        private Object data;

        public CallSessionEvent(CallSession callSession, CallSessionEventType eventType) {
            this.callSession = callSession;
            this.eventType = eventType;
        }

        public CallSessionEventType getEventType() {
            return this.eventType;
        }

        public CallSession getCallSession() {
            return this.callSession;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public Object getData() {
            return this.data;
        }
    }

    private static MXAudioCallManager instance;

    private CallSession callSession;
    private int callbackHash;

    /**
     * The instance is created lazily, with a second null check inside the class lock so concurrent
     * first calls create only one.
     */
    public static MXAudioCallManager getInstance() {
        if (instance == null) {
            synchronized (MXAudioCallManager.class) {
                if (instance == null) {
                    instance = new MXAudioCallManager();
                }
            }
        }
        return instance;
    }

    private MXAudioCallManager() {

    }

    public CallSession getCallSession() {
        return callSession;
    }

    /**
     * The manager listens to the new session; passing null only clears the field.
     */
    public void setCallSession(CallSession callSession) {
        this.callSession = callSession;
        if (this.callSession != null) {
            this.callSession.setListener(this);
        }
    }

    public int getCallbackHash() {
        return callbackHash;
    }

    public void setCallbackHash(int callbackHash) {
        this.callbackHash = callbackHash;
    }

    public void onMeetStarted(CallSession callSession, MeetSession meetSession) {
        CallSessionEvent event = new CallSessionEvent(callSession, CallSessionEventType.MEET_STARTED);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onCallStateChanged(CallStatus status) {
        // The event carries the stored session rather than a parameter, so it is null when no
        // session is set.
        CallSessionEvent event = new CallSessionEvent(callSession, CallSessionEventType.CALL_STATE_CHANGED);
        event.setData(status);
        EventBus.getDefault().post(event);

    }

    @Override
    public void onCallSessionEnded(CallSession callSession) {
        // The session and hash are cleared before posting, so subscribers calling getCallSession
        // see no current session. The event still carries the ended session that was passed in.
        if (this.callSession != null) {
            this.callSession.setListener((CallSession.CallSessionListener) null);
            this.callSession = null;
        }
        this.callbackHash = 0;
        CallSessionEvent event = new CallSessionEvent(callSession, CallSessionEventType.ENDED);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onCallSessionReconnecting(CallSession callSession) {

    }

    @Override
    public void onCallSessionReconnected(CallSession callSession) {

    }

    @Override
    public void onCallSessionReconnectFailed(CallSession callSession) {

    }


}
