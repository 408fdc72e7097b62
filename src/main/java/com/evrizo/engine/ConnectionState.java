/*
 * Mirrors the two connection states as ints for the native layer. swigValue gives the int that is
 * sent down, and swigToEnum maps an int back, first by array index and then by a full scan.
 */
package com.evrizo.engine;

public enum ConnectionState {
  NetworkConnected,
  NetworkDisconnected;

  public final int swigValue() {
    return swigValue;
  }

  @SuppressWarnings("unchecked")
  public static ConnectionState swigToEnum(int swigValue) {
    ConnectionState[] swigValues = ConnectionState.class.getEnumConstants();
    // This is the fast path for values that match declaration order; for example, 1 indexes
    // straight to NetworkDisconnected.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ConnectionState swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // Any value with no matching constant, such as -1 or 2, ends here with an exception.
    throw new IllegalArgumentException("No enum " + ConnectionState.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private ConnectionState() {
    // Constants declared without an argument take the running counter, so NetworkConnected gets 0
    // and NetworkDisconnected gets 1.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private ConnectionState(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private ConnectionState(ConnectionState swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
