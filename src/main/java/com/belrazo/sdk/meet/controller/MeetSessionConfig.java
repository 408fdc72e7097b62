package com.belrazo.sdk.meet.controller;

import com.belrazo.sdk.chat.controller.ChatConfig;

import java.util.List;

/** What the meet screens offer; every feature is on unless the app turns it off. */
public class MeetSessionConfig {
    private boolean telephonyEnabled = true;
    private boolean voIPEnabled = true;
    private boolean videoEnabled = true;
    private boolean autoJoinVoIPEnabled = false;
    private boolean inviteParticipantEnabled = true;
    private boolean meetLinkEnabled = true;
    private boolean annotationEnabled = true;
    private boolean meetIDEnabled = true;
    private boolean chatEnabled = true;
    private boolean recordingEnabled = true;
    private boolean autoRecordingEnabled = false;
    private boolean addFileEnabled = true;
    private boolean minimizeViewEnabled = true;
    private boolean proximityMonitoringEnabled = true;
    private boolean autoStartVideoEnabled = false;
    private boolean attendeeJoinVoIPMutedEnabled = false;
    private boolean activateCameraByAttendeeEnabled = true;
    private boolean unmuteByAttendeeEnabled = true;
    private boolean unmuteByHostEnabled = true;
    private boolean unmuteByPresenterEnabled = true;
    private boolean clipMeetScreenEnabled = true;
    private boolean autoShareHostLocation = false;
    private int annotationToolsConfig = ChatConfig.AnnotationToolConfig.ALL;
    private List<ChatConfig.AddFileEntry> extraAddFileEntries;

    public boolean isTelephonyEnabled() {
        return telephonyEnabled;
    }

    public void setTelephonyEnabled(boolean telephonyEnabled) {
        this.telephonyEnabled = telephonyEnabled;
    }

    public boolean isVoIPEnabled() {
        return voIPEnabled;
    }

    public void setVoIPEnabled(boolean voIPEnabled) {
        this.voIPEnabled = voIPEnabled;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public boolean isAutoJoinVoIPEnabled() {
        return autoJoinVoIPEnabled;
    }

    public void setAutoJoinVoIPEnabled(boolean autoJoinVoIPEnabled) {
        this.autoJoinVoIPEnabled = autoJoinVoIPEnabled;
    }

    public boolean isInviteParticipantEnabled() {
        return inviteParticipantEnabled;
    }

    public void setInviteParticipantEnabled(boolean inviteParticipantEnabled) {
        this.inviteParticipantEnabled = inviteParticipantEnabled;
    }

    public boolean isMeetLinkEnabled() {
        return meetLinkEnabled;
    }

    public void setMeetLinkEnabled(boolean meetLinkEnabled) {
        this.meetLinkEnabled = meetLinkEnabled;
    }

    public boolean isAnnotationEnabled() {
        return annotationEnabled;
    }

    public void setAnnotationEnabled(boolean annotationEnabled) {
        this.annotationEnabled = annotationEnabled;
    }

    public boolean isMeetIDEnabled() {
        return meetIDEnabled;
    }

    public void setMeetIDEnabled(boolean meetIDEnabled) {
        this.meetIDEnabled = meetIDEnabled;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    public boolean isRecordingEnabled() {
        return recordingEnabled;
    }

    public boolean isAutoRecordingEnabled() {
        return autoRecordingEnabled;
    }

    public boolean isAddFileEnabled() {
        return addFileEnabled;
    }

    public boolean isMinimizeViewEnabled() {
        return minimizeViewEnabled;
    }

    public boolean isProximityMonitoringEnabled() {
        return proximityMonitoringEnabled;
    }

    public boolean isAutoStartVideoEnabled() {
        return autoStartVideoEnabled;
    }

    public boolean isAttendeeJoinVoIPMutedEnabled() {
        return attendeeJoinVoIPMutedEnabled;
    }

    public boolean isActivateCameraByAttendeeEnabled() {
        return activateCameraByAttendeeEnabled;
    }

    public boolean isUnmuteByAttendeeEnabled() {
        return unmuteByAttendeeEnabled;
    }

    public boolean isUnmuteByHostEnabled() {
        return unmuteByHostEnabled;
    }

    public boolean isUnmuteByPresenterEnabled() {
        return unmuteByPresenterEnabled;
    }

    public boolean isClipMeetScreenEnabled() {
        return clipMeetScreenEnabled;
    }

    public boolean isAutoShareHostLocation() {
        return autoShareHostLocation;
    }

    public int getAnnotationToolsConfig() {
        return annotationToolsConfig;
    }

    public List<ChatConfig.AddFileEntry> getExtraAddFileEntries() {
        return extraAddFileEntries;
    }
}
