/*
 * Wraps a native document object by its pointer; the native object is freed through delete, or
 * through finalize at garbage collection, only while this wrapper owns it.
 */
package com.evrizo.engine;

public class DocumentObject {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DocumentObject(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DocumentObject obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Zeroing the pointer makes any later call a no-op, including the one from finalize;
   * synchronized keeps two threads from freeing the same native object twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_DocumentObject(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public DocumentObject() {
    this(enginesdkJNI.new_DocumentObject(), true);
  }

}
