package com.evrizo.mobile.android.presence;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One occurrence of a repeating scheduled presence.
 */
public class RecurrenceInstance implements Parcelable {
    private String instanceId;
    private String startTime;
    private String endTime;
    private boolean deleted;

    public RecurrenceInstance() {
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(instanceId);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeInt(deleted ? 1 : 0);
    }

    public static final Creator<RecurrenceInstance> CREATOR = new Creator<RecurrenceInstance>() {
        @Override
        public RecurrenceInstance createFromParcel(Parcel in) {
            RecurrenceInstance r = new RecurrenceInstance();
            r.instanceId = in.readString();
            r.startTime = in.readString();
            r.endTime = in.readString();
            r.deleted = in.readInt() == 1;
            return r;
        }

        @Override
        public RecurrenceInstance[] newArray(int size) {
            return new RecurrenceInstance[size];
        }
    };
}
