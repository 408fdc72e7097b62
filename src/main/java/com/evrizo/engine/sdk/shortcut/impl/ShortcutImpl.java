/*
 * Plain data holder for the SDK Shortcut that can also be passed through an Android Parcel. Its
 * Parcel constructor and writeToParcel must handle the same fields in the same order, with enums
 * carried as Serializable. Equality compares every field, while the hash uses only the id.
 */
package com.evrizo.engine.sdk.shortcut.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrizo.engine.sdk.shortcut.Availability;
import com.evrizo.engine.sdk.shortcut.Shortcut;
import com.evrizo.engine.sdk.shortcut.ShortcutActivityDiversionMode;
import com.evrizo.engine.sdk.shortcut.ShortcutTime;

public class ShortcutImpl implements Shortcut, Parcelable {


    private String id;
    private String name;
    private String activityId;
    private ShortcutTime duration;
    private int order;
    private String imageId;
    private long durationMinutes;
    private Availability availability;
    private ShortcutActivityDiversionMode activityDiversionMode;
    private String diversionNumber;

    /**
     * Defaults are empty strings and the first enum value of each enum, and order is 0; toString
     * needs the three enum fields to be non-null.
     */
    public ShortcutImpl() {
        this.id = "";
        this.name = "";
        this.activityId = "";
        this.duration = ShortcutTime.NoEndTime;
        this.imageId = "";
        this.durationMinutes = 0;
        this.availability = Availability.Default;
        this.activityDiversionMode = ShortcutActivityDiversionMode.DoNotChangeDiversion;
        this.diversionNumber = "";
    }

    /**
     * This stays consistent with equals, because objects that are equal always share the same id.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means no subclass instance is ever equal to a ShortcutImpl.
        if (o == null || getClass() != o.getClass()) return false;

        ShortcutImpl shortcut = (ShortcutImpl) o;

        // Each reference field is compared null-safely, so two nulls count as equal.
        if (id != null ? !id.equals(shortcut.id) : shortcut.id != null) return false;
        if (name != null ? !name.equals(shortcut.name) : shortcut.name != null) return false;
        if (activityId != null ? !activityId.equals(shortcut.activityId) : shortcut.activityId != null) return false;
        if (duration != shortcut.duration) return false;
        if (order != shortcut.order) return false;
        if (imageId != null ? !imageId.equals(shortcut.imageId) : shortcut.imageId != null) return false;
        if (durationMinutes != shortcut.durationMinutes) return false;
        if (availability != shortcut.availability) return false;
        if (activityDiversionMode != shortcut.activityDiversionMode) return false;
        // The double negation returns true when both diversion numbers are equal or both are null.
        return !(diversionNumber != null ? !diversionNumber.equals(shortcut.diversionNumber) : shortcut.diversionNumber != null);
    }

    @Override
    public String toString() {
        // name() is called on duration, availability and activityDiversionMode, so a null in any
        // of them throws NullPointerException here.
        return "ShortcutImpl{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", activityId=" + activityId +
                ", duration=" + duration.name() +
                ", order='" + order + '\'' +
                ", imageId='" + imageId + '\'' +
                ", durationMinutes='" + durationMinutes + '\'' +
                ", availability=" + availability.name() +
                ", activityDiversionMode=" + activityDiversionMode.name() +
                ", diversionNumber=" + diversionNumber +
                '}';
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either method
     * without the other would put values into the wrong fields.
     */
    public ShortcutImpl(Parcel parcel) {
        setId(parcel.readString());
        setName(parcel.readString());
        setActivityId(parcel.readString());
        // Each enum comes back through readSerializable and is cast to its own enum type.
        setDuration((ShortcutTime) parcel.readSerializable());
        setOrder(parcel.readInt());
        setImageId(parcel.readString());
        setDurationMinutes(parcel.readLong());
        setAvailability((Availability) parcel.readSerializable());
        setActivityDiversionMode((ShortcutActivityDiversionMode) parcel.readSerializable());
        setDiversionNumber(parcel.readString());
    }

    /**
     * This order (id, name, activityId, duration, order, imageId, durationMinutes, availability,
     * mode, diversionNumber) is what the Parcel constructor expects.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(activityId);
        parcel.writeSerializable(duration);
        parcel.writeInt(order);
        parcel.writeString(imageId);
        parcel.writeLong(durationMinutes);
        parcel.writeSerializable(availability);
        parcel.writeSerializable(activityDiversionMode);
        parcel.writeString(diversionNumber);
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    public int describeContents() {
        return 0;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    @Override
    public void setDuration(ShortcutTime duration) {
        this.duration = duration;
    }

    @Override
    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    @Override
    public void setDurationMinutes(long durationMinutes) {
        this.durationMinutes = durationMinutes;
    }

    @Override
    public void setAvailability(Availability availability) {
        this.availability = availability;
    }

    @Override
    public void setActivityDiversionMode(ShortcutActivityDiversionMode mode) {
        this.activityDiversionMode = mode;
    }

    @Override
    public void setDiversionNumber(String diversionNumber) {
        this.diversionNumber = diversionNumber;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getActivityId() {
        return this.activityId;
    }

    @Override
    public ShortcutTime getDuration() {
        return this.duration;
    }

    @Override
    public int getOrder() {
        return this.order;
    }

    @Override
    public String getImageId() {
        return imageId;
    }

    @Override
    public long getDurationMinutes() {
        return this.durationMinutes;
    }

    @Override
    public Availability getAvailability() {
        return this.availability;
    }

    @Override
    public ShortcutActivityDiversionMode getActivityDiversionMode() {
        return this.activityDiversionMode;
    }

    @Override
    public String getDiversionNumber() {
        return this.diversionNumber;
    }

    /**
     * Android reads this static field to rebuild instances from a Parcel; it is declared with the
     * raw Creator type.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ShortcutImpl createFromParcel(Parcel parcel) {
            return new ShortcutImpl(parcel);
        }

        // Returns an array of nulls of the requested size for Parcel to fill.
        public ShortcutImpl[] newArray(int i) {
            return new ShortcutImpl[i];
        }
    };
}
