package com.evrizo.engine.sdk;

/**
 * Represents a call.
 */
public interface Call {

    /**
     * States of a call
     */
    enum CallStates {
        /**
         * A call in Connecting state
         */
        Connecting(0),
        /**
         * An outgoing call in Calling state
         */
        Calling(1),
        /**
         * An outgoing call in Calling state with early media
         */
        CallingWithEarlyMedia(2),
        /**
         * An incoming call in Ringing state
         */
        Ringing(3),
        /**
         * An outgoing call in Busy state
         */
        Busy(4),
        /**
         * An incoming call in Declined state
         */
        Declined(5),
        /**
         * A call in Failed state
         */
        Failed(6),
        /**
         * A call in Established State
         */
        Connected(7),
        /**
         * A call in OnHold state
         */
        OnHold(8),
        /**
         * A call in Holding state
         */
        Holding(9),
        /**
         * A call in Resuming state
         */
        Resuming(10),
        /**
         * A call in Idle state
         */
        Idle(11),
        /**
         * A call in Disconnecting state
         */
        Disconnecting(12),
        /**
         * A call in Disconnected state
         */
        Disconnected(13),
        /**
         * A call in Declining state
         */
        Declining(14),
        /**
         * A call in RemoteHold state
         */
        RemoteHold(15),
        /**
         * A call in Transferring state
         */
        Transferring(16),
        /**
         * A call in BlindTransferring state
         */
        BlindTransferring(17),
        /**
         * Ids run 0 to 18 without gaps and follow declaration order, so Terminated has the highest
         * id.
         */
        Terminated(18);

        /**
         * The id is given explicitly, so reordering the constants does not change what getValue
         * returns.
         */
        private final int id;

        CallStates(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }
    }

    /**
     * Possible reasons a call failed
     */
    enum CallFailure {
        /**
         * 403 Forbidden
         */
        Forbidden(0),
        /**
         * 404 User not found
         */
        UserNotFound(1),
        /**
         * User not available (invalid phone number, etc)
         */
        UserUnavailable(2),
        /**
         * 406 Not Acceptable Here
         */
        NotAcceptableHere(3),
        /**
         * An unknown failure / No response from server
         */
        UnknownFailure(4);

        /**
         * The id is given explicitly, so getValue stays stable if the constants are reordered.
         */
        private final int id;

        CallFailure(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }
    }

    /**
     * DTMF Touch Tones
     */
    enum DtmfTones {
        /**
         * DTMF tone 0
         */
        Tone0(0),
        /**
         * DTMF tone 1
         */
        Tone1(1),
        /**
         * DTMF tone 2
         */
        Tone2(2),
        /**
         * DTMF tone 3
         */
        Tone3(3),
        /**
         * DTMF tone 4
         */
        Tone4(4),
        /**
         * DTMF tone 5
         */
        Tone5(5),
        /**
         * DTMF tone 6
         */
        Tone6(6),
        /**
         * DTMF tone 7
         */
        Tone7(7),
        /**
         * DTMF tone 8
         */
        Tone8(8),
        /**
         * DTMF tone 9
         */
        Tone9(9),
        /**
         * DTMF tone *
         */
        ToneStar(10),
        /**
         * DTMF tone #
         */
        ToneHash(11);
        /**
         * Ids 0 to 9 equal the digit; star is 10 and hash is 11.
         */
        private final int id;

        DtmfTones(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }

        /**
         * Indexes values(), so it works only while each tone's id equals its ordinal. Example: 10
         * gives ToneStar. Ids outside 0 to 11 throw ArrayIndexOutOfBoundsException.
         */
        public static DtmfTones fromInt(int id) {
            return DtmfTones.values()[id];
        }
    }

    /**
     * Answer an incoming call
     */
    void answer();

    void decline();


    /**
     * Hang up an active call
     */
    void hangup();

    /**
     * Place the remote party on hold
     */
    void hold();

    /**
     * resume an on hold call
     */
    void resume();

    /**
     * transfer call to another destination
     */
    void transferTo(String dest);

    /**
     * transfer call to another call
     */
    void transferTo(Call dest);

    /**
     * Mute the local microphone so remote party can not hear.
     */
    void mute();

    /**
     * Unmute the local microphone so the remote party can hear.
     */
    void unMute();

    /**
     * Get signaling it is muted
     */
    boolean isMuted();

    /**
     * Listeners added here hear only this call and receive no Call argument; CallService offers
     * the variant that covers every call.
     */
    void registerCallStateListener(CallStateListener listener);

    void unregisterCallStateListener(CallStateListener listener);

    /**
     * Get the current state of the call.
     *
     * @return The call state
     */
    CallStates getCallState();

    /**
     * Get the remote entity identity
     */
    String getRemotePartyId();

    /**
     * Get the remote display name, if available
     */
    String getRemotePartyDisplayName();

    /**
     * Get the remote display number, if available
     */
    String getRemotePartyDisplayNumber();

    /**
     * Get the last known reason for call failure, if available
     */
    String getLastCallFailureReason();

    /**
     * Get the last known reason for call failure, if available
     */
    CallFailure getLastCallFailure();

    /**
     * Get the direction of the call
     *
     * @return true if this is an inbound call, false if not (outbound)
     */
    boolean isIncoming();

    /**
     * Send DTMF tone(s)
     *
     * @param drmf Allowed chars are 0-9, A-D, #, and *
     */
    void sendDTMF(char drmf);

    /**
     * Typed overload of sendDTMF(char); it covers only 0 to 9, star and hash, not A to D.
     */
    void sendDTMF(DtmfTones drmf);

    /**
     * Get the duration of call session
     *
     * @return duration in milliseconds
     */
    long getDuration();

    /**
     * Get the start time of call session
     *
     * @return call start time in milliseconds
     */
    long getStartTime();

    /**
     * Get the unique session call id
     */
    String getUniqueId();

    String getCallId();


    boolean isReferred();
}
