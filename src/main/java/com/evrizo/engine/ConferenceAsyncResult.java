/*
 * Holds a handle to one conference result. getValue builds an owning Conference around the
 * returned handle, so each Conference it returns is freed when that wrapper is deleted or
 * collected.
 */
package com.evrizo.engine;

public class ConferenceAsyncResult {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ConferenceAsyncResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ConferenceAsyncResult obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees only when owned. Results from ConferenceService are non-owning, so for them delete only
   * zeroes the handle.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_ConferenceAsyncResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int getResultCode() {
    return enginesdkJNI.ConferenceAsyncResult_getResultCode(swigCPtr, this);
  }

  public Conference getValue() {
    return new Conference(enginesdkJNI.ConferenceAsyncResult_getValue(swigCPtr, this), true);
  }

}
