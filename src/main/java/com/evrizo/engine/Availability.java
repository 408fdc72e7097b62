package com.evrizo.engine;

public enum Availability {
  AVAILABILITY_DEFAULT,
  AVAILABILITY_AVAILABLE,
  AVAILABILITY_DND;

  public final int swigValue() {
    return swigValue;
  }

  public static Availability swigToEnum(int swigValue) {
    Availability[] swigValues = Availability.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (Availability swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + Availability.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private Availability() {
    this.swigValue = SwigNext.next++;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
