/*
 * Talks to a native service that reads and writes diversion mappings. QueryDiversions and
 * SetDiversions send the base URL, tenant id, subscriber id and token to the native side.
 * GetDiversions returns a Diversions list from it. DiversionMappingServiceListener instances are
 * added and removed by passing both their native pointer and the Java object.
 */
package com.evrizo.engine;

public class DiversionMappingService {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DiversionMappingService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DiversionMappingService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_DiversionMappingService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void AddDiversionMappingListener(DiversionMappingServiceListener listener) {
    // A null listener passes pointer 0. RemoveDiversionMappingListener takes the listener the same
    // way.
    enginesdkJNI.DiversionMappingService_AddDiversionMappingListener(swigCPtr, this, DiversionMappingServiceListener.getCPtr(listener), listener);
  }

  public void RemoveDiversionMappingListener(DiversionMappingServiceListener listener) {
    enginesdkJNI.DiversionMappingService_RemoveDiversionMappingListener(swigCPtr, this, DiversionMappingServiceListener.getCPtr(listener), listener);
  }

  public Diversions GetDiversions() {
    // The result is wrapped with ownership true, so each call yields a new wrapper that frees its
    // native list on delete or finalize.
    return new Diversions(enginesdkJNI.DiversionMappingService_GetDiversions(swigCPtr, this), true);
  }

  public void QueryDiversions(String baseUrl, String tenantId, String subscriberId, String token) {
    enginesdkJNI.DiversionMappingService_QueryDiversions(swigCPtr, this, baseUrl, tenantId, subscriberId, token);
  }

  public void SetDiversions(String baseUrl, String tenantId, String subscriberId, String token, Diversions divertions) {
    // divertions is passed by pointer from getCPtr, so a null list passes 0.
    enginesdkJNI.DiversionMappingService_SetDiversions(swigCPtr, this, baseUrl, tenantId, subscriberId, token, Diversions.getCPtr(divertions), divertions);
  }

}
