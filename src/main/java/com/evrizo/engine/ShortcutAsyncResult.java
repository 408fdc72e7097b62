/*
 * Wraps a native asynchronous-request outcome that holds an int result code and a Shortcut value.
 * Its native object is freed by delete() when this wrapper owns it.
 */
package com.evrizo.engine;

public class ShortcutAsyncResult {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ShortcutAsyncResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ShortcutAsyncResult obj) {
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
        enginesdkJNI.delete_ShortcutAsyncResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int getResultCode() {
    return enginesdkJNI.ShortcutAsyncResult_getResultCode(swigCPtr, this);
  }

  /**
   * Each call returns a new Shortcut wrapper that owns its native record. Delete it when done, or
   * it is freed only at finalization.
   */
  public Shortcut getValue() {
    return new Shortcut(enginesdkJNI.ShortcutAsyncResult_getValue(swigCPtr, this), true);
  }

}
