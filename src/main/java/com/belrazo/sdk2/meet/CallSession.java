package com.belrazo.sdk2.meet;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.model.CallStatus;

public interface CallSession {
    /**
     * True while the session is still a call; false once it has become a meet or was marked ended.
     */
    public boolean isInCall();

    /**
     * Get current call state.
     *
     * @return The call state.
     */
    public CallStatus getCallState();

    /**
     * Get peer of the call.
     *
     * @return The user.
     */
    public User getPeer();

    /**
     * Get meet of the call.
     *
     * @return The meet.
     */
    public Meet getMeet();

    /**
     * Sends one keypad tone; an implementation may throw UnsupportedOperationException instead.
     */
    public void sendDtmf(char t9key);

    /**
     * Leaves call mode without ending the meet session.
     */
    public void markCallEnded();

    public MeetSession getMeetSession();

    /**
     * Ends or leaves the underlying meet; the callback receives the result.
     */
    public void hangup2(ApiCallback<String> callback);

    /**
     * Passing null releases the session in AbstractMeetCall.
     */
    public void setListener(CallSessionListener listener);

    /** Told when the people of the call have been invited to its meet. */
    default void onInviteSent() {
    }

    /**
     * A callback interface that notifies call state changes.
     *
     */
    public interface CallSessionListener {
        public void onCallStateChanged(CallStatus state);

        public void onCallSessionReconnecting(CallSession session);

        public void onCallSessionReconnected(CallSession session);

        public void onCallSessionReconnectFailed(CallSession session);

        public void onCallSessionEnded(CallSession session);
    }
}
