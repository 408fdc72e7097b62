package com.belrazo.binder.ui.call.uc;

import com.belrazo.sdk2.call.CallManager;
import com.belrazo.sdk2.call2.CallCallbacks;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallStatus;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Follows the calls to and from phone numbers: incoming calls ring, changes are posted as
 * CallEvent, and the session of the call in progress is kept with its reconnect events.
 */
public class PBXCallManager implements CallCallbacks.CallsListener, CallSession.CallSessionListener {

    public enum CallEventType {
        RECEIVED, UPDATE
    }

    public enum CallSessionEventType {
        RECONNECTING, RECONNECTED, RECONNECT_FAILED, ENDED
    }

    public static class CallEvent {
        private final CallEventType eventType;
        private final Call call;

        public CallEvent(CallEventType eventType, Call call) {
            this.eventType = eventType;
            this.call = call;
        }

        public CallEventType getEventType() {
            return eventType;
        }

        public Call getCall() {
            return call;
        }
    }

    public static class CallSessionEvent {
        private final CallSessionEventType eventType;
        private final CallSession callSession;

        public CallSessionEvent(CallSessionEventType eventType, CallSession callSession) {
            this.eventType = eventType;
            this.callSession = callSession;
        }

        public CallSessionEventType getEventType() {
            return eventType;
        }

        public CallSession getCallSession() {
            return callSession;
        }
    }

    private static final PBXCallManager instance = new PBXCallManager();

    private CallSession callSession;
    private Call lastRingCall;
    private int callbackHash;

    public static PBXCallManager getInstance() {
        return instance;
    }

    public void initialize() {
        CallManager.getInstance().setListener(this);
    }

    public void cleanup() {
        CallManager.getInstance().setListener(null);
        setCallSession(null);
        lastRingCall = null;
        callbackHash = 0;
    }

    public CallSession getCallSession() {
        return callSession;
    }

    public void setCallSession(CallSession session) {
        if (callSession != null) {
            callSession.setListener(null);
        }
        callSession = session;
        if (session != null) {
            session.setListener(this);
        }
    }

    public Call getLastRingCall() {
        return lastRingCall;
    }

    public void setCallbackHash(int hash) {
        callbackHash = hash;
    }

    @Override
    public void onCallsReceived(List<Call> calls) {
        for (Call call : calls) {
            if (call.getCallStatus() == CallStatus.RINGING) {
                lastRingCall = call;
            }
            EventBus.getDefault().post(new CallEvent(CallEventType.RECEIVED, call));
        }
    }

    @Override
    public void onCallsUpdated(List<Call> calls) {
        for (Call call : calls) {
            if (call.equals(lastRingCall) && call.getCallStatus() != CallStatus.RINGING) {
                lastRingCall = null;
            }
            EventBus.getDefault().post(new CallEvent(CallEventType.UPDATE, call));
        }
    }

    @Override
    public void onCallStateChanged(CallStatus state) {
    }

    @Override
    public void onCallSessionReconnecting(CallSession session) {
        EventBus.getDefault().post(new CallSessionEvent(CallSessionEventType.RECONNECTING, session));
    }

    @Override
    public void onCallSessionReconnected(CallSession session) {
        EventBus.getDefault().post(new CallSessionEvent(CallSessionEventType.RECONNECTED, session));
    }

    @Override
    public void onCallSessionReconnectFailed(CallSession session) {
        EventBus.getDefault().post(new CallSessionEvent(CallSessionEventType.RECONNECT_FAILED, session));
    }

    @Override
    public void onCallSessionEnded(CallSession session) {
        EventBus.getDefault().post(new CallSessionEvent(CallSessionEventType.ENDED, session));
        setCallSession(null);
        callbackHash = 0;
    }
}
