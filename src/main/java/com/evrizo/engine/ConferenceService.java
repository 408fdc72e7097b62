/*
 * Holds a handle to a conference service and turns each request into one enginesdkJNI call. Each
 * call carries the conference or id, the listener's handle and the listener object. Create, get
 * and update take a ConferenceAsyncResultListener, listing takes a ConferencesAsyncResultListener,
 * and delete and join take an AsyncTransactionListener. Each request returns a non-owning wrapper,
 * or null when the returned handle is 0.
 */
package com.evrizo.engine;

public class ConferenceService {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ConferenceService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ConferenceService obj) {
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
        enginesdkJNI.delete_ConferenceService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ConferenceAsyncResult createConference(Conference conference, ConferenceAsyncResultListener listener) {
    // A null conference or listener is passed as handle 0 with the null object. The result wrapper
    // does not own its object, so deleting it frees nothing.
    long cPtr = enginesdkJNI.ConferenceService_createConference(swigCPtr, this, Conference.getCPtr(conference), conference, ConferenceAsyncResultListener.getCPtr(listener), listener);
    return (cPtr == 0) ? null : new ConferenceAsyncResult(cPtr, false);
  }

  public ConferenceAsyncResult getConference(String id, ConferenceAsyncResultListener listener) {
    long cPtr = enginesdkJNI.ConferenceService_getConference(swigCPtr, this, id, ConferenceAsyncResultListener.getCPtr(listener), listener);
    return (cPtr == 0) ? null : new ConferenceAsyncResult(cPtr, false);
  }

  public ConferencesAsyncResult getConferences(ConferencesAsyncResultListener listener) {
    // The listing request returns a ConferencesAsyncResult instead, with the same null and
    // ownership rules.
    long cPtr = enginesdkJNI.ConferenceService_getConferences(swigCPtr, this, ConferencesAsyncResultListener.getCPtr(listener), listener);
    return (cPtr == 0) ? null : new ConferencesAsyncResult(cPtr, false);
  }

  public ConferenceAsyncResult updateConference(Conference conference, ConferenceAsyncResultListener listener) {
    long cPtr = enginesdkJNI.ConferenceService_updateConference(swigCPtr, this, Conference.getCPtr(conference), conference, ConferenceAsyncResultListener.getCPtr(listener), listener);
    return (cPtr == 0) ? null : new ConferenceAsyncResult(cPtr, false);
  }

  /**
   * Delete and join return an AsyncTransaction instead of a ConferenceAsyncResult, again
   * non-owning and null for handle 0.
   */
  public AsyncTransaction deleteConference(String id, AsyncTransactionListener listener) {
    long cPtr = enginesdkJNI.ConferenceService_deleteConference(swigCPtr, this, id, AsyncTransactionListener.getCPtr(listener), listener);
    return (cPtr == 0) ? null : new AsyncTransaction(cPtr, false);
  }

  public AsyncTransaction joinConference(String id, AnswerPlace place, AsyncTransactionListener listener) {
    // This overload sends the AnswerPlace as its int value, so a null place throws
    // NullPointerException before the call.
    long cPtr = enginesdkJNI.ConferenceService_joinConference__SWIG_0(swigCPtr, this, id, place.swigValue(), AsyncTransactionListener.getCPtr(listener), listener);
    return (cPtr == 0) ? null : new AsyncTransaction(cPtr, false);
  }

  public AsyncTransaction joinConference(String id, String pincode, AsyncTransactionListener listener) {
    // This overload sends a pincode string in place of an AnswerPlace.
    long cPtr = enginesdkJNI.ConferenceService_joinConference__SWIG_1(swigCPtr, this, id, pincode, AsyncTransactionListener.getCPtr(listener), listener);
    return (cPtr == 0) ? null : new AsyncTransaction(cPtr, false);
  }

}
