package com.belrazo.sdk.meet.model;

import android.os.Parcelable;

import com.belrazo.sdk.common.model.User;

import java.util.List;
import java.util.Map;

public interface Meet extends Parcelable {
    String getID();

    String getTopic();

    String getAgenda();

    User getHost();

    List<User> getMembers();

    MeetDetail getMeetDetail();

    boolean isInProgress();

    boolean isUCMeet();

    boolean isRecurrentMeet();

    boolean isAccepted();

    boolean isMissed();

    long getStartTime();

    long getEndTime();

    long getScheduleStartTime();

    long getScheduleEndTime();

    String getMeetUrl();

    String getMeetRecordingName();

    String getMeetRecordingUrl();

    Map<String, String> getTags();
}
