package com.evrizo.engine.sdk;

public interface NetworkListener {

    enum NetworkConnectionState {
        NetworkConnected,
        NetworkDisconnected
    }

    void onConnectionStateChanged(NetworkConnectionState state);

    void onIpChanged(String ip);
}
