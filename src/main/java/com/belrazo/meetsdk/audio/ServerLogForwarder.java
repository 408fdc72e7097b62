package com.belrazo.meetsdk.audio;

import com.belrazo.mxtracer.OnServerLogListener;

/**
 * This class is used to forward the Audio Controller's logs to server.
 */
final class ServerLogForwarder implements OnServerLogListener {
    private AudioProviderImpl provider;

    ServerLogForwarder(AudioProviderImpl provider) {
        this.provider = provider;
    }

    /**
     * Every message goes to postLogToServer whatever its level; logLevel is ignored.
     */
    @Override
    public final void onOutputServerLog(int logLevel, String message) {
        provider.postLogToServer(message);
    }
}
