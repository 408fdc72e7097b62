/*
 * Wraps a native list of PhoneNumber records. size, capacity, reserve, isEmpty, clear, add and
 * indexed get and set all forward to enginesdkJNI with the list's native address. A list built by
 * either public constructor owns its native storage and frees it in delete(). Elements handed out
 * by get() do not own their data.
 */
package com.evrizo.engine;

public class PhoneNumbers {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PhoneNumbers(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PhoneNumbers obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees native memory only while swigCMemOwn is true. Ownership is cleared first and the pointer
   * is zeroed, so repeated calls, including the one from finalize(), do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_PhoneNumbers(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PhoneNumbers() {
    this(enginesdkJNI.new_PhoneNumbers__SWIG_0(), true);
  }

  public PhoneNumbers(long n) {
    this(enginesdkJNI.new_PhoneNumbers__SWIG_1(n), true);
  }

  public long size() {
    return enginesdkJNI.PhoneNumbers_size(swigCPtr, this);
  }

  public long capacity() {
    return enginesdkJNI.PhoneNumbers_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    enginesdkJNI.PhoneNumbers_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return enginesdkJNI.PhoneNumbers_isEmpty(swigCPtr, this);
  }

  public void clear() {
    enginesdkJNI.PhoneNumbers_clear(swigCPtr, this);
  }

  public void add(PhoneNumber x) {
    enginesdkJNI.PhoneNumbers_add(swigCPtr, this, PhoneNumber.getCPtr(x), x);
  }

  /**
   * Ownership is false, so deleting the returned PhoneNumber never frees the list's element.
   */
  public PhoneNumber get(int i) {
    return new PhoneNumber(enginesdkJNI.PhoneNumbers_get(swigCPtr, this, i), false);
  }

  /**
   * Takes an int index while size() returns a long.
   */
  public void set(int i, PhoneNumber val) {
    enginesdkJNI.PhoneNumbers_set(swigCPtr, this, i, PhoneNumber.getCPtr(val), val);
  }

}
