package com.evrizo.engine;

public class BooleanAsyncResult {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected BooleanAsyncResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(BooleanAsyncResult obj) {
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
        enginesdkJNI.delete_BooleanAsyncResult(swigCPtr);
      }
      swigCPtr = 0;
    }
    
  }

  public int getResultCode() {
    return enginesdkJNI.BooleanAsyncResult_getResultCode(swigCPtr, this);
  }

  public boolean getValue() {
    return enginesdkJNI.BooleanAsyncResult_getValue(swigCPtr, this);
  }

}
