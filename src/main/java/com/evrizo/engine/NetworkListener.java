/*
 * Wraps a native network-listener object by handle, with the same ownership and delete rules as
 * the other wrappers. The public constructor creates an owned native object and connects this
 * instance to it, so subclasses can override the two callbacks. Each callback routes to one of two
 * native methods, depending on whether the runtime class is NetworkListener itself.
 */
package com.evrizo.engine;

public class NetworkListener {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected NetworkListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(NetworkListener obj) {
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
        enginesdkJNI.delete_NetworkListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    enginesdkJNI.NetworkListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.NetworkListener_change_ownership(this, swigCPtr, true);
  }

  public void onConnectionStateChanged(ConnectionState state) {
    // The state is sent as its integer code, so a null state throws NullPointerException before
    // any native call.
    if (getClass() == NetworkListener.class) enginesdkJNI.NetworkListener_onConnectionStateChanged(swigCPtr, this, state.swigValue()); else enginesdkJNI.NetworkListener_onConnectionStateChangedSwigExplicitNetworkListener(swigCPtr, this, state.swigValue());
  }

  public void onIpChanged(String ip) {
    if (getClass() == NetworkListener.class) enginesdkJNI.NetworkListener_onIpChanged(swigCPtr, this, ip); else enginesdkJNI.NetworkListener_onIpChangedSwigExplicitNetworkListener(swigCPtr, this, ip);
  }

  public NetworkListener() {
    this(enginesdkJNI.new_NetworkListener(), true);
    // Connection needs the handle that this(...) has just stored.
    enginesdkJNI.NetworkListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
