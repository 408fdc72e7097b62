/*
 * Receives the outcome of a device activation through a native object reached through
 * enginesdkJNI. The public constructor creates that native object, owns it, and connects this
 * instance as a director, so native calls to onSuccess, onFailure or onTimeout can reach a Java
 * subclass's overrides. swigCMemOwn records whether this wrapper frees the native memory, and
 * swigReleaseOwnership and swigTakeOwnership move that duty between the sides. delete, called
 * directly or from finalize, frees the native object only while it is owned.
 */
package com.evrizo.engine;

public class DeviceActivationAsyncResultListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DeviceActivationAsyncResultListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DeviceActivationAsyncResultListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Zeroing swigCPtr turns later calls, including the one from finalize, into no-ops, so the
   * native free runs at most once and only when owned. The method is synchronized so two callers
   * cannot both reach the free.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_DeviceActivationAsyncResultListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Ownership is cleared first, so the delete that follows only zeroes the pointer and leaves the
   * native object alive.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * After this, neither delete nor finalize frees the native object. change_ownership tells the
   * native side about the change.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    enginesdkJNI.DeviceActivationAsyncResultListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.DeviceActivationAsyncResultListener_change_ownership(this, swigCPtr, true);
  }

  public void onSuccess(DeviceActivationAsyncResult result) {
    // When the runtime class is exactly this base class, the plain native entry is used. When a
    // subclass calls super.onSuccess, the explicit base-class entry is used instead, so the call
    // does not dispatch back into the Java override and loop. onFailure and onTimeout follow the
    // same rule.
    if (getClass() == DeviceActivationAsyncResultListener.class) enginesdkJNI.DeviceActivationAsyncResultListener_onSuccess(swigCPtr, this, DeviceActivationAsyncResult.getCPtr(result), result); else enginesdkJNI.DeviceActivationAsyncResultListener_onSuccessSwigExplicitDeviceActivationAsyncResultListener(swigCPtr, this, DeviceActivationAsyncResult.getCPtr(result), result);
  }

  public void onFailure(DeviceActivationAsyncResult result) {
    if (getClass() == DeviceActivationAsyncResultListener.class) enginesdkJNI.DeviceActivationAsyncResultListener_onFailure(swigCPtr, this, DeviceActivationAsyncResult.getCPtr(result), result); else enginesdkJNI.DeviceActivationAsyncResultListener_onFailureSwigExplicitDeviceActivationAsyncResultListener(swigCPtr, this, DeviceActivationAsyncResult.getCPtr(result), result);
  }

  public void onTimeout(DeviceActivationAsyncResult result) {
    if (getClass() == DeviceActivationAsyncResultListener.class) enginesdkJNI.DeviceActivationAsyncResultListener_onTimeout(swigCPtr, this, DeviceActivationAsyncResult.getCPtr(result), result); else enginesdkJNI.DeviceActivationAsyncResultListener_onTimeoutSwigExplicitDeviceActivationAsyncResultListener(swigCPtr, this, DeviceActivationAsyncResult.getCPtr(result), result);
  }

  public DeviceActivationAsyncResultListener() {
    this(enginesdkJNI.new_DeviceActivationAsyncResultListener(), true);
    // This runs after this(...) has stored the new pointer, so swigCPtr is valid when the director
    // is connected.
    enginesdkJNI.DeviceActivationAsyncResultListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
