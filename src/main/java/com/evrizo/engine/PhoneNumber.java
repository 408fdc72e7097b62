/*
 * Wraps a native phone-number record with four fields: an abbreviated number, a full number, a
 * preferred flag and a type string. Every getter and setter forwards to enginesdkJNI with the held
 * native address, so values live only in native storage and no Java-side copy is kept. A wrapper
 * may own its record, or only refer to it when it comes from PhoneNumbers.get.
 */
package com.evrizo.engine;

public class PhoneNumber {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected PhoneNumber(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(PhoneNumber obj) {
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
        enginesdkJNI.delete_PhoneNumber(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PhoneNumber() {
    this(enginesdkJNI.new_PhoneNumber__SWIG_0(), true);
  }

  /**
   * Copy constructor: the native side builds a new record from aPhoneNumber, and this wrapper owns
   * the result (true).
   */
  public PhoneNumber(PhoneNumber aPhoneNumber) {
    this(enginesdkJNI.new_PhoneNumber__SWIG_1(PhoneNumber.getCPtr(aPhoneNumber), aPhoneNumber), true);
  }

  public void setAbbreviatedNumber(String aAbbreviatedNumber) {
    enginesdkJNI.PhoneNumber_abbreviatedNumber_set(swigCPtr, this, aAbbreviatedNumber);
  }

  public String getAbbreviatedNumber() {
    return enginesdkJNI.PhoneNumber_abbreviatedNumber_get(swigCPtr, this);
  }

  public void setPhoneNumber(String aPhoneNumber) {
    enginesdkJNI.PhoneNumber_phoneNumber_set(swigCPtr, this, aPhoneNumber);
  }

  public String getPhoneNumber() {
    return enginesdkJNI.PhoneNumber_phoneNumber_get(swigCPtr, this);
  }

  public void setPreferredNumber(boolean aPreferredNumber) {
    enginesdkJNI.PhoneNumber_preferredNumber_set(swigCPtr, this, aPreferredNumber);
  }

  public boolean getPreferredNumber() {
    return enginesdkJNI.PhoneNumber_preferredNumber_get(swigCPtr, this);
  }

  public void setType(String aType) {
    enginesdkJNI.PhoneNumber_type_set(swigCPtr, this, aType);
  }

  public String getType() {
    return enginesdkJNI.PhoneNumber_type_get(swigCPtr, this);
  }

  /**
   * This overloads Object.equals rather than overriding it, because the parameter is a
   * PhoneNumber. Hash-based collections and any code calling equals(Object) therefore use
   * identity, not this native comparison.
   */
  public boolean equals(PhoneNumber aPhoneNumber) {
    return enginesdkJNI.PhoneNumber_equals(swigCPtr, this, PhoneNumber.getCPtr(aPhoneNumber), aPhoneNumber);
  }

}
