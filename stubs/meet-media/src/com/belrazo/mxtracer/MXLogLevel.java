// Stands in for the native tracer library's log levels (com.belrazo.mxtracer).
package com.belrazo.mxtracer;

public enum MXLogLevel {
    Debug, Info, Warn, Error
}
