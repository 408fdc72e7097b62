// Stands in for the native tracer library's server-log tracer (com.belrazo.mxtracer): passes lines to its listener.
package com.belrazo.mxtracer;

public class MXServerLogTracer {
    private OnServerLogListener listener;

    public void setOnServerLogListener(OnServerLogListener listener) {
        this.listener = listener;
    }

    public void d(String log) {
        if (listener != null) {
            listener.onOutputServerLog(MXLogLevel.Debug.ordinal(), log);
        }
    }
}
