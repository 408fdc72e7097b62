/*
 * Wraps a native list of PhoneLabel elements behind a Java object that holds its native address.
 * Each method passes that address and this object to enginesdkJNI, so all reads and writes go to
 * native storage. The native list is freed by delete() only when this wrapper owns it. Elements
 * returned by get() do not own their native data.
 */
package com.evrizo.engine;

public class PhoneLabels {
  /**
   * Native address of the list; set to 0 once delete() has run.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PhoneLabels(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PhoneLabels obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized, so an explicit call and the finalizer cannot run this at the same time.
   * Ownership is cleared before the native free, so a second call skips the free. The pointer is
   * zeroed even for a non-owning wrapper.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_PhoneLabels(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PhoneLabels() {
    this(enginesdkJNI.new_PhoneLabels__SWIG_0(), true);
  }

  public PhoneLabels(long n) {
    this(enginesdkJNI.new_PhoneLabels__SWIG_1(n), true);
  }

  public long size() {
    return enginesdkJNI.PhoneLabels_size(swigCPtr, this);
  }

  public long capacity() {
    return enginesdkJNI.PhoneLabels_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    enginesdkJNI.PhoneLabels_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return enginesdkJNI.PhoneLabels_isEmpty(swigCPtr, this);
  }

  public void clear() {
    enginesdkJNI.PhoneLabels_clear(swigCPtr, this);
  }

  public void add(PhoneLabel x) {
    enginesdkJNI.PhoneLabels_add(swigCPtr, this, PhoneLabel.getCPtr(x), x);
  }

  /**
   * Passes false for ownership, so the returned PhoneLabel never frees the native element and the
   * list keeps control of it.
   */
  public PhoneLabel get(int i) {
    return new PhoneLabel(enginesdkJNI.PhoneLabels_get(swigCPtr, this, i), false);
  }

  public void set(int i, PhoneLabel val) {
    enginesdkJNI.PhoneLabels_set(swigCPtr, this, i, PhoneLabel.getCPtr(val), val);
  }

}
