/*
 * Defines three video window modes, each carrying a fixed integer from 0 to 2 that getValue
 * returns.
 */
package com.belrazo.binder.ui.meet.video;

public enum E_AVVideoWindowMode {
    kAVVideoWindowModeNormal(0),
    kAVVideoWindowModePresenting(1),
    kAVVideoWindowModeThumbs(2);

    private int value;

    E_AVVideoWindowMode(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
