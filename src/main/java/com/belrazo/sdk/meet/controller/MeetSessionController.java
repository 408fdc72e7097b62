package com.belrazo.sdk.meet.controller;

import android.support.v4.app.Fragment;
import android.widget.ImageButton;

import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.MeetSession;

public interface MeetSessionController {
    Fragment createMeetFragment();

    MeetSession getMeetSession();

    void setMeetSessionConfig(MeetSessionConfig config);

    void setInviteMemberActionListener(ActionListener<Void> listener);

    void setMemberProfileActionListener(ActionListener<User> listener);

    void setEndOrLeaveMeetActionListener(ActionListener<Void> listener);

    void setSwitchToNormalViewActionListener(ActionListener<Void> listener);

    void setSwitchToFloatingViewActionListener(ActionListener<Void> listener);

    void setAddSharingFilesActionListener(ActionListener<Void> listener);

    void set2FAActionListener(ActionListener<ApiCallback<Boolean>> listener);

    void setOnAudioButtonCreatedCallback(ApiCallback<ImageButton> callback);

    void setOnSpeakerButtonCreatedCallback(ApiCallback<ImageButton> callback);

    void cleanup();
}
