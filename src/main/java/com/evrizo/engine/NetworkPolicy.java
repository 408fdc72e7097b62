/*
 * Maps network-policy constants to integer codes for native calls. Codes follow declaration order:
 * None 0, MobileOnly 1, WifiOnly 2, WifiAndMobile 3.
 */
package com.evrizo.engine;

public enum NetworkPolicy {
  None,
  MobileOnly,
  WifiOnly,
  WifiAndMobile;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * For example, swigToEnum(3) hits the indexed path and returns WifiAndMobile. A code of 4 fails
   * the bounds check, finds no match in the loop, and throws IllegalArgumentException.
   */
  public static NetworkPolicy swigToEnum(int swigValue) {
    NetworkPolicy[] swigValues = NetworkPolicy.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (NetworkPolicy swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + NetworkPolicy.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private NetworkPolicy() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private NetworkPolicy(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private NetworkPolicy(NetworkPolicy swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
