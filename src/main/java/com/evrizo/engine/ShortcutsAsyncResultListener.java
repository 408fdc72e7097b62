/*
 * Wraps a native listener, held by its address, through which the engine reports the outcome of a
 * request for a list of shortcuts as success, failure or timeout. The public constructor creates
 * an owned native listener and connects it as a director, so native code can reach overrides in
 * Java subclasses. Each callback forwards to native code, choosing its entry point by the runtime
 * class.
 */
package com.evrizo.engine;

public class ShortcutsAsyncResultListener {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected ShortcutsAsyncResultListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ShortcutsAsyncResultListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the native listener only while owned, then zeroes the address so later calls, including
   * finalize, do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_ShortcutsAsyncResultListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Dropping ownership first makes delete only clear the address and leave the native listener
   * alive.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * The Java flag and the native ownership are changed together so both sides agree on who frees
   * the listener.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    enginesdkJNI.ShortcutsAsyncResultListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.ShortcutsAsyncResultListener_change_ownership(this, swigCPtr, true);
  }

  public void onSuccess(ShortcutsAsyncResult result) {
    // Subclasses use the explicit entry point so the base native implementation runs directly
    // instead of through virtual dispatch.
    if (getClass() == ShortcutsAsyncResultListener.class) enginesdkJNI.ShortcutsAsyncResultListener_onSuccess(swigCPtr, this, ShortcutsAsyncResult.getCPtr(result), result); else enginesdkJNI.ShortcutsAsyncResultListener_onSuccessSwigExplicitShortcutsAsyncResultListener(swigCPtr, this, ShortcutsAsyncResult.getCPtr(result), result);
  }

  public void onFailure(ShortcutsAsyncResult result) {
    if (getClass() == ShortcutsAsyncResultListener.class) enginesdkJNI.ShortcutsAsyncResultListener_onFailure(swigCPtr, this, ShortcutsAsyncResult.getCPtr(result), result); else enginesdkJNI.ShortcutsAsyncResultListener_onFailureSwigExplicitShortcutsAsyncResultListener(swigCPtr, this, ShortcutsAsyncResult.getCPtr(result), result);
  }

  public void onTimeout(ShortcutsAsyncResult result) {
    if (getClass() == ShortcutsAsyncResultListener.class) enginesdkJNI.ShortcutsAsyncResultListener_onTimeout(swigCPtr, this, ShortcutsAsyncResult.getCPtr(result), result); else enginesdkJNI.ShortcutsAsyncResultListener_onTimeoutSwigExplicitShortcutsAsyncResultListener(swigCPtr, this, ShortcutsAsyncResult.getCPtr(result), result);
  }

  public ShortcutsAsyncResultListener() {
    this(enginesdkJNI.new_ShortcutsAsyncResultListener(), true);
    // Runs after the delegated constructor has stored the new address and set ownership to true,
    // and passes both to the connection.
    enginesdkJNI.ShortcutsAsyncResultListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
