// Stands in for the native audio library's error codes (com.belrazo.audio).
package com.belrazo.audio;

public enum AudioErrorCode {
    NO_ERROR(0), INVALID_PARAM(1), INVALID_STATE(2), NETWORK_PROXY_FAILED(3), NETWORK_PROXY_PASSWD(4),
    TIMEOUT_JOINSERVER(5), INTERNAL_SERVER(6), AUDIO_CREATE_WEBRTC(7), AUDIO_DEVICE_PLAYBACK(8),
    AUDIO_DEVICE_RECORDING(9);

    private final int value;

    AudioErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
