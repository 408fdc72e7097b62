/*
 * Holds a handle to a listener with three callbacks, onSuccess, onFailure and onTimeout, and each
 * one takes a ConferenceAsyncResult. The public constructor creates an owning wrapper and then
 * connects this Java object through director_connect. swigReleaseOwnership and swigTakeOwnership
 * later move ownership, keeping the flag here and the enginesdkJNI side in step.
 */
package com.evrizo.engine;

public class ConferenceAsyncResultListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ConferenceAsyncResultListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ConferenceAsyncResultListener obj) {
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
        enginesdkJNI.delete_ConferenceAsyncResultListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Clears ownership first, so delete only zeroes the handle and leaves the underlying listener in
   * place.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    // The flag is cleared before the call, so a later delete or finalize will not free the object.
    swigCMemOwn = false;
    enginesdkJNI.ConferenceAsyncResultListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.ConferenceAsyncResultListener_change_ownership(this, swigCPtr, true);
  }

  public void onSuccess(ConferenceAsyncResult result) {
    // The runtime class picks the entry point: exactly this class takes the plain one, and any
    // subclass takes the SwigExplicit one. A null result is passed as handle 0.
    if (getClass() == ConferenceAsyncResultListener.class) enginesdkJNI.ConferenceAsyncResultListener_onSuccess(swigCPtr, this, ConferenceAsyncResult.getCPtr(result), result);
    else enginesdkJNI.ConferenceAsyncResultListener_onSuccessSwigExplicitConferenceAsyncResultListener(swigCPtr, this, ConferenceAsyncResult.getCPtr(result), result);
  }

  public void onFailure(ConferenceAsyncResult result) {
    // Same dispatch rule as onSuccess, applied to the failure callback.
    if (getClass() == ConferenceAsyncResultListener.class) enginesdkJNI.ConferenceAsyncResultListener_onFailure(swigCPtr, this, ConferenceAsyncResult.getCPtr(result), result);
    else enginesdkJNI.ConferenceAsyncResultListener_onFailureSwigExplicitConferenceAsyncResultListener(swigCPtr, this, ConferenceAsyncResult.getCPtr(result), result);
  }

  public void onTimeout(ConferenceAsyncResult result) {
    // Same dispatch rule again, for the timeout callback.
    if (getClass() == ConferenceAsyncResultListener.class) enginesdkJNI.ConferenceAsyncResultListener_onTimeout(swigCPtr, this, ConferenceAsyncResult.getCPtr(result), result);
    else enginesdkJNI.ConferenceAsyncResultListener_onTimeoutSwigExplicitConferenceAsyncResultListener(swigCPtr, this, ConferenceAsyncResult.getCPtr(result), result);
  }

  public ConferenceAsyncResultListener() {
    this(enginesdkJNI.new_ConferenceAsyncResultListener(), true);
    // Connecting has to wait until the handle exists. It passes the ownership flag that the
    // this(...) call has just set to true.
    enginesdkJNI.ConferenceAsyncResultListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
