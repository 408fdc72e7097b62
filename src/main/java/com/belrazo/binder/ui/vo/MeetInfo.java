/*
 * Carries meeting settings (topic, agenda, recurrence rule string, start and end times and two
 * option flags) between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must agree on field order. CREATOR lets the framework call that constructor, while
 * the no-argument constructor builds an instance to be filled through setters.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class MeetInfo implements Parcelable {

    private String rRule;
    private String topic;
    private String agenda;
    private Date startDate;
    private Date endDate;
    private boolean addToCalendarEnabled;
    private boolean autoRecordingEnabled;

    public String getRRule() {
        return rRule;
    }

    public void setRRule(String rRule) {
        this.rRule = rRule;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getAgenda() {
        return agenda;
    }

    public void setAgenda(String agenda) {
        this.agenda = agenda;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public boolean isAddToCalendarEnabled() {
        return addToCalendarEnabled;
    }

    public void setAddToCalendarEnabled(boolean addToCalendarEnabled) {
        this.addToCalendarEnabled = addToCalendarEnabled;
    }

    public boolean isAutoRecordingEnabled() {
        return autoRecordingEnabled;
    }

    public void setAutoRecordingEnabled(boolean autoRecordingEnabled) {
        this.autoRecordingEnabled = autoRecordingEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(topic);
        dest.writeString(agenda);
        dest.writeString(rRule);
        dest.writeLong(startDate.getTime());
        dest.writeLong(endDate.getTime());
        dest.writeInt(addToCalendarEnabled ? 1 : 0);
        dest.writeInt(autoRecordingEnabled ? 1 : 0);
    }

    public static final Parcelable.Creator<MeetInfo> CREATOR = new Parcelable.Creator<MeetInfo>() {
        public MeetInfo createFromParcel(Parcel in) {
            return new MeetInfo(in);
        }

        public MeetInfo[] newArray(int size) {
            return new MeetInfo[size];
        }
    };

    /**
     * Reads fields in the same order writeToParcel wrote them. Dates come back as new Date objects
     * built from the stored epoch milliseconds, and any non-zero int is read as true.
     */
    public MeetInfo(Parcel source) {
        this.topic = source.readString();
        this.agenda = source.readString();
        this.rRule = source.readString();
        this.startDate = new Date(source.readLong());
        this.endDate = new Date(source.readLong());
        this.addToCalendarEnabled = source.readInt() == 0 ? false : true;
        this.autoRecordingEnabled = source.readInt() == 0 ? false : true;
    }

    public MeetInfo() {}
}
