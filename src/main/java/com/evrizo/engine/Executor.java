/*
 * Task scheduler whose native object can call into Java overrides. The constructor links the two
 * sides, and the ownership methods choose which side frees the native object. post and postDelayed
 * hand a Runnable to the native side and return the string it gives back; cancel passes a string
 * id the other way. Each method sends an exact Executor to the ordinary native call and a subclass
 * to the explicit base variant.
 */
package com.evrizo.engine;

public class Executor {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Executor(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Executor obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native object only while Java owns it; the zeroed pointer turns repeat calls into
   * no-ops.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_Executor(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Clears ownership before delete, so the pointer is only zeroed and nothing is freed.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    enginesdkJNI.Executor_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    enginesdkJNI.Executor_change_ownership(this, swigCPtr, true);
  }

  /**
   * The returned string comes straight from the chosen native call; a null task goes through as
   * pointer 0 with null.
   */
  public String post(Runnable task) {
    return (getClass() == Executor.class) ? enginesdkJNI.Executor_post(swigCPtr, this, Runnable.getCPtr(task), task) : enginesdkJNI.Executor_postSwigExplicitExecutor(swigCPtr, this, Runnable.getCPtr(task), task);
  }

  /**
   * millis is passed unchanged; nothing here checks for negative values.
   */
  public String postDelayed(Runnable task, int millis) {
    return (getClass() == Executor.class) ? enginesdkJNI.Executor_postDelayed(swigCPtr, this, Runnable.getCPtr(task), task, millis) : enginesdkJNI.Executor_postDelayedSwigExplicitExecutor(swigCPtr, this, Runnable.getCPtr(task), task, millis);
  }

  public void cancel(String runnableId) {
    if (getClass() == Executor.class) enginesdkJNI.Executor_cancel(swigCPtr, this, runnableId); else enginesdkJNI.Executor_cancelSwigExplicitExecutor(swigCPtr, this, runnableId);
  }

  /**
   * Connects the Java object to the native object once the pointer exists, so native calls can
   * reach overrides.
   */
  public Executor() {
    this(enginesdkJNI.new_Executor(), true);
    enginesdkJNI.Executor_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
