/*
 * Maps a component's source and error code to a SessionError, starting from error 1 and replacing
 * it only when a rule matches. When from is 10, only the codes 31 and 32 are looked up directly.
 * Otherwise err is compared against AudioErrorCode values in a fixed order, and the first match
 * wins.
 */
package com.belrazo.meetsdk.util;

import com.belrazo.audio.AudioErrorCode;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.error.SessionErrorImp;

/**
 * Converts component error codes to SessionError.
 */

public final class ErrorConverter {

    private ErrorConverter() {
    }

    public static SessionError convert(MxSession.ComponentType type, int from, int err) {
        // Fallback returned for any source or code that no rule below matches.
        SessionError error = SessionErrorImp.getError(1);
        if (from == 10) {
            switch (err) {
                case 31: {
                    // Only the Audio type gets 1027; any other type, including null, gets 1283.
                    if (type == MxSession.ComponentType.Audio) {
                        error = SessionErrorImp.getError(1027);
                    } else {
                        error = SessionErrorImp.getError(1283);
                    }
                    break;
                }
                case 32: {
                    error = SessionErrorImp.getError(1028);
                    break;
                }
                default:
                    break;
            }
        } else {
            // Both proxy codes map to the same error, as do the playback and recording device
            // codes further down.
            if (err == AudioErrorCode.NETWORK_PROXY_PASSWD.getValue()
                    || err == AudioErrorCode.NETWORK_PROXY_FAILED.getValue()) {
                error = SessionErrorImp.getError(3);
            } else if (err == AudioErrorCode.INVALID_STATE.getValue()) {
                error = SessionErrorImp.getError(1030);
            } else if (err == AudioErrorCode.TIMEOUT_JOINSERVER.getValue()) {
                error = SessionErrorImp.getError(1031);
            } else if (err == AudioErrorCode.INTERNAL_SERVER.getValue()) {
                error = SessionErrorImp.getError(1033);
            } else if (err == AudioErrorCode.AUDIO_CREATE_WEBRTC.getValue()) {
                error = SessionErrorImp.getError(1034);
            } else if (err == AudioErrorCode.AUDIO_DEVICE_PLAYBACK.getValue()
                    || err == AudioErrorCode.AUDIO_DEVICE_RECORDING.getValue()) {
                error = SessionErrorImp.getError(1032);
            }
        }
        return error;
    }

}
