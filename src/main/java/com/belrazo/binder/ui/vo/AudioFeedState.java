package com.belrazo.binder.ui.vo;

/**
 * Where a voice message is: idle, being fetched, playing, or being recorded.
 */
public enum AudioFeedState {
    NORMAL,
    DOWNLOAD,
    PLAYING,
    RECORDING
}
