package com.belrazo.meetsdk.internal;

public interface MxComponent {
    boolean isComponentValid();

    void cleanup();

    void postLogToServer(String message);

    void onSessionReconnecting();

    void onSessionReconnected();

    void onSessionReconnectingTimeout();
}
