package com.evrizo.mobile.android.presence;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One scheduled presence of a user: what (activity, role, note, name) from when to when, how it repeats.
 */
public class PresenceEvent implements Parcelable {
    private String activity;
    private String name;
    private String note;
    private String presenceId;
    private String role;
    private String startTime;
    private String endTime;
    private String source;
    private String timeZoneId;
    private String futurePresenceAccess;
    private String type;
    private String seriesId;
    private int priority = -1;
    private int index = -1;
    private boolean modifiable;
    private boolean deleted;
    private boolean enabled;
    private Recurrence recurrence;
    private ArrayList<RecurrenceInstance> instances;

    public PresenceEvent() {
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    /** The activity's name is its id: the same value as getActivity. */
    public String getActivityName() {
        return activity;
    }

    public void setActivityName(String activityName) {
        this.activity = activityName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPresenceId() {
        return presenceId;
    }

    public void setPresenceId(String presenceId) {
        this.presenceId = presenceId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /** The role's name is its id: the same value as getRole. */
    public String getRoleName() {
        return role;
    }

    public void setRoleName(String roleName) {
        this.role = roleName;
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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public String getFuturePresenceAccess() {
        return futurePresenceAccess;
    }

    public void setFuturePresenceAccess(String futurePresenceAccess) {
        this.futurePresenceAccess = futurePresenceAccess;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isModifiable() {
        return modifiable;
    }

    public void setModifiable(boolean modifiable) {
        this.modifiable = modifiable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public Recurrence getRecurrence() {
        return recurrence;
    }

    public void setRecurrence(Recurrence recurrence) {
        this.recurrence = recurrence;
    }

    public ArrayList<RecurrenceInstance> getInstances() {
        return instances;
    }

    public void setInstances(ArrayList<RecurrenceInstance> instances) {
        this.instances = instances;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(activity);
        dest.writeString(name);
        dest.writeString(note);
        dest.writeString(presenceId);
        dest.writeString(role);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(source);
        dest.writeString(timeZoneId);
        dest.writeString(futurePresenceAccess);
        dest.writeString(type);
        dest.writeString(seriesId);
        dest.writeInt(priority);
        dest.writeInt(index);
        dest.writeInt(modifiable ? 1 : 0);
        dest.writeInt(deleted ? 1 : 0);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeParcelable(recurrence, flags);
        dest.writeTypedList(instances);
    }

    public static final Creator<PresenceEvent> CREATOR = new Creator<PresenceEvent>() {
        @Override
        public PresenceEvent createFromParcel(Parcel in) {
            PresenceEvent e = new PresenceEvent();
            e.activity = in.readString();
            e.name = in.readString();
            e.note = in.readString();
            e.presenceId = in.readString();
            e.role = in.readString();
            e.startTime = in.readString();
            e.endTime = in.readString();
            e.source = in.readString();
            e.timeZoneId = in.readString();
            e.futurePresenceAccess = in.readString();
            e.type = in.readString();
            e.seriesId = in.readString();
            e.priority = in.readInt();
            e.index = in.readInt();
            e.modifiable = in.readInt() == 1;
            e.deleted = in.readInt() == 1;
            e.enabled = in.readInt() == 1;
            e.recurrence = in.readParcelable(Recurrence.class.getClassLoader());
            e.instances = in.createTypedArrayList(RecurrenceInstance.CREATOR);
            return e;
        }

        @Override
        public PresenceEvent[] newArray(int size) {
            return new PresenceEvent[size];
        }
    };
}
