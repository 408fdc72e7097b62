/*
 * A list of DiversionMapping entries kept in a native container, created by the public
 * constructors and owned by this wrapper. Every container operation forwards to enginesdkJNI with
 * swigCPtr. Elements travel as native pointers from DiversionMapping.getCPtr on the way in, and
 * come back wrapped as DiversionMapping objects on the way out.
 */
package com.evrizo.engine;

public class Diversions {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Diversions(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Diversions obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_Diversions(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Diversions() {
    this(enginesdkJNI.new_Diversions__SWIG_0(), true);
  }

  public Diversions(long n) {
    this(enginesdkJNI.new_Diversions__SWIG_1(n), true);
  }

  public long size() {
    return enginesdkJNI.Diversions_size(swigCPtr, this);
  }

  public long capacity() {
    return enginesdkJNI.Diversions_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    enginesdkJNI.Diversions_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return enginesdkJNI.Diversions_isEmpty(swigCPtr, this);
  }

  public void clear() {
    enginesdkJNI.Diversions_clear(swigCPtr, this);
  }

  public void add(DiversionMapping x) {
    // x is passed by pointer, so a null x passes 0.
    enginesdkJNI.Diversions_add(swigCPtr, this, DiversionMapping.getCPtr(x), x);
  }

  public DiversionMapping get(int i) {
    // The returned mapping wraps the native pointer with ownership false, so its delete or
    // finalize never frees native memory. The index is not range-checked in Java.
    return new DiversionMapping(enginesdkJNI.Diversions_get(swigCPtr, this, i), false);
  }

  public void set(int i, DiversionMapping val) {
    // val is passed by pointer from getCPtr, so a null val passes 0. The index goes unchecked to
    // the native call.
    enginesdkJNI.Diversions_set(swigCPtr, this, i, DiversionMapping.getCPtr(val), val);
  }

}
