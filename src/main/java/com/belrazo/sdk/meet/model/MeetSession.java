package com.belrazo.sdk.meet.model;

import android.os.Parcelable;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.model.User;

import java.util.List;

public interface MeetSession extends Parcelable {

    enum ReconnectState {
        RECONNECTING, RECONNECTED, RECONNECT_TIMEOUT, RECONNECT_FAILED
    }

    enum VideoState {
        VIDEO_STARTED, VIDEO_STOPPED
    }

    enum VoIPState {
        VoIP_JOINED, VoIP_LEFT
    }

    enum ScreenShareState {
        SCREEN_SHARE_STARTED, SCREEN_SHARE_STOPPED
    }

    Meet getMeet();

    List<MeetParticipant> getParticipants();

    void inviteParticipants(String orgId, List<String> uniqueIds, ApiCallback<Void> callback);

    void inviteParticipants(List<User> users, ApiCallback<Void> callback);

    void endOrLeaveMeet(ApiCallback<String> callback);

    void joinVoIP(boolean muted, ApiCallback<Void> callback);

    void leaveVoIP();

    void startFileSharing(String filePath, ApiCallback<Void> callback);

    void startScreenSharing(ApiCallback<Void> callback);

    void startWhiteBoardSharing(String filename, ApiCallback<Void> callback);

    void startVideo(int cameraId, ApiCallback<Void> callback);

    void turnOnSpeaker(boolean enabled);

    void setOnReconnectEventListener(EventListener<ReconnectState> listener);

    void setOnRecordingUrlReadyEventListener(EventListener<String> listener);

    void setOnMeetWillExpiredEventListener(EventListener<MeetExpiredData> listener);

    void setOnMeetExpiredEventListener(EventListener<Integer> listener);

    void setOnMeetEndedEventListener(EventListener<Void> listener);

    void setOnVideoStateEventListener(EventListener<VideoState> listener);

    void setOnVoIPStateEventListener(EventListener<VoIPState> listener);

    void setOnScreenShareStateEventListener(EventListener<ScreenShareState> listener);

    void setOnUsersInvitedEventListener(EventListener<List<User>> listener);

    void setOnParticipantUpdatedEventListener(EventListener<MeetParticipant> listener);

    void setOnParticipantJoinedEventListener(EventListener<MeetParticipant> listener);

    void setOnParticipantLeftEventListener(EventListener<MeetParticipant> listener);

    void cleanup();
}
