/*
 * Wraps the native outcome of an asynchronous request: an int result code plus a PhoneLabels
 * value. The native object is released through delete(), either called directly or from
 * finalize().
 */
package com.evrizo.engine;

public class PhoneLabelsAsyncResult {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PhoneLabelsAsyncResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PhoneLabelsAsyncResult obj) {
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
        enginesdkJNI.delete_PhoneLabelsAsyncResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int getResultCode() {
    return enginesdkJNI.PhoneLabelsAsyncResult_getResultCode(swigCPtr, this);
  }

  /**
   * Each call builds a new PhoneLabels wrapper that owns its native list (true). Call delete() on
   * it when done, or the list is freed only at finalization.
   */
  public PhoneLabels getValue() {
    return new PhoneLabels(enginesdkJNI.PhoneLabelsAsyncResult_getValue(swigCPtr, this), true);
  }

}
