/*
 * Maps native integer codes for sign-out reasons to five constants and back. All five constants
 * use the no-argument constructor, so they number 0 to 4 in declaration order, e.g.
 * SignoutReasonPasswordExpired is 4.
 */
package com.evrizo.engine;

public enum SignoutReason {
  SignoutReasonUnknown,
  SignoutReasonConnectionFailed,
  SignoutReasonAuthenticationFailed,
  SignoutReasonUserDisabled,
  SignoutReasonPasswordExpired;

  public final int swigValue() {
    return swigValue;
  }

  public static SignoutReason swigToEnum(int swigValue) {
    SignoutReason[] swigValues = SignoutReason.class.getEnumConstants();
    // The value doubles as an array index when it matches; otherwise a linear search runs, and an
    // unmatched value such as 7 throws IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (SignoutReason swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + SignoutReason.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private SignoutReason() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private SignoutReason(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private SignoutReason(SignoutReason swigEnum) {
    this.swigValue = swigEnum.swigValue;
    // Copies another constant's value and continues numbering after it.
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
