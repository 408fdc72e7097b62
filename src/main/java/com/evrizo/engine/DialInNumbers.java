/*
 * A list of dial-in number strings kept in a native container. Every container operation forwards
 * straight to enginesdkJNI with swigCPtr, so the Java object holds only the pointer and its
 * ownership flag. Sizes and capacities are long on this side, while get and set take int indexes.
 * Both public constructors create a container that this wrapper owns and frees on delete or
 * finalize.
 */
package com.evrizo.engine;

public class DialInNumbers {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DialInNumbers(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DialInNumbers obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_DialInNumbers(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public DialInNumbers() {
    this(enginesdkJNI.new_DialInNumbers__SWIG_0(), true);
  }

  public DialInNumbers(long n) {
    this(enginesdkJNI.new_DialInNumbers__SWIG_1(n), true);
  }

  /**
   * The count comes from the native side on each call and is not cached.
   */
  public long size() {
    return enginesdkJNI.DialInNumbers_size(swigCPtr, this);
  }

  public long capacity() {
    return enginesdkJNI.DialInNumbers_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    enginesdkJNI.DialInNumbers_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return enginesdkJNI.DialInNumbers_isEmpty(swigCPtr, this);
  }

  public void clear() {
    enginesdkJNI.DialInNumbers_clear(swigCPtr, this);
  }

  public void add(String x) {
    enginesdkJNI.DialInNumbers_add(swigCPtr, this, x);
  }

  /**
   * The index is not range-checked in Java and goes straight to the native call.
   */
  public String get(int i) {
    return enginesdkJNI.DialInNumbers_get(swigCPtr, this, i);
  }

  public void set(int i, String val) {
    enginesdkJNI.DialInNumbers_set(swigCPtr, this, i, val);
  }

}
