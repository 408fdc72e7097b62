package com.evrizo.engine.sdk;

public interface KeepAliveService {

    int getKeepAliveInterval();

    void setKeepAliveInterval(int keepAliveInterval);

    void forceKeepAlive();

    void forceReregistration();

    void forceInitialRegistration(String value);
}
