package com.belrazo.isdk.core;

/**
 * Stand-in for the collaboration core's hook for an iCalendar parser (native library mxisdkcore).
 */
public interface IcalParser {
}
