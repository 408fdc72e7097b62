/*
 * Three ways a shortcut treats activity diversion: leave it unchanged, set it, or clear it. They
 * are encoded for the native layer as 0, 1 and 2 in declaration order, and swigToEnum maps codes
 * back.
 */
package com.evrizo.engine;

public enum ShortcutActivityDiversionMode {
  DIVERSION_DO_NOT_CHANGE,
  DIVERSION_SET,
  DIVERSION_CLEAR;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Example: 1 passes the bounds check, matches index 1 and returns DIVERSION_SET at once. 5 fails
   * the bounds check, matches nothing in the loop, and throws IllegalArgumentException.
   */
  public static ShortcutActivityDiversionMode swigToEnum(int swigValue) {
    ShortcutActivityDiversionMode[] swigValues = ShortcutActivityDiversionMode.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ShortcutActivityDiversionMode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + ShortcutActivityDiversionMode.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private ShortcutActivityDiversionMode() {
    this.swigValue = SwigNext.next++;
  }

  /**
   * The int and copy constructors reset the counter to value+1, so later no-arg constants continue
   * numbering from there. All three constants here use the no-arg constructor.
   */
  @SuppressWarnings("unused")
  private ShortcutActivityDiversionMode(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private ShortcutActivityDiversionMode(ShortcutActivityDiversionMode swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
