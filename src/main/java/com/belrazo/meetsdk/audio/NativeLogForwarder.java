package com.belrazo.meetsdk.audio;

import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.util.Log;

/**
 * This class is used to route the Audio Controller's logs from JNI layer to the local Java log.
 * <p/>
 * These logs are not sent to the server.
 */

final class NativeLogForwarder implements OnNativeLogListener {
    /**
     * The provider is not kept, because this forwarder only writes to the local log.
     */
    NativeLogForwarder(AudioProviderImpl provider) {
    }

    @Override
    public final void onOutputLocalLog(MXLogLevel logLevel, String message) {
        // Info is written at debug level. Levels other than Info, Error and Warn are dropped.
        switch (logLevel) {
            case Info: {
                Log.d("MXAudio_JNI", message);
                break;
            }
            case Error: {
                Log.e("MXAudio_JNI", message);
                break;
            }
            case Warn: {
                Log.w("MXAudio_JNI", message);
                break;
            }
            default:
                break;
        }
    }
}
