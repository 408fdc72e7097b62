/*
 * Pairs an activity id with a phone number inside a native object. The setters, getters and equals
 * all go through enginesdkJNI with swigCPtr. The three public constructors each create an owned
 * native object: an empty one, a copy of another mapping, or one built from the two strings.
 */
package com.evrizo.engine;

public class DiversionMapping {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DiversionMapping(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DiversionMapping obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        enginesdkJNI.delete_DiversionMapping(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public DiversionMapping() {
    this(enginesdkJNI.new_DiversionMapping__SWIG_0(), true);
  }

  public DiversionMapping(DiversionMapping other) {
    // other's pointer is read with getCPtr, so a null other passes 0 to the native copy
    // constructor.
    this(enginesdkJNI.new_DiversionMapping__SWIG_1(DiversionMapping.getCPtr(other), other), true);
  }

  public DiversionMapping(String activityId, String phoneNumber) {
    this(enginesdkJNI.new_DiversionMapping__SWIG_2(activityId, phoneNumber), true);
  }

  public void SetActivityId(String value) {
    enginesdkJNI.DiversionMapping_SetActivityId(swigCPtr, this, value);
  }

  public void SetPhoneNumber(String value) {
    enginesdkJNI.DiversionMapping_SetPhoneNumber(swigCPtr, this, value);
  }

  public String GetActivityId() {
    return enginesdkJNI.DiversionMapping_GetActivityId(swigCPtr, this);
  }

  public String GetPhoneNumber() {
    return enginesdkJNI.DiversionMapping_GetPhoneNumber(swigCPtr, this);
  }

  /**
   * This overloads Object.equals rather than overriding it. Hash-based collections and code
   * holding an Object reference therefore compare by identity, and only a DiversionMapping-typed
   * argument reaches the native comparison. A null rhs passes pointer 0.
   */
  public boolean equals(DiversionMapping rhs) {
    return enginesdkJNI.DiversionMapping_equals(swigCPtr, this, DiversionMapping.getCPtr(rhs), rhs);
  }

}
