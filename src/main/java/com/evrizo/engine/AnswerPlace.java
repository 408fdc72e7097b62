package com.evrizo.engine;

public enum AnswerPlace {
  AnswerPlaceUnknown,
  AnswerPlaceAll,
  AnswerPlaceDesktop,
  AnswerPlaceSoftphone,
  AnswerPlaceMobile,
  AnswerPlaceFxs,
  AnswerPlaceFax,
  AnswerPlaceExternalPbx;

  public final int swigValue() {
    return swigValue;
  }

  public static AnswerPlace swigToEnum(int swigValue) {
    AnswerPlace[] swigValues = AnswerPlace.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (AnswerPlace swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + AnswerPlace.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private AnswerPlace() {
    this.swigValue = SwigNext.next++;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
