package com.evrizo.engine.sdk.audiohandling;

/**
 * Told when the button of a Bluetooth headset is pressed.
 */
public interface BluetoothHeadsetButtonEvents {

    void onHeadsetButtonPressed();
}
