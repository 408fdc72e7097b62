/*
 * Holds a handle to a list of calls. Size, capacity, reserve, isEmpty, clear, add, get and set
 * each forward to one enginesdkJNI call. Both public constructors make owning wrappers, while
 * elements read back with get do not own their objects.
 */
package com.evrizo.engine;

public class Calls {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Calls(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Calls obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before the free call and the handle zeroed after it, so a repeated delete
   * or a later finalize cannot free twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_Calls(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Calls() {
    this(enginesdkJNI.new_Calls__SWIG_0(), true);
  }

  public Calls(long n) {
    this(enginesdkJNI.new_Calls__SWIG_1(n), true);
  }

  public long size() {
    return enginesdkJNI.Calls_size(swigCPtr, this);
  }

  public long capacity() {
    return enginesdkJNI.Calls_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    enginesdkJNI.Calls_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return enginesdkJNI.Calls_isEmpty(swigCPtr, this);
  }

  public void clear() {
    enginesdkJNI.Calls_clear(swigCPtr, this);
  }

  public void add(Call x) {
    enginesdkJNI.Calls_add(swigCPtr, this, Call.getCPtr(x), x);
  }

  public Call get(int i) {
    long cPtr = enginesdkJNI.Calls_get(swigCPtr, this, i);
    // A 0 handle from the list becomes null rather than a wrapper.
    return (cPtr == 0) ? null : new Call(cPtr, false);
  }

  public void set(int i, Call val) {
    enginesdkJNI.Calls_set(swigCPtr, this, i, Call.getCPtr(val), val);
  }

}
