/*
 * Receives the outcome of an asynchronous PhoneLabels request through three callbacks: onSuccess,
 * onFailure and onTimeout. A Java subclass overrides them. The no-arg constructor creates a native
 * counterpart and connects this Java object to it with director_connect, so native code can call
 * back into the overrides. swigReleaseOwnership and swigTakeOwnership move ownership between the
 * two sides. Each updates the Java flag and tells the native side.
 */
package com.evrizo.engine;

public class PhoneLabelsAsyncResultListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PhoneLabelsAsyncResultListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PhoneLabelsAsyncResultListener obj) {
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
        enginesdkJNI.delete_PhoneLabelsAsyncResultListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Clears ownership before calling delete(), so only the pointer is zeroed and the native object
   * is not freed from here.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    enginesdkJNI.PhoneLabelsAsyncResultListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.PhoneLabelsAsyncResultListener_change_ownership(this, swigCPtr, true);
  }

  /**
   * The exact-class check sends a plain base-class instance to the ordinary native entry. A
   * subclass goes to the Explicit entry instead, so a subclass that calls super reaches the base
   * implementation directly.
   */
  public void onSuccess(PhoneLabelsAsyncResult aResult) {
    if (getClass() == PhoneLabelsAsyncResultListener.class) enginesdkJNI.PhoneLabelsAsyncResultListener_onSuccess(swigCPtr, this, PhoneLabelsAsyncResult.getCPtr(aResult), aResult); else enginesdkJNI.PhoneLabelsAsyncResultListener_onSuccessSwigExplicitPhoneLabelsAsyncResultListener(swigCPtr, this, PhoneLabelsAsyncResult.getCPtr(aResult), aResult);
  }

  /**
   * Same class-based dispatch as onSuccess.
   */
  public void onFailure(PhoneLabelsAsyncResult aResult) {
    if (getClass() == PhoneLabelsAsyncResultListener.class) enginesdkJNI.PhoneLabelsAsyncResultListener_onFailure(swigCPtr, this, PhoneLabelsAsyncResult.getCPtr(aResult), aResult); else enginesdkJNI.PhoneLabelsAsyncResultListener_onFailureSwigExplicitPhoneLabelsAsyncResultListener(swigCPtr, this, PhoneLabelsAsyncResult.getCPtr(aResult), aResult);
  }

  /**
   * Same class-based dispatch as onSuccess.
   */
  public void onTimeout(PhoneLabelsAsyncResult aResult) {
    if (getClass() == PhoneLabelsAsyncResultListener.class) enginesdkJNI.PhoneLabelsAsyncResultListener_onTimeout(swigCPtr, this, PhoneLabelsAsyncResult.getCPtr(aResult), aResult); else enginesdkJNI.PhoneLabelsAsyncResultListener_onTimeoutSwigExplicitPhoneLabelsAsyncResultListener(swigCPtr, this, PhoneLabelsAsyncResult.getCPtr(aResult), aResult);
  }

  /**
   * director_connect must come after this(...), because it needs the swigCPtr and swigCMemOwn
   * values that the constructor has just set.
   */
  public PhoneLabelsAsyncResultListener() {
    this(enginesdkJNI.new_PhoneLabelsAsyncResultListener(), true);
    enginesdkJNI.PhoneLabelsAsyncResultListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
