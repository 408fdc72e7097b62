// Stands in for the native tracer library's local-log tracer (com.belrazo.mxtracer): passes lines to its listener.
package com.belrazo.mxtracer;

public class MXNativeLogTracer {
    private OnNativeLogListener listener;

    public void setOnLogListener(OnNativeLogListener listener) {
        this.listener = listener;
    }

    public void i(String tag, String log) {
        if (listener != null) {
            listener.onOutputLocalLog(MXLogLevel.Info, tag + ": " + log);
        }
    }
}
