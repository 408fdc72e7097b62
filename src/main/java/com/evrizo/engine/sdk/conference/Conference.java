package com.evrizo.engine.sdk.conference;

import android.os.Parcelable;

import java.util.Date;
import java.util.List;

public interface Conference extends Parcelable {

    String getId();

    String getName();

    void setName(String name);

    Date getStartTime();

    void setStartTime(Date startTime);

    Date getEndTime();

    void setEndTime(Date endTime);

    String getTimezone();

    void setTimezone(String timezone);

    String getPincode();

    String getMeetingNote();

    void setMeetingNote(String note);

    long getReminderTimeout();

    void setReminderTimeout(long reminder);

    long getSMSTimeout();

    void setSMSTimeout(long smsReminder);

    String getBinderId();

    void setBinderId(String binderId);

    String getMeetId();

    void setMeetId(String meetId);

    Frequency getFrequency();

    void setFrequency(Frequency frequency);

    Organizer getOrganizer();

    List<Participant> getParticipants();

    List<String> getDialInNumbers();

    boolean getWebMeetAllowed();

    void setWebMeetAllowed(boolean webMeetAllowed);
}
