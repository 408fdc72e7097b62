/*
 * Wraps a native object that reports API and core version strings, held by its address. It is
 * built only from an existing address, and delete frees it only when owned.
 */
package com.evrizo.engine;

public class Version {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected Version(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Version obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Zeroes the address after the first call, so later calls, including from finalize, do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_Version(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String GetApiVersion() {
    // The string is read from native code on every call.
    return enginesdkJNI.Version_GetApiVersion(swigCPtr, this);
  }

  public String GetCoreVersion() {
    return enginesdkJNI.Version_GetCoreVersion(swigCPtr, this);
  }

}
