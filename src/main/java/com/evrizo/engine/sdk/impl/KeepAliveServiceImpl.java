/*
 * Forwards each keep-alive and registration call, with its arguments and return value unchanged,
 * to the native keep-alive service given at construction, keeping no state of its own;
 * EngineImpl.start() builds a new one each time the engine starts.
 */
package com.evrizo.engine.sdk.impl;

import com.evrizo.engine.sdk.KeepAliveService;

public class KeepAliveServiceImpl implements KeepAliveService {

    private com.evrizo.engine.KeepAliveService keepAliveService;

    public KeepAliveServiceImpl(com.evrizo.engine.KeepAliveService keepAliveService) {
        this.keepAliveService = keepAliveService;
    }

    @Override
    public int getKeepAliveInterval() {
        return keepAliveService.getKeepAliveInterval();
    }

    @Override
    public void setKeepAliveInterval(int keepAliveInterval) {
        keepAliveService.setKeepAliveInterval(keepAliveInterval);
    }

    @Override
    public void forceKeepAlive() {
        keepAliveService.forceKeepAlive();
    }

    @Override
    public void forceReregistration() {
        keepAliveService.forceReregistration();
    }

    @Override
    public void forceInitialRegistration(String value) {
        keepAliveService.forceInitialRegistration(value);
    }
}
