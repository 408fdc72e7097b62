/*
 * Wraps a native listener object, held by its address, so the engine's asynchronous shortcut
 * requests can report success, failure or timeout back into Java. The public constructor creates
 * an owned native listener and connects it as a director, which lets native calls reach overrides
 * in Java subclasses. Each callback forwards to the native side and picks its entry point by
 * whether the runtime class is this base class. delete frees the native object at most once, and
 * finalize calls it as a fallback.
 */
package com.evrizo.engine;

public class ShortcutAsyncResultListener {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected ShortcutAsyncResultListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ShortcutAsyncResultListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the native object only while this wrapper owns it, then zeroes the address, so a repeat
   * call, including one from finalize, does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_ShortcutAsyncResultListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    // Clearing ownership first means delete only zeroes the address and never frees the native
    // listener from here.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    enginesdkJNI.ShortcutAsyncResultListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.ShortcutAsyncResultListener_change_ownership(this, swigCPtr, true);
  }

  public void onSuccess(ShortcutAsyncResult result) {
    // A subclass takes the explicit entry point, so the base native implementation is called
    // directly instead of through virtual dispatch.
    if (getClass() == ShortcutAsyncResultListener.class) enginesdkJNI.ShortcutAsyncResultListener_onSuccess(swigCPtr, this, ShortcutAsyncResult.getCPtr(result), result); else enginesdkJNI.ShortcutAsyncResultListener_onSuccessSwigExplicitShortcutAsyncResultListener(swigCPtr, this, ShortcutAsyncResult.getCPtr(result), result);
  }

  public void onFailure(ShortcutAsyncResult result) {
    if (getClass() == ShortcutAsyncResultListener.class) enginesdkJNI.ShortcutAsyncResultListener_onFailure(swigCPtr, this, ShortcutAsyncResult.getCPtr(result), result); else enginesdkJNI.ShortcutAsyncResultListener_onFailureSwigExplicitShortcutAsyncResultListener(swigCPtr, this, ShortcutAsyncResult.getCPtr(result), result);
  }

  public void onTimeout(ShortcutAsyncResult result) {
    if (getClass() == ShortcutAsyncResultListener.class) enginesdkJNI.ShortcutAsyncResultListener_onTimeout(swigCPtr, this, ShortcutAsyncResult.getCPtr(result), result); else enginesdkJNI.ShortcutAsyncResultListener_onTimeoutSwigExplicitShortcutAsyncResultListener(swigCPtr, this, ShortcutAsyncResult.getCPtr(result), result);
  }

  public ShortcutAsyncResultListener() {
    this(enginesdkJNI.new_ShortcutAsyncResultListener(), true);
    // Connecting after the delegated constructor lets native code call back into this object; the
    // flags passed are those just set, so the wrapper starts as owner.
    enginesdkJNI.ShortcutAsyncResultListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
