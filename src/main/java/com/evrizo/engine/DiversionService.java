/*
 * Talks to a native service that reads and sets one diversion phone number.
 * QueryDiversionPhoneNumber and SetDiversionPhoneNumber send the base URL, tenant id, subscriber
 * id and token to the native side. GetDiversionPhoneNumber and the two status getters read values
 * back from it. DiversionServiceListener instances are registered by native pointer. Every call
 * uses swigCPtr, so after delete each one passes 0.
 */
package com.evrizo.engine;

public class DiversionService {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DiversionService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DiversionService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_DiversionService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void AddDiversionServiceListener(DiversionServiceListener listener) {
    enginesdkJNI.DiversionService_AddDiversionServiceListener(swigCPtr, this, DiversionServiceListener.getCPtr(listener), listener);
  }

  public void RemoveDiversionServiceListener(DiversionServiceListener listener) {
    enginesdkJNI.DiversionService_RemoveDiversionServiceListener(swigCPtr, this, DiversionServiceListener.getCPtr(listener), listener);
  }

  public String GetDiversionPhoneNumber() {
    return enginesdkJNI.DiversionService_GetDiversionPhoneNumber(swigCPtr, this);
  }

  public RequestStatus GetQueryDiversionRequestStatus() {
    // The native int status is turned back into a RequestStatus with RequestStatus.swigToEnum.
    // GetSetDiversionRequestStatus converts the same way.
    return RequestStatus.swigToEnum(enginesdkJNI.DiversionService_GetQueryDiversionRequestStatus(swigCPtr, this));
  }

  public RequestStatus GetSetDiversionRequestStatus() {
    return RequestStatus.swigToEnum(enginesdkJNI.DiversionService_GetSetDiversionRequestStatus(swigCPtr, this));
  }

  public void QueryDiversionPhoneNumber(String baseUrl, String tenantId, String subscriberId, String token) {
    // This only forwards the request. Its outcome is read later through the getters or the
    // listener callbacks.
    enginesdkJNI.DiversionService_QueryDiversionPhoneNumber(swigCPtr, this, baseUrl, tenantId, subscriberId, token);
  }

  public void SetDiversionPhoneNumber(String baseUrl, String tenantId, String subscriberId, String token, String phoneNumber, boolean async) {
    // The async flag is passed to the native call unchanged.
    enginesdkJNI.DiversionService_SetDiversionPhoneNumber__SWIG_0(swigCPtr, this, baseUrl, tenantId, subscriberId, token, phoneNumber, async);
  }

  public void SetDiversionPhoneNumber(String baseUrl, String tenantId, String subscriberId, String token, String phoneNumber) {
    // This overload calls a separate native entry that takes no async argument, so the native side
    // chooses that behaviour. It does not delegate to the overload above.
    enginesdkJNI.DiversionService_SetDiversionPhoneNumber__SWIG_1(swigCPtr, this, baseUrl, tenantId, subscriberId, token, phoneNumber);
  }

}
