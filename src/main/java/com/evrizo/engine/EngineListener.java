/*
 * Callback object for sign-in and sign-out events whose native counterpart can call into Java
 * overrides. The constructor creates the native object and connects it to this instance. Each
 * callback then goes either to the ordinary native call or, for subclasses, to the explicit base
 * variant. The ownership methods decide whether Java or the native side frees the native object.
 */
package com.evrizo.engine;

public class EngineListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected EngineListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(EngineListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native object only while Java owns it; zeroing the pointer makes repeated calls
   * harmless.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_EngineListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Clearing ownership first means the delete that follows only zeroes the pointer and frees
   * nothing.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * Hands the freeing of the native object to the native side; after this, delete no longer frees
   * it.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    enginesdkJNI.EngineListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.EngineListener_change_ownership(this, swigCPtr, true);
  }

  /**
   * An exact EngineListener takes the ordinary native call. A subclass takes the explicit base
   * variant, so reaching the base code does not dispatch back into its own override.
   */
  public void onSigningIn() {
    if (getClass() == EngineListener.class) enginesdkJNI.EngineListener_onSigningIn(swigCPtr, this); else enginesdkJNI.EngineListener_onSigningInSwigExplicitEngineListener(swigCPtr, this);
  }

  /**
   * A null failure throws NullPointerException at swigValue, before any native call; onSigningOut
   * and onSignedOut behave the same for a null reason.
   */
  public void onSigningInFailed(SigningInFailure failure) {
    if (getClass() == EngineListener.class) enginesdkJNI.EngineListener_onSigningInFailed(swigCPtr, this, failure.swigValue()); else enginesdkJNI.EngineListener_onSigningInFailedSwigExplicitEngineListener(swigCPtr, this, failure.swigValue());
  }

  public void onSignedIn() {
    if (getClass() == EngineListener.class) enginesdkJNI.EngineListener_onSignedIn(swigCPtr, this); else enginesdkJNI.EngineListener_onSignedInSwigExplicitEngineListener(swigCPtr, this);
  }

  public void onSigningOut(SignoutReason reason) {
    if (getClass() == EngineListener.class) enginesdkJNI.EngineListener_onSigningOut(swigCPtr, this, reason.swigValue()); else enginesdkJNI.EngineListener_onSigningOutSwigExplicitEngineListener(swigCPtr, this, reason.swigValue());
  }

  public void onSignedOut(SignoutReason reason) {
    if (getClass() == EngineListener.class) enginesdkJNI.EngineListener_onSignedOut(swigCPtr, this, reason.swigValue()); else enginesdkJNI.EngineListener_onSignedOutSwigExplicitEngineListener(swigCPtr, this, reason.swigValue());
  }

  /**
   * director_connect has to follow this(...), because it needs the native pointer and ownership
   * flag that call has just stored.
   */
  public EngineListener() {
    this(enginesdkJNI.new_EngineListener(), true);
    enginesdkJNI.EngineListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
