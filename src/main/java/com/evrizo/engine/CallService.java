/*
 * Holds a handle to a call service object and turns each method into one enginesdkJNI call that
 * carries the handle and this wrapper. Listeners go in as their own handle plus the Java object.
 */
package com.evrizo.engine;

public class CallService {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CallService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CallService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the underlying object only when this wrapper owns it, and clears the flag before the
   * free call. The handle is zeroed afterwards, so a second delete, or finalize after delete, does
   * nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_CallService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setCallLifecycleListener(CallLifecycleListener callLifecycleListener) {
    enginesdkJNI.CallService_setCallLifecycleListener(swigCPtr, this, CallLifecycleListener.getCPtr(callLifecycleListener), callLifecycleListener);
  }

  public void setCallStateListener(CallStateListener callListener) {
    enginesdkJNI.CallService_setCallStateListener(swigCPtr, this, CallStateListener.getCPtr(callListener), callListener);
  }

  public boolean isPlaceCallAllowed() {
    return enginesdkJNI.CallService_isPlaceCallAllowed(swigCPtr, this);
  }

  public Calls getCalls() {
    // The list comes back as an owning wrapper, so it is freed when that wrapper is deleted or
    // collected.
    return new Calls(enginesdkJNI.CallService_getCalls(swigCPtr, this), true);
  }

  public Call placeCall(String number, int line) {
    long cPtr = enginesdkJNI.CallService_placeCall__SWIG_0(swigCPtr, this, number, line);
    // A 0 handle means no call object and becomes null. Otherwise the Call does not own its
    // object.
    return (cPtr == 0) ? null : new Call(cPtr, false);
  }

  public Call placeCall(String number) {
    long cPtr = enginesdkJNI.CallService_placeCall__SWIG_1(swigCPtr, this, number);
    return (cPtr == 0) ? null : new Call(cPtr, false);
  }

}
