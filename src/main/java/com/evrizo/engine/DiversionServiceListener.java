/*
 * Base class for diversion phone-number callbacks, backed by a native object. The public
 * constructor creates and owns that object and connects this instance as a director, so native
 * calls to OnSetRequestStatusChanged, OnGetRequestStatusChanged or OnDiversionStatusChanged can
 * reach a Java subclass's overrides. Each method forwards to its native entry with swigCPtr.
 * swigCMemOwn decides whether delete frees the native object.
 */
package com.evrizo.engine;

public class DiversionServiceListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DiversionServiceListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DiversionServiceListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_DiversionServiceListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Ownership is cleared first, so delete zeroes the pointer without freeing the native object.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * After this, delete and finalize leave the native object alone, and the native side is told
   * through change_ownership. swigTakeOwnership reverses both.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    enginesdkJNI.DiversionServiceListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.DiversionServiceListener_change_ownership(this, swigCPtr, true);
  }

  public void OnSetRequestStatusChanged(RequestStatus requestStatus, OperationResult operationResult) {
    // A null requestStatus throws NullPointerException when swigValue() is read. A null
    // operationResult passes pointer 0.
    enginesdkJNI.DiversionServiceListener_OnSetRequestStatusChanged(swigCPtr, this, requestStatus.swigValue(), OperationResult.getCPtr(operationResult), operationResult);
  }

  public void OnGetRequestStatusChanged(RequestStatus requestStatus, OperationResult operationResult) {
    enginesdkJNI.DiversionServiceListener_OnGetRequestStatusChanged(swigCPtr, this, requestStatus.swigValue(), OperationResult.getCPtr(operationResult), operationResult);
  }

  public void OnDiversionStatusChanged(String phoneNumber) {
    // The phone number string is passed to the native call as given.
    enginesdkJNI.DiversionServiceListener_OnDiversionStatusChanged(swigCPtr, this, phoneNumber);
  }

  public DiversionServiceListener() {
    this(enginesdkJNI.new_DiversionServiceListener(), true);
    // The director is connected once the owned native object exists, so swigCPtr is valid here.
    enginesdkJNI.DiversionServiceListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
