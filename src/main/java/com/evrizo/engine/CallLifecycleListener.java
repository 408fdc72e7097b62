package com.evrizo.engine;

public class CallLifecycleListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CallLifecycleListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CallLifecycleListener obj) {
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
        enginesdkJNI.delete_CallLifecycleListener(swigCPtr);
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
    enginesdkJNI.CallLifecycleListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.CallLifecycleListener_change_ownership(this, swigCPtr, true);
  }

  public void onCallCreated(Call call) {
    if (getClass() == CallLifecycleListener.class) enginesdkJNI.CallLifecycleListener_onCallCreated(swigCPtr, this, Call.getCPtr(call), call); else enginesdkJNI.CallLifecycleListener_onCallCreatedSwigExplicitCallLifecycleListener(swigCPtr, this, Call.getCPtr(call), call);
  }

  public void onCallTerminated(Call call) {
    if (getClass() == CallLifecycleListener.class) enginesdkJNI.CallLifecycleListener_onCallTerminated(swigCPtr, this, Call.getCPtr(call), call); else enginesdkJNI.CallLifecycleListener_onCallTerminatedSwigExplicitCallLifecycleListener(swigCPtr, this, Call.getCPtr(call), call);
  }

  public CallLifecycleListener() {
    this(enginesdkJNI.new_CallLifecycleListener(), true);
    enginesdkJNI.CallLifecycleListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
