/*
 * Wraps a native record of two integer result codes. Each getter and setter reads or writes the
 * native fields directly, so nothing is cached on the Java side. The public constructor creates an
 * owned native record.
 */
package com.evrizo.engine;

public class OperationResult {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected OperationResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(OperationResult obj) {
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
        enginesdkJNI.delete_OperationResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Works only while the handle is live; after delete, calls pass handle 0.
   */
  public void setCurlCode_(int value) {
    enginesdkJNI.OperationResult_curlCode__set(swigCPtr, this, value);
  }

  public int getCurlCode_() {
    return enginesdkJNI.OperationResult_curlCode__get(swigCPtr, this);
  }

  public void setHttpResponseCode_(int value) {
    enginesdkJNI.OperationResult_httpResponseCode__set(swigCPtr, this, value);
  }

  public int getHttpResponseCode_() {
    return enginesdkJNI.OperationResult_httpResponseCode__get(swigCPtr, this);
  }

  public OperationResult() {
    this(enginesdkJNI.new_OperationResult(), true);
  }

}
