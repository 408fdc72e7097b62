/*
 * Exposes one meeting participant backed by a SessionRoster. The three ids are copied at
 * construction, while the state, the update type and the audio, video and telephony flags are read
 * from the roster on every call. Equality, hash code and parceling go through the roster; a Parcel
 * carries only its id and objectId.
 */
package com.belrazo.sdk.meet.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.meet.model.MeetParticipant;

public class MeetParticipantImpl implements MeetParticipant {
    private final SessionRoster sessionRoster;
    private final String uniqueId;
    private final String participantId;
    private final String orgId;
    public static final Parcelable.Creator<MeetParticipantImpl> CREATOR = new Parcelable.Creator<MeetParticipantImpl>() {
        @Override
        public MeetParticipantImpl createFromParcel(Parcel param1Parcel) {
            String id = param1Parcel.readString();
            String objectId = param1Parcel.readString();
            // The roster is rebuilt with null as its first argument and only the two ids, so
            // values that would come from that first argument are not restored after unparceling.
            final SessionRoster sessionRoster = new SessionRoster(null, id, objectId);
            return new MeetParticipantImpl(sessionRoster);
        }

        @Override
        public MeetParticipantImpl[] newArray(int param1Int) {
            return new MeetParticipantImpl[param1Int];
        }
    };

    public MeetParticipantImpl(final SessionRoster sessionRoster) {
        this.participantId = sessionRoster.getParticipantId();
        this.uniqueId = sessionRoster.getUniqueId();
        this.orgId = sessionRoster.getOrgId();
        MeetParticipant.MeetParticipantState.valueOf(sessionRoster.getInvitedState().ordinal());
        this.sessionRoster = sessionRoster;

    }

    // get participant's id
    @Override
    public String getParticipantId() {
        return this.participantId;
    }

    // get UniqueId of the participant.
    @Override
    public String getUniqueId() {
        return this.uniqueId;
    }

    // get participant's org id
    @Override
    public String getOrgId() {
        return this.orgId;
    }

    // get participant's state
    @Override
    public MeetParticipantState getState() {
        // Maps by ordinal, so the roster's invited-state enum order must line up with the
        // positions MeetParticipantState.valueOf expects.
        return MeetParticipantState.valueOf(this.sessionRoster.getInvitedState().ordinal());
    }

    @Override
    public boolean isInVoIP() {
        return this.sessionRoster.isInVoipChannel();
    }

    @Override
    public boolean isVoipMuted() {
        return this.sessionRoster.isVoipMuted();
    }

    @Override
    public boolean isInVideo() {
        return this.sessionRoster.isInVideoChannel();
    }


    // 是否打开了摄像头
    @Override
    public boolean isCameraOn() {
        // True only for the InCameraOn video status; every other status counts as camera off.
        return this.sessionRoster.getVideoStatus() == Participant.VideoStatus.InCameraOn;
    }

    // 是否接入了 Telephony 通话
    @Override
    public boolean isInTelephony() {
        return this.sessionRoster.isInTelephonyChannel();
    }

    // 是否是纯 Telephony 参会者
    @Override
    public boolean isPureTelephony() {
        return this.sessionRoster.isPureCallinUser();
    }

    // 是否在 Telephony 通话中被静音
    @Override
    public boolean isTelephonyMuted() {
        return this.sessionRoster.isTelephonyMuted();
    }

    // get participant's UpdateType
    @Override
    public MeetParticipantUpdateType getUpdateType() {
        // The same ordinal mapping as getState, here for the roster's update type.
        return MeetParticipantUpdateType.valueOf(this.sessionRoster.getUpdatedType().ordinal());
    }

    public SessionRoster getSessionRoster() {
        return this.sessionRoster;
    }


    /**
     * Equality is defined by the roster alone, matching hashCode, so the copied id fields do not
     * take part.
     */
    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }

        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        final MeetParticipantImpl userImpl = (MeetParticipantImpl)object;
        return this.sessionRoster.equals(userImpl.sessionRoster);
    }

    @Override
    public int hashCode() {
        return this.sessionRoster.hashCode();
    }

    @Override
    public String toString() {
        return "User{mUniqueID='" + this.uniqueId + "', mParticipantId='" + this.participantId + "'}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order CREATOR reads them.
        dest.writeString(sessionRoster.getId());
        dest.writeString(sessionRoster.getObjectId());
    }

}
