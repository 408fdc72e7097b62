/*
 * Wraps a native network service by handle. It lets callers attach a NetworkListener, read and set
 * the NetworkPolicy, and query connection state and local IP. Enum values cross the boundary as
 * integer codes, converted with swigValue and swigToEnum.
 */
package com.evrizo.engine;

public class NetworkService {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected NetworkService(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(NetworkService obj) {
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
        enginesdkJNI.delete_NetworkService(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setNetworkListener(NetworkListener listener) {
    // Passes both the listener's handle and the object itself; a null listener becomes handle 0.
    enginesdkJNI.NetworkService_setNetworkListener(swigCPtr, this, NetworkListener.getCPtr(listener), listener);
  }

  public NetworkPolicy getNetworkPolicy() {
    // An integer code with no matching constant makes swigToEnum throw IllegalArgumentException.
    return NetworkPolicy.swigToEnum(enginesdkJNI.NetworkService_getNetworkPolicy(swigCPtr, this));
  }

  public void setNetworkPolicy(NetworkPolicy policy) {
    // A null policy throws NullPointerException at swigValue.
    enginesdkJNI.NetworkService_setNetworkPolicy(swigCPtr, this, policy.swigValue());
  }

  public ConnectionState getConnectionState() {
    return ConnectionState.swigToEnum(enginesdkJNI.NetworkService_getConnectionState(swigCPtr, this));
  }

  public String getLocalIpAddress() {
    return enginesdkJNI.NetworkService_getLocalIpAddress(swigCPtr, this);
  }

}
