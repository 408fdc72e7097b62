/*
 * Gives Java access to a native shortcut service through its address, with create, update, fetch
 * and delete requests. Each asynchronous request passes the native addresses of its arguments and
 * listener, and wraps the returned handle without taking ownership. When the native side returns
 * address zero, the request returns null instead of a wrapper. The synchronous getShortcuts
 * differs because it wraps its list as owned. Instances come only from the protected constructor
 * and an existing address.
 */
package com.evrizo.engine;

public class ShortcutService {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected ShortcutService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ShortcutService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the native service only if owned; the address is cleared either way, so a second call
   * does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_ShortcutService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ShortcutAsyncResult createShortcut(Shortcut shortcut, ShortcutAsyncResultListener listener) {
    // getCPtr turns a null shortcut or listener into address zero; the result is wrapped as not
    // owned, so deleting it never frees the native result.
    long cPtr = enginesdkJNI.ShortcutService_createShortcut(swigCPtr, this, Shortcut.getCPtr(shortcut), shortcut, ShortcutAsyncResultListener.getCPtr(listener), listener);
    return (cPtr == 0) ? null : new ShortcutAsyncResult(cPtr, false);
  }

  public ShortcutAsyncResult updateShortcut(Shortcut shortcut, ShortcutAsyncResultListener listener) {
    long cPtr = enginesdkJNI.ShortcutService_updateShortcut(swigCPtr, this, Shortcut.getCPtr(shortcut), shortcut, ShortcutAsyncResultListener.getCPtr(listener), listener);
    return (cPtr == 0) ? null : new ShortcutAsyncResult(cPtr, false);
  }

  public ShortcutsAsyncResult getShortcuts(ShortcutsAsyncResultListener listener) {
    long cPtr = enginesdkJNI.ShortcutService_getShortcuts__SWIG_0(swigCPtr, this, ShortcutsAsyncResultListener.getCPtr(listener), listener);
    return (cPtr == 0) ? null : new ShortcutsAsyncResult(cPtr, false);
  }

  public Shortcuts getShortcuts() {
    // Unlike the listener overload, the returned list is owned by its new wrapper and freed when
    // that wrapper is deleted or finalized.
    return new Shortcuts(enginesdkJNI.ShortcutService_getShortcuts__SWIG_1(swigCPtr, this), true);
  }

  public ShortcutAsyncResult getShortcut(String shortcutId, ShortcutAsyncResultListener listener) {
    long cPtr = enginesdkJNI.ShortcutService_getShortcut(swigCPtr, this, shortcutId, ShortcutAsyncResultListener.getCPtr(listener), listener);
    return (cPtr == 0) ? null : new ShortcutAsyncResult(cPtr, false);
  }

  public AsyncTransaction deleteShortcut(String shortcutId, AsyncTransactionListener listener) {
    long cPtr = enginesdkJNI.ShortcutService_deleteShortcut(swigCPtr, this, shortcutId, AsyncTransactionListener.getCPtr(listener), listener);
    return (cPtr == 0) ? null : new AsyncTransaction(cPtr, false);
  }

  public String getApproxUtcTime(long ts) {
    // ts is passed unchanged, and the string comes back from native code.
    return enginesdkJNI.ShortcutService_getApproxUtcTime(swigCPtr, this, ts);
  }

}
