/*
 * Holds a handle to a listener object for call state changes. The public constructor creates the
 * object and then registers this Java wrapper with director_connect. Ownership can later be handed
 * over or taken back, and the flag here and the enginesdkJNI side are changed together.
 */
package com.evrizo.engine;

public class CallStateListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CallStateListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CallStateListener obj) {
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
        enginesdkJNI.delete_CallStateListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Clears ownership before delete, so only the handle is zeroed and the underlying listener is
   * not freed.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    enginesdkJNI.CallStateListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.CallStateListener_change_ownership(this, swigCPtr, true);
  }

  public void onCallStateChanged(Call call, ICall.CallState state) {
    // An instance of exactly this class uses the plain entry point, and any subclass uses the
    // SwigExplicit one. A null state throws NullPointerException here, before any call.
    if (getClass() == CallStateListener.class) enginesdkJNI.CallStateListener_onCallStateChanged(swigCPtr, this, Call.getCPtr(call), call, state.swigValue());
    else enginesdkJNI.CallStateListener_onCallStateChangedSwigExplicitCallStateListener(swigCPtr, this, Call.getCPtr(call), call, state.swigValue());
  }

  public CallStateListener() {
    this(enginesdkJNI.new_CallStateListener(), true);
    enginesdkJNI.CallStateListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
