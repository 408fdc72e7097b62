package com.evrizo.engine.sdk;

/**
 * Told when the engine creates a call (placed or incoming) and when a call ends.
 */
public interface CallLifecycleListener {

    void onCallCreated(Call call);

    void onCallTerminated(Call call);
}
