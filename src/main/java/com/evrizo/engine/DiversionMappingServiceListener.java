/*
 * Base class for diversion mapping callbacks, backed by a native object. The public constructor
 * creates and owns that object and connects this instance as a director, so native calls to
 * OnQueryDiversionsMapping, OnSetDiversionsMapping or OnDiversionsUpdated can reach a Java
 * subclass's overrides. Each method here forwards to its native entry with swigCPtr. swigCMemOwn
 * decides whether delete frees the native object, and the ownership methods flip it on both sides.
 */
package com.evrizo.engine;

public class DiversionMappingServiceListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DiversionMappingServiceListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DiversionMappingServiceListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_DiversionMappingServiceListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Ownership is dropped before delete, so the pointer is cleared but the native object is not
   * freed.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * Java stops freeing the native object, and change_ownership tells the native side.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    enginesdkJNI.DiversionMappingServiceListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.DiversionMappingServiceListener_change_ownership(this, swigCPtr, true);
  }

  public void OnQueryDiversionsMapping(RequestStatus requestStatus, OperationResult operationResult) {
    // requestStatus is sent as its int swigValue, so a null status throws NullPointerException in
    // Java. A null operationResult passes pointer 0. OnSetDiversionsMapping behaves the same way.
    enginesdkJNI.DiversionMappingServiceListener_OnQueryDiversionsMapping(swigCPtr, this, requestStatus.swigValue(), OperationResult.getCPtr(operationResult), operationResult);
  }

  public void OnSetDiversionsMapping(RequestStatus requestStatus, OperationResult operationResult) {
    enginesdkJNI.DiversionMappingServiceListener_OnSetDiversionsMapping(swigCPtr, this, requestStatus.swigValue(), OperationResult.getCPtr(operationResult), operationResult);
  }

  public void OnDiversionsUpdated(Diversions diversions) {
    // A null diversions list is passed as pointer 0.
    enginesdkJNI.DiversionMappingServiceListener_OnDiversionsUpdated(swigCPtr, this, Diversions.getCPtr(diversions), diversions);
  }

  public DiversionMappingServiceListener() {
    this(enginesdkJNI.new_DiversionMappingServiceListener(), true);
    // The director is connected only after the owned native object exists, so it links to a valid
    // swigCPtr.
    enginesdkJNI.DiversionMappingServiceListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
