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

    public void setChatEnabled(boolean chatEnabled) {
        this.chatEnabled = chatEnabled;
    }

    public boolean isRecordingEnabled() {
        return recordingEnabled;
    }

    public void setRecordingEnabled(boolean recordingEnabled) {
        this.recordingEnabled = recordingEnabled;
    }

    public boolean isAutoRecordingEnabled() {
        return autoRecordingEnabled;
    }

    public void setAutoRecordingEnabled(boolean autoRecordingEnabled) {
        this.autoRecordingEnabled = autoRecordingEnabled;
    }

    public boolean isAddFileEnabled() {
        return addFileEnabled;
    }

    public void setAddFileEnabled(boolean addFileEnabled) {
        this.addFileEnabled = addFileEnabled;
    }

    public boolean isMinimizeViewEnabled() {
        return minimizeViewEnabled;
    }

    public void setMinimizeViewEnabled(boolean minimizeViewEnabled) {
        this.minimizeViewEnabled = minimizeViewEnabled;
    }

    public boolean isProximityMonitoringEnabled() {
        return proximityMonitoringEnabled;
    }

    public void setProximityMonitoringEnabled(boolean proximityMonitoringEnabled) {
        this.proximityMonitoringEnabled = proximityMonitoringEnabled;
    }

    public boolean isAutoStartVideoEnabled() {
        return autoStartVideoEnabled;
    }

    public void setAutoStartVideoEnabled(boolean autoStartVideoEnabled) {
        this.autoStartVideoEnabled = autoStartVideoEnabled;
    }

    public boolean isAttendeeJoinVoIPMutedEnabled() {
        return attendeeJoinVoIPMutedEnabled;
    }

    public void setAttendeeJoinVoIPMutedEnabled(boolean attendeeJoinVoIPMutedEnabled) {
        this.attendeeJoinVoIPMutedEnabled = attendeeJoinVoIPMutedEnabled;
    }

    public boolean isActivateCameraByAttendeeEnabled() {
        return activateCameraByAttendeeEnabled;
    }

    public void setActivateCameraByAttendeeEnabled(boolean activateCameraByAttendeeEnabled) {
        this.activateCameraByAttendeeEnabled = activateCameraByAttendeeEnabled;
    }

    public boolean isUnmuteByAttendeeEnabled() {
        return unmuteByAttendeeEnabled;
    }

    public void setUnmuteByAttendeeEnabled(boolean unmuteByAttendeeEnabled) {
        this.unmuteByAttendeeEnabled = unmuteByAttendeeEnabled;
    }

    public boolean isUnmuteByHostEnabled() {
        return unmuteByHostEnabled;
    }

    public void setUnmuteByHostEnabled(boolean unmuteByHostEnabled) {
        this.unmuteByHostEnabled = unmuteByHostEnabled;
    }

    public boolean isUnmuteByPresenterEnabled() {
        return unmuteByPresenterEnabled;
    }

    public void setUnmuteByPresenterEnabled(boolean unmuteByPresenterEnabled) {
        this.unmuteByPresenterEnabled = unmuteByPresenterEnabled;
    }

    public boolean isClipMeetScreenEnabled() {
        return clipMeetScreenEnabled;
    }

    public void setClipMeetScreenEnabled(boolean clipMeetScreenEnabled) {
        this.clipMeetScreenEnabled = clipMeetScreenEnabled;
    }

    public boolean isAutoShareHostLocation() {
        return autoShareHostLocation;
    }

    public void setAutoShareHostLocation(boolean autoShareHostLocation) {
        this.autoShareHostLocation = autoShareHostLocation;
    }

    public int getAnnotationToolsConfig() {
        return annotationToolsConfig;
    }

    public void setAnnotationToolsConfig(int annotationToolsConfig) {
        this.annotationToolsConfig = annotationToolsConfig;
    }

    public List<ChatConfig.AddFileEntry> getExtraAddFileEntries() {
        return extraAddFileEntries;
    }

    public void setExtraAddFileEntries(List<ChatConfig.AddFileEntry> extraAddFileEntries) {
        this.extraAddFileEntries = extraAddFileEntries;
    }
}
