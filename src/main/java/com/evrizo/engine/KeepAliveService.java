/*
 * Native keep-alive and registration controls reached through a stored pointer. The interval
 * getter and setter move an int straight across JNI, and the force methods ask the native side for
 * an immediate keep-alive, a re-registration, or an initial registration given an IP string.
 */
package com.evrizo.engine;

public class KeepAliveService {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected KeepAliveService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(KeepAliveService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native service only when owned; wrappers from Engine.getKeepAliveService are not
   * owned, so for them this only zeroes the pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_KeepAliveService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int getKeepAliveInterval() {
    return enginesdkJNI.KeepAliveService_getKeepAliveInterval(swigCPtr, this);
  }

  /**
   * The value is passed unchanged; no range check is made here.
   */
  public void setKeepAliveInterval(int keepAliveInterval) {
    enginesdkJNI.KeepAliveService_setKeepAliveInterval(swigCPtr, this, keepAliveInterval);
  }

  public void forceKeepAlive() {
    enginesdkJNI.KeepAliveService_forceKeepAlive(swigCPtr, this);
  }

  public void forceReregistration() {
    enginesdkJNI.KeepAliveService_forceReregistration(swigCPtr, this);
  }

  /**
   * The IP string is passed as is and is not validated here.
   */
  public void forceInitialRegistration(String ip) {
    enginesdkJNI.KeepAliveService_forceInitialRegistration(swigCPtr, this, ip);
  }

}
