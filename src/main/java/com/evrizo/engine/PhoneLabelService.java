/*
 * Wraps a native phone-label service with one operation, which starts a lookup for the given
 * string and listener. It returns a result wrapper that it does not own, or null.
 */
package com.evrizo.engine;

public class PhoneLabelService {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected PhoneLabelService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PhoneLabelService obj) {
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
        enginesdkJNI.delete_PhoneLabelService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PhoneLabelsAsyncResult getLabels(String at, PhoneLabelsAsyncResultListener listener) {
    // A null listener is passed as handle 0.
    long cPtr = enginesdkJNI.PhoneLabelService_getLabels(swigCPtr, this, at, PhoneLabelsAsyncResultListener.getCPtr(listener), listener);
    // A zero handle maps to null. Otherwise the wrapper is not owned, so delete on it leaves the
    // native object alone.
    return (cPtr == 0) ? null : new PhoneLabelsAsyncResult(cPtr, false);
  }

}
