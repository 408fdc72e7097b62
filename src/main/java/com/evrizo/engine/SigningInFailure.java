/*
 * Maps native integer codes for sign-in failure reasons to five constants and back. All five
 * constants use the no-argument constructor, so they take 0 to 4 in declaration order, e.g.
 * SigningInFailureUserDisabled is 3.
 */
package com.evrizo.engine;

public enum SigningInFailure {
  SigningInFailureUnknown,
  SigningInFailureConnectionFailed,
  SigningInFailureAuthenticationFailed,
  SigningInFailureUserDisabled,
  SigningInFailurePasswordExpired;

  public final int swigValue() {
    return swigValue;
  }

  public static SigningInFailure swigToEnum(int swigValue) {
    SigningInFailure[] swigValues = SigningInFailure.class.getEnumConstants();
    // Returns directly when the number matches its array index; otherwise it searches all
    // constants, and an unmatched value such as 5 or -1 throws IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (SigningInFailure swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + SigningInFailure.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private SigningInFailure() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private SigningInFailure(int swigValue) {
    this.swigValue = swigValue;
    // Moves the counter past an explicit value, so a following constant declared without one would
    // take the next number.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private SigningInFailure(SigningInFailure swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
