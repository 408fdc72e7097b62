// Stands in for the native tracer library's local-log callback (com.belrazo.mxtracer).
package com.belrazo.mxtracer;

public interface OnNativeLogListener {
    void onOutputLocalLog(MXLogLevel level, String log);
}
