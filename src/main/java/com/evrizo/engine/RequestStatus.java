/*
 * Java constants for the native request status codes IDLE, IN_PROGRESS and DONE. Each holds an int
 * code assigned in declaration order from 0. swigToEnum turns a native int back into a constant.
 */
package com.evrizo.engine;

public enum RequestStatus {
  IDLE,
  IN_PROGRESS,
  DONE;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * The fast path indexes the array by value, which works when codes match positions, e.g. 1 gives
   * IN_PROGRESS. Otherwise it scans all constants. An unmatched value such as 3 or -1 throws
   * IllegalArgumentException.
   */
  public static RequestStatus swigToEnum(int swigValue) {
    RequestStatus[] swigValues = RequestStatus.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (RequestStatus swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + RequestStatus.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private RequestStatus() {
    // Auto numbering: next starts at 0 and is incremented by each constant, giving 0, 1 and 2
    // here.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private RequestStatus(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private RequestStatus(RequestStatus swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter sits in a nested class because an enum constructor cannot refer to the enum's own
   * non-constant static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
