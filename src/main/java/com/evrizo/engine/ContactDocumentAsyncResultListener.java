/*
 * Receives success, failure and timeout callbacks for an operation that yields a ContactDocument.
 * The no-argument constructor creates a native peer and connects it to this object, so native code
 * can call the on* methods, which a subclass overrides. swigReleaseOwnership and swigTakeOwnership
 * update the Java flag and the native side together. delete frees the peer only while this side
 * owns it.
 */
package com.evrizo.engine;

public class ContactDocumentAsyncResultListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ContactDocumentAsyncResultListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ContactDocumentAsyncResultListener obj) {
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
        enginesdkJNI.delete_ContactDocumentAsyncResultListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Ownership is dropped before delete, so only the Java-side address is cleared and the native
   * peer is not freed here.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * After this call, delete and finalize no longer free the native peer.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    enginesdkJNI.ContactDocumentAsyncResultListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.ContactDocumentAsyncResultListener_change_ownership(this, swigCPtr, true);
  }

  public void onSuccess(ContactDocumentAsyncResult result) {
    // Dispatch depends only on getClass(). An instance of exactly this class uses the plain native
    // call, and a subclass whose override calls super uses the explicit variant. A null result
    // sends address 0.
    if (getClass() == ContactDocumentAsyncResultListener.class) enginesdkJNI.ContactDocumentAsyncResultListener_onSuccess(swigCPtr, this, ContactDocumentAsyncResult.getCPtr(result), result); else enginesdkJNI.ContactDocumentAsyncResultListener_onSuccessSwigExplicitContactDocumentAsyncResultListener(swigCPtr, this, ContactDocumentAsyncResult.getCPtr(result), result);
  }

  public void onFailure(ContactDocumentAsyncResult result) {
    if (getClass() == ContactDocumentAsyncResultListener.class) enginesdkJNI.ContactDocumentAsyncResultListener_onFailure(swigCPtr, this, ContactDocumentAsyncResult.getCPtr(result), result); else enginesdkJNI.ContactDocumentAsyncResultListener_onFailureSwigExplicitContactDocumentAsyncResultListener(swigCPtr, this, ContactDocumentAsyncResult.getCPtr(result), result);
  }

  public void onTimeout(ContactDocumentAsyncResult result) {
    if (getClass() == ContactDocumentAsyncResultListener.class) enginesdkJNI.ContactDocumentAsyncResultListener_onTimeout(swigCPtr, this, ContactDocumentAsyncResult.getCPtr(result), result); else enginesdkJNI.ContactDocumentAsyncResultListener_onTimeoutSwigExplicitContactDocumentAsyncResultListener(swigCPtr, this, ContactDocumentAsyncResult.getCPtr(result), result);
  }

  public ContactDocumentAsyncResultListener() {
    // Ownership is set to true here, before director_connect reads swigCPtr and swigCMemOwn;
    // connecting any earlier would pass an unset address.
    this(enginesdkJNI.new_ContactDocumentAsyncResultListener(), true);
    enginesdkJNI.ContactDocumentAsyncResultListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
