/*
 * Wraps a native shortcut record holding several fields: an id, a name, an activity id and an
 * image id; an order and an availability; a duration given both as a ShortcutTime value and in
 * minutes; and a diversion mode with a diversion phone number. Getters and setters forward
 * straight to native storage. Enum fields cross the boundary as int codes, via swigValue() on the
 * way in and swigToEnum on the way out. Shortcuts from either public constructor or from
 * ShortcutAsyncResult.getValue own their native record and free it in delete().
 */
package com.evrizo.engine;

public class Shortcut {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Shortcut(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Shortcut obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_Shortcut(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Shortcut() {
    this(enginesdkJNI.new_Shortcut__SWIG_0(), true);
  }

  /**
   * Copy constructor: the native side builds a new record from aShortcut, and this wrapper owns it
   * (true).
   */
  public Shortcut(Shortcut aShortcut) {
    this(enginesdkJNI.new_Shortcut__SWIG_1(Shortcut.getCPtr(aShortcut), aShortcut), true);
  }

  public String getId() {
    return enginesdkJNI.Shortcut_getId(swigCPtr, this);
  }

  public String getName() {
    return enginesdkJNI.Shortcut_getName(swigCPtr, this);
  }

  public String getActivityId() {
    return enginesdkJNI.Shortcut_getActivityId(swigCPtr, this);
  }

  /**
   * The native int is turned into a constant by ShortcutTime.swigToEnum.
   */
  public ShortcutTime getDuration() {
    return ShortcutTime.swigToEnum(enginesdkJNI.Shortcut_getDuration(swigCPtr, this));
  }

  public Availability getAvailability() {
    return Availability.swigToEnum(enginesdkJNI.Shortcut_getAvailability(swigCPtr, this));
  }

  public long getDurationMinutes() {
    return enginesdkJNI.Shortcut_getDurationMinutes(swigCPtr, this);
  }

  public long getOrder() {
    return enginesdkJNI.Shortcut_getOrder(swigCPtr, this);
  }

  public String getImageId() {
    return enginesdkJNI.Shortcut_getImageId(swigCPtr, this);
  }

  /**
   * The int code goes through ShortcutActivityDiversionMode.swigToEnum, so any code with no
   * matching constant (outside 0..2) throws IllegalArgumentException.
   */
  public ShortcutActivityDiversionMode GetActivityDiversionMode() {
    return ShortcutActivityDiversionMode.swigToEnum(enginesdkJNI.Shortcut_GetActivityDiversionMode(swigCPtr, this));
  }

  public String getDiversionPhoneNumber() {
    return enginesdkJNI.Shortcut_getDiversionPhoneNumber(swigCPtr, this);
  }

  public void setId(String aId) {
    enginesdkJNI.Shortcut_setId(swigCPtr, this, aId);
  }

  public void setName(String aName) {
    enginesdkJNI.Shortcut_setName(swigCPtr, this, aName);
  }

  public void setActivityId(String aActivityId) {
    enginesdkJNI.Shortcut_setActivityId(swigCPtr, this, aActivityId);
  }

  /**
   * aDuration is dereferenced to get its code, so a null argument throws NullPointerException
   * before any native call.
   */
  public void setDuration(ShortcutTime aDuration) {
    enginesdkJNI.Shortcut_setDuration(swigCPtr, this, aDuration.swigValue());
  }

  /**
   * As with setDuration, a null aAvailability throws NullPointerException.
   */
  public void setAvailability(Availability aAvailability) {
    enginesdkJNI.Shortcut_setAvailability(swigCPtr, this, aAvailability.swigValue());
  }

  public void setDurationMinutes(long aDurationMinutes) {
    enginesdkJNI.Shortcut_setDurationMinutes(swigCPtr, this, aDurationMinutes);
  }

  public void setOrder(long aOrder) {
    enginesdkJNI.Shortcut_setOrder(swigCPtr, this, aOrder);
  }

  public void setImageId(String aImageId) {
    enginesdkJNI.Shortcut_setImageId(swigCPtr, this, aImageId);
  }

  /**
   * A null aDiversionMode throws NullPointerException here too.
   */
  public void SetActivityDiversionMode(ShortcutActivityDiversionMode aDiversionMode) {
    enginesdkJNI.Shortcut_SetActivityDiversionMode(swigCPtr, this, aDiversionMode.swigValue());
  }

  public void setDiversionPhoneNumber(String aDiversionPhoneNumber) {
    enginesdkJNI.Shortcut_setDiversionPhoneNumber(swigCPtr, this, aDiversionPhoneNumber);
  }

}
