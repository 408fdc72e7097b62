/*
 * Inside this package, this class shadows java.lang.Runnable and does not implement it. It is a
 * native-backed task whose run() forwards to native code. The constructor connects it with
 * director_connect, so a Java subclass can override run(). swigReleaseOwnership hands ownership of
 * the native object away, and swigTakeOwnership takes it back.
 */
package com.evrizo.engine;

public class Runnable {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Runnable(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Runnable obj) {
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
        enginesdkJNI.delete_Runnable(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Ownership is dropped before delete(), so only the Java pointer is cleared.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    enginesdkJNI.Runnable_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.Runnable_change_ownership(this, swigCPtr, true);
  }

  /**
   * Unlike the listener callbacks, there is no exact-class check; the same native entry is used
   * for every instance.
   */
  public void run() {
    enginesdkJNI.Runnable_run(swigCPtr, this);
  }

  public Runnable() {
    this(enginesdkJNI.new_Runnable(), true);
    enginesdkJNI.Runnable_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
