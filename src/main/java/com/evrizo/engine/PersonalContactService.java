/*
 * Wraps a native contact service whose four operations take a listener and return a handle to an
 * async result or transaction. A zero handle comes back as null. Non-zero handles are wrapped
 * without ownership, so deleting the returned wrapper never frees the native object.
 */
package com.evrizo.engine;

public class PersonalContactService {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected PersonalContactService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PersonalContactService obj) {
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
        enginesdkJNI.delete_PersonalContactService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ContactDocumentAsyncResult getPersonalContact(String at, ContactDocumentAsyncResultListener listener) {
    // The listener is passed both as a handle, 0 when null, and as the Java object.
    long cPtr = enginesdkJNI.PersonalContactService_getPersonalContact(swigCPtr, this, at, ContactDocumentAsyncResultListener.getCPtr(listener), listener);
    // A returned handle of 0 maps to null, so callers must check before use.
    return (cPtr == 0) ? null : new ContactDocumentAsyncResult(cPtr, false);
  }

  /**
   * A null document or listener passes handle 0 for that argument.
   */
  public ContactDocumentAsyncResult createPersonalContact(ContactDocument document, ContactDocumentAsyncResultListener listener) {
    long cPtr = enginesdkJNI.PersonalContactService_createPersonalContact(swigCPtr, this, ContactDocument.getCPtr(document), document, ContactDocumentAsyncResultListener.getCPtr(listener), listener);
    return (cPtr == 0) ? null : new ContactDocumentAsyncResult(cPtr, false);
  }

  /**
   * Returns an AsyncTransaction rather than a document result; it follows the same null-on-zero
   * and not-owned rules.
   */
  public AsyncTransaction updatePersonalContact(ContactDocument document, AsyncTransactionListener listener) {
    long cPtr = enginesdkJNI.PersonalContactService_updatePersonalContact(swigCPtr, this, ContactDocument.getCPtr(document), document, AsyncTransactionListener.getCPtr(listener), listener);
    return (cPtr == 0) ? null : new AsyncTransaction(cPtr, false);
  }

  /**
   * The same zero-to-null and not-owned wrapping as the other three operations.
   */
  public AsyncTransaction deletePersonalContact(String at, AsyncTransactionListener listener) {
    long cPtr = enginesdkJNI.PersonalContactService_deletePersonalContact(swigCPtr, this, at, AsyncTransactionListener.getCPtr(listener), listener);
    return (cPtr == 0) ? null : new AsyncTransaction(cPtr, false);
  }

}
