/*
 * Maps native integer constants to three shortcut time values and back. Every constant here uses
 * the no-argument constructor, so the constants take 0, 1 and 2 in declaration order.
 */
package com.evrizo.engine;

public enum ShortcutTime {
  SHORTCUT_NO_END_TIME,
  SHORTCUT_NEXT_WORKING_DAY,
  SHORTCUT_MINUTES;

  public final int swigValue() {
    return swigValue;
  }

  public static ShortcutTime swigToEnum(int swigValue) {
    ShortcutTime[] swigValues = ShortcutTime.class.getEnumConstants();
    // Fast path: when the number equals its array index it is returned directly, e.g. 2 gives
    // SHORTCUT_MINUTES; otherwise a linear search runs, and an unmatched value such as 3 throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ShortcutTime swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + ShortcutTime.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private ShortcutTime() {
    // The counter sits in a nested class because enum constructors cannot read the enum's own
    // static fields; it starts at 0.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private ShortcutTime(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private ShortcutTime(ShortcutTime swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
