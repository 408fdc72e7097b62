/*
 * Wraps a native pair of two strings, first and second, read and written through native calls. It
 * can be built empty, from two strings, or as a copy of another PhoneLabel, and each constructor
 * owns the new native object.
 */
package com.evrizo.engine;

public class PhoneLabel {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected PhoneLabel(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PhoneLabel obj) {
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
        enginesdkJNI.delete_PhoneLabel(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setFirst(String value) {
    enginesdkJNI.PhoneLabel_first_set(swigCPtr, this, value);
  }

  public String getFirst() {
    return enginesdkJNI.PhoneLabel_first_get(swigCPtr, this);
  }

  public void setSecond(String value) {
    enginesdkJNI.PhoneLabel_second_set(swigCPtr, this, value);
  }

  public String getSecond() {
    return enginesdkJNI.PhoneLabel_second_get(swigCPtr, this);
  }

  public PhoneLabel() {
    this(enginesdkJNI.new_PhoneLabel__SWIG_0(), true);
  }

  /**
   * Both strings go straight to the native constructor, and the new object is owned.
   */
  public PhoneLabel(String t1, String t2) {
    this(enginesdkJNI.new_PhoneLabel__SWIG_1(t1, t2), true);
  }

  public PhoneLabel(PhoneLabel other) {
    // Copy constructor: only the other label's handle is passed, 0 if other is null, and the
    // result is a new owned native object.
    this(enginesdkJNI.new_PhoneLabel__SWIG_2(PhoneLabel.getCPtr(other), other), true);
  }

}
