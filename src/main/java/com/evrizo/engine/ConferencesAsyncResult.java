/*
 * Wraps a native result that carries a result code and a Conferences value, reached only through
 * the stored native address. delete frees that native object once, and only if this wrapper owns
 * it; finalize calls delete as a fallback.
 */
package com.evrizo.engine;

public class ConferencesAsyncResult {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ConferencesAsyncResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ConferencesAsyncResult obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Zeroing the address makes repeat calls do nothing, and the native free runs only while
   * ownership is held.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_ConferencesAsyncResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int getResultCode() {
    return enginesdkJNI.ConferencesAsyncResult_getResultCode(swigCPtr, this);
  }

  public Conferences getValue() {
    // The new Conferences wrapper is created as owner, so deleting or collecting it frees the
    // native object it holds.
    return new Conferences(enginesdkJNI.ConferencesAsyncResult_getValue(swigCPtr, this), true);
  }

}
