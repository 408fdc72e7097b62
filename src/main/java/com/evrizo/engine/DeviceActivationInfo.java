/*
 * Holds the user id, domain, ticket and base URL for a device activation in a native object. Each
 * getter and setter reads or writes its field through enginesdkJNI using swigCPtr, and the Java
 * side keeps no copy of any value. The no-argument constructor creates and owns the native object.
 * The protected constructor wraps an existing pointer with whatever ownership the caller states.
 */
package com.evrizo.engine;

public class DeviceActivationInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DeviceActivationInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for a null wrapper, so a null argument reaches native code as pointer 0.
   */
  protected static long getCPtr(DeviceActivationInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * After this runs, swigCPtr is 0 and every accessor passes 0 to its native call.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_DeviceActivationInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setUserId(String value) {
    enginesdkJNI.DeviceActivationInfo_userId_set(swigCPtr, this, value);
  }

  public String getUserId() {
    return enginesdkJNI.DeviceActivationInfo_userId_get(swigCPtr, this);
  }

  public void setDomain(String value) {
    enginesdkJNI.DeviceActivationInfo_domain_set(swigCPtr, this, value);
  }

  public String getDomain() {
    return enginesdkJNI.DeviceActivationInfo_domain_get(swigCPtr, this);
  }

  public void setTicket(String value) {
    enginesdkJNI.DeviceActivationInfo_ticket_set(swigCPtr, this, value);
  }

  public String getTicket() {
    return enginesdkJNI.DeviceActivationInfo_ticket_get(swigCPtr, this);
  }

  public void setBaseUrl(String value) {
    enginesdkJNI.DeviceActivationInfo_baseUrl_set(swigCPtr, this, value);
  }

  public String getBaseUrl() {
    return enginesdkJNI.DeviceActivationInfo_baseUrl_get(swigCPtr, this);
  }

  public DeviceActivationInfo() {
    this(enginesdkJNI.new_DeviceActivationInfo(), true);
  }

}
