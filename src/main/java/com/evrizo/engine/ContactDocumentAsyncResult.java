/*
 * Wraps a native result that carries a result code and a ContactDocument value. delete frees the
 * native object only when this wrapper owns it, and afterwards the stored address is 0.
 */
package com.evrizo.engine;

public class ContactDocumentAsyncResult {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ContactDocumentAsyncResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ContactDocumentAsyncResult obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * The address is zeroed on the first call, so a second delete or the finalizer does nothing
   * more.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_ContactDocumentAsyncResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int getResultCode() {
    return enginesdkJNI.ContactDocumentAsyncResult_getResultCode(swigCPtr, this);
  }

  public ContactDocument getValue() {
    // Each call builds a new owning ContactDocument from the returned address, and deleting that
    // wrapper frees its native object.
    return new ContactDocument(enginesdkJNI.ContactDocumentAsyncResult_getValue(swigCPtr, this), true);
  }

}
