/*
 * Holds a native result for a request that returns several shortcuts, giving its integer result
 * code and the shortcut list. Wrappers are made only from an existing address, and delete frees
 * the native object only when owned.
 */
package com.evrizo.engine;

public class ShortcutsAsyncResult {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected ShortcutsAsyncResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ShortcutsAsyncResult obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_ShortcutsAsyncResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int getResultCode() {
    return enginesdkJNI.ShortcutsAsyncResult_getResultCode(swigCPtr, this);
  }

  public Shortcuts getValue() {
    // Every call wraps the returned list as owned, so each returned Shortcuts is freed separately
    // when deleted or finalized.
    return new Shortcuts(enginesdkJNI.ShortcutsAsyncResult_getValue(swigCPtr, this), true);
  }

}
