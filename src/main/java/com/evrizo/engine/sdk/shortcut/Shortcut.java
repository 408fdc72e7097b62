/*
 * Mutable shortcut model exposed to SDK users, with a setter and a getter for each field.
 * ShortcutImpl implements it, and ShortcutMarshaller copies it to and from the engine's own
 * Shortcut type.
 */
package com.evrizo.engine.sdk.shortcut;

public interface Shortcut {
    void setId(String id);
    void setName(String name);
    void setActivityId(String activityId);
    void setDuration(ShortcutTime duration);
    void setOrder(int order);
    void setImageId(String imageId);
    void setDurationMinutes(long durationMinutes);
    void setAvailability(Availability availability);
    void setActivityDiversionMode(ShortcutActivityDiversionMode mode);
    void setDiversionNumber(String diversionNumber);

    String getId();
    String getName();
    String getActivityId();
    ShortcutTime getDuration();
    int getOrder();
    String getImageId();
    long getDurationMinutes();
    Availability getAvailability();
    ShortcutActivityDiversionMode getActivityDiversionMode();
    String getDiversionNumber();
}
