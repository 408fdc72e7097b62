package com.belrazo.sdk.meet.model;

import android.os.Parcelable;

public interface MeetParticipant extends Parcelable {

    enum MeetParticipantState {
        WAIT_FOR_RESPONSE, NO_RESPONSE, JOINED, LEFT;

        public static MeetParticipantState valueOf(int ordinal) {
            MeetParticipantState[] all = values();
            return ordinal >= 0 && ordinal < all.length ? all[ordinal] : WAIT_FOR_RESPONSE;
        }
    }

    enum MeetParticipantUpdateType {
        NONE, VOIP, TELEPHONY, VIDEO, TAG;

        public static MeetParticipantUpdateType valueOf(int ordinal) {
            MeetParticipantUpdateType[] all = values();
            return ordinal >= 0 && ordinal < all.length ? all[ordinal] : NONE;
        }
    }

    String getParticipantId();

    String getUniqueId();

    String getOrgId();

    MeetParticipantState getState();

    MeetParticipantUpdateType getUpdateType();

    boolean isInVoIP();

    boolean isVoipMuted();

    boolean isInVideo();

    boolean isCameraOn();

    boolean isInTelephony();

    boolean isPureTelephony();

    boolean isTelephonyMuted();
}
