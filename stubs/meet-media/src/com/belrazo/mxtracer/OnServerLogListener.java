// Stands in for the native tracer library's server-log callback (com.belrazo.mxtracer).
package com.belrazo.mxtracer;

public interface OnServerLogListener {
    void onOutputServerLog(int level, String log);
}
