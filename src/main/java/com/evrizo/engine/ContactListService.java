/*
 * Sends contact-list operations to a native service object and hands each one a listener for its
 * outcome. Every call returns a non-owning wrapper around the native handle it gets back, or null
 * when that handle is 0. Deleting a returned wrapper never frees the native handle.
 */
package com.evrizo.engine;

public class ContactListService {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ContactListService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ContactListService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Only an owning wrapper frees the native service, and the address is zeroed either way.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_ContactListService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public AsyncTransaction setContactStatus(String contactId, ContactStatus contactStatus, AsyncTransactionListener listener) {
    // contactStatus is sent as its int from swigValue, so a null status throws
    // NullPointerException before any native call; a null listener passes address 0.
    long cPtr = enginesdkJNI.ContactListService_setContactStatus(swigCPtr, this, contactId, contactStatus.swigValue(), AsyncTransactionListener.getCPtr(listener), listener);
    // The handle is wrapped without ownership, and a returned address of 0 becomes null, which
    // callers must check.
    return (cPtr == 0) ? null : new AsyncTransaction(cPtr, false);
  }

  public AsyncTransaction addContact(String contactId, AsyncTransactionListener listener) {
    long cPtr = enginesdkJNI.ContactListService_addContact(swigCPtr, this, contactId, AsyncTransactionListener.getCPtr(listener), listener);
    return (cPtr == 0) ? null : new AsyncTransaction(cPtr, false);
  }

  public AsyncTransaction removeContact(String contactId, AsyncTransactionListener listener) {
    long cPtr = enginesdkJNI.ContactListService_removeContact(swigCPtr, this, contactId, AsyncTransactionListener.getCPtr(listener), listener);
    return (cPtr == 0) ? null : new AsyncTransaction(cPtr, false);
  }

  public BooleanAsyncResult isFavoriteContact(String contactId, BooleanAsyncResultListener listener) {
    long cPtr = enginesdkJNI.ContactListService_isFavoriteContact(swigCPtr, this, contactId, BooleanAsyncResultListener.getCPtr(listener), listener);
    // Unlike the other three calls, this one returns a BooleanAsyncResult, built non-owning and
    // null when the address is 0.
    return (cPtr == 0) ? null : new BooleanAsyncResult(cPtr, false);
  }

}
