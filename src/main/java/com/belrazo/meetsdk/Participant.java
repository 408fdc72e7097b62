package com.belrazo.meetsdk;

public interface Participant {

    enum VoipStatus {
        None, Mute, Unmute, Joined, Connected
    }

    enum CallInStatus {
        None, Mute, Unmute
    }

    enum VideoStatus {
        NotIn, InCameraOn, InCameraOff
    }

    String getParticipantId();

    String getIdentifyId();

    boolean isMyself();

    boolean isOnline();

    String getOrgId();

    int getTag();

    boolean isPureCallinUser();

    String getFirstName();

    String getLastName();

    String getName();

    String getEmail();

    VoipStatus getVoipStatus();

    CallInStatus getCallInStatus();

    VideoStatus getVideoStatus();
}
