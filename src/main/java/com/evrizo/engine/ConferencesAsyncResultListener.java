/*
 * Lets Java code receive success, failure and timeout callbacks for an operation that yields
 * Conferences. The no-argument constructor creates a native peer and connects it back to this Java
 * object, so native code can call the overridable on* methods. A subclass overrides those methods
 * to handle outcomes. The ownership flag, kept in step with the native side by the two ownership
 * methods, decides whether delete frees the peer.
 */
package com.evrizo.engine;

public class ConferencesAsyncResultListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ConferencesAsyncResultListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ConferencesAsyncResultListener obj) {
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
        enginesdkJNI.delete_ConferencesAsyncResultListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Ownership is cleared before delete, so the native peer is not freed from here; only the stored
   * address is dropped.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * The Java flag and the native side are both switched, so the two sides agree on which one frees
   * the peer.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    enginesdkJNI.ConferencesAsyncResultListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.ConferencesAsyncResultListener_change_ownership(this, swigCPtr, true);
  }

  public void onSuccess(ConferencesAsyncResult result) {
    // The choice depends only on the runtime class and not on the argument. An instance of exactly
    // this class makes the plain native call, and a subclass that reaches this body through super
    // takes the explicit variant. A null result passes address 0.
    if (getClass() == ConferencesAsyncResultListener.class) enginesdkJNI.ConferencesAsyncResultListener_onSuccess(swigCPtr, this, ConferencesAsyncResult.getCPtr(result), result); else enginesdkJNI.ConferencesAsyncResultListener_onSuccessSwigExplicitConferencesAsyncResultListener(swigCPtr, this, ConferencesAsyncResult.getCPtr(result), result);
  }

  public void onFailure(ConferencesAsyncResult result) {
    if (getClass() == ConferencesAsyncResultListener.class) enginesdkJNI.ConferencesAsyncResultListener_onFailure(swigCPtr, this, ConferencesAsyncResult.getCPtr(result), result); else enginesdkJNI.ConferencesAsyncResultListener_onFailureSwigExplicitConferencesAsyncResultListener(swigCPtr, this, ConferencesAsyncResult.getCPtr(result), result);
  }

  public void onTimeout(ConferencesAsyncResult result) {
    if (getClass() == ConferencesAsyncResultListener.class) enginesdkJNI.ConferencesAsyncResultListener_onTimeout(swigCPtr, this, ConferencesAsyncResult.getCPtr(result), result); else enginesdkJNI.ConferencesAsyncResultListener_onTimeoutSwigExplicitConferencesAsyncResultListener(swigCPtr, this, ConferencesAsyncResult.getCPtr(result), result);
  }

  public ConferencesAsyncResultListener() {
    // The delegated constructor sets swigCPtr and swigCMemOwn to true before director_connect
    // reads them, so this order must stay as it is.
    this(enginesdkJNI.new_ConferencesAsyncResultListener(), true);
    enginesdkJNI.ConferencesAsyncResultListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
