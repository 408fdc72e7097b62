/*
 * Starts device activation by delegating each request to a native service object through
 * enginesdkJNI. requestActivationCode reports through an AsyncTransactionListener. The two
 * activate methods take the same account details plus a device name and report through a
 * DeviceActivationAsyncResultListener. Each method returns a handle that wraps the native result
 * pointer, or null when that pointer is 0.
 */
package com.evrizo.engine;

public class DeviceActivationService {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DeviceActivationService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DeviceActivationService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_DeviceActivationService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public AsyncTransaction requestActivationCode(String username, String password, String baseUrl, DeviceType deviceType, AsyncTransactionListener activationCodeRequestListener) {
    // deviceType is converted with swigValue(), so a null deviceType throws NullPointerException
    // before any native call. A null listener is passed as pointer 0.
    long cPtr = enginesdkJNI.DeviceActivationService_requestActivationCode(swigCPtr, this, username, password, baseUrl, deviceType.swigValue(), AsyncTransactionListener.getCPtr(activationCodeRequestListener), activationCodeRequestListener);
    // The handle is created with ownership false, so deleting or finalizing it never frees the
    // native transaction.
    return (cPtr == 0) ? null : new AsyncTransaction(cPtr, false);
  }

  public DeviceActivationAsyncResult activateDeviceWithActivationCode(String username, String password, String baseUrl, DeviceType deviceType, String deviceName, DeviceActivationAsyncResultListener activationListener) {
    // As with requestActivationCode, a null deviceType fails in Java and a null listener goes down
    // as pointer 0.
    long cPtr = enginesdkJNI.DeviceActivationService_activateDeviceWithActivationCode(swigCPtr, this, username, password, baseUrl, deviceType.swigValue(), deviceName, DeviceActivationAsyncResultListener.getCPtr(activationListener), activationListener);
    // The result is not owned by its wrapper, so its delete never frees native memory. A 0 pointer
    // yields null, which callers must check.
    return (cPtr == 0) ? null : new DeviceActivationAsyncResult(cPtr, false);
  }

  public DeviceActivationAsyncResult activateDeviceWithPassword(String username, String password, String baseUrl, DeviceType deviceType, String deviceName, DeviceActivationAsyncResultListener activationListener) {
    long cPtr = enginesdkJNI.DeviceActivationService_activateDeviceWithPassword(swigCPtr, this, username, password, baseUrl, deviceType.swigValue(), deviceName, DeviceActivationAsyncResultListener.getCPtr(activationListener), activationListener);
    return (cPtr == 0) ? null : new DeviceActivationAsyncResult(cPtr, false);
  }

}
