/*
 * Holds a handle to a list of conferences, with the same size, capacity, reserve, isEmpty, clear,
 * add, get and set operations as Calls, each forwarding to one call. The constructors make owning
 * wrappers, and elements read back do not own their objects.
 */
package com.evrizo.engine;

public class Conferences {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Conferences(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Conferences obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before the free call and the handle zeroed after, so repeated delete
   * calls are harmless.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_Conferences(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Conferences() {
    this(enginesdkJNI.new_Conferences__SWIG_0(), true);
  }

  public Conferences(long n) {
    // Passes n to the underlying constructor, and the result is owned just as with the no-argument
    // form.
    this(enginesdkJNI.new_Conferences__SWIG_1(n), true);
  }

  public long size() {
    return enginesdkJNI.Conferences_size(swigCPtr, this);
  }

  public long capacity() {
    return enginesdkJNI.Conferences_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    enginesdkJNI.Conferences_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return enginesdkJNI.Conferences_isEmpty(swigCPtr, this);
  }

  public void clear() {
    enginesdkJNI.Conferences_clear(swigCPtr, this);
  }

  public void add(Conference x) {
    enginesdkJNI.Conferences_add(swigCPtr, this, Conference.getCPtr(x), x);
  }

  public Conference get(int i) {
    // Each get wraps the returned handle in a new non-owning Conference, so deleting that wrapper
    // leaves the list's element alone.
    return new Conference(enginesdkJNI.Conferences_get(swigCPtr, this, i), false);
  }

  public void set(int i, Conference val) {
    enginesdkJNI.Conferences_set(swigCPtr, this, i, Conference.getCPtr(val), val);
  }

}
