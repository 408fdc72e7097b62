/*
 * Wraps a native result that carries a result code and a DeviceActivationInfo value. delete frees
 * the native object once, and only when owned, then zeroes the address so that repeat calls and
 * the finalizer do nothing.
 */
package com.evrizo.engine;

public class DeviceActivationAsyncResult {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DeviceActivationAsyncResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DeviceActivationAsyncResult obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * The synchronized method keeps two threads, such as a caller and the finalizer, from both
   * running the free.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_DeviceActivationAsyncResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int getResultCode() {
    return enginesdkJNI.DeviceActivationAsyncResult_getResultCode(swigCPtr, this);
  }

  public DeviceActivationInfo getValue() {
    // Each call returns a new owning DeviceActivationInfo, and deleting that wrapper frees its
    // native object.
    return new DeviceActivationInfo(enginesdkJNI.DeviceActivationAsyncResult_getValue(swigCPtr, this), true);
  }

}
