/*
 * Lists the device kinds that are exchanged with native code as ints. Every constant uses the
 * no-argument constructor, which takes the next value from SwigNext, so the values run 0 to 4 in
 * declaration order. swigToEnum maps an int back to its constant.
 */
package com.evrizo.engine;

public enum DeviceType {
  DeviceTypeMobileIpad,
  DeviceTypeMobileIphone,
  DeviceTypeMobileAndroid,
  DeviceTypeMobileWindows,
  DeviceTypeSoftphone;

  public final int swigValue() {
    return swigValue;
  }

  public static DeviceType swigToEnum(int swigValue) {
    DeviceType[] swigValues = DeviceType.class.getEnumConstants();
    // The fast path works when values match positions: 2 indexes straight to
    // DeviceTypeMobileAndroid. Otherwise every constant is scanned, and a value with no match,
    // such as 7 or -1, throws IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (DeviceType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + DeviceType.class + " with value " + swigValue);
  }

  private DeviceType() {
    this.swigValue = SwigNext.next++;
  }

  private DeviceType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private DeviceType(DeviceType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter sits in a nested class because an enum constructor may not read the enum's own
   * non-constant static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
