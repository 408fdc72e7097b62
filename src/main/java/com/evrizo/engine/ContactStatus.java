/*
 * Mirrors four contact statuses as the ints 0 to 3 in declaration order. swigValue gives the int
 * sent to native calls such as setContactStatus, and swigToEnum maps an int back or throws when
 * nothing matches.
 */
package com.evrizo.engine;

public enum ContactStatus {
  ContactStatusFavorite,
  ContactStatusContact,
  ContactStatusVip,
  ContactStatusBlock;

  public final int swigValue() {
    return swigValue;
  }

  @SuppressWarnings("unchecked")
  public static ContactStatus swigToEnum(int swigValue) {
    ContactStatus[] swigValues = ContactStatus.class.getEnumConstants();
    // For values in declaration order the index is the value; for example, 2 returns
    // ContactStatusVip without scanning.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    // The scan only matters if a value ever differs from its position.
    for (ContactStatus swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // Reached for any int with no constant, such as 4 or -1.
    throw new IllegalArgumentException("No enum " + ContactStatus.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private ContactStatus() {
    // Each constant takes the counter and then bumps it, giving 0, 1, 2 and 3.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private ContactStatus(int swigValue) {
    this.swigValue = swigValue;
    // An explicit value resets the counter so that later constants continue from it, though no
    // constant here passes one.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private ContactStatus(ContactStatus swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
