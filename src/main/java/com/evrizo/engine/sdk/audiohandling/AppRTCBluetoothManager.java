package com.evrizo.engine.sdk.audiohandling;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the state of the Bluetooth headset audio link (SCO) for the audio manager.
 */
public class AppRTCBluetoothManager {

    private final Set<BluetoothHeadsetButtonEvents> listeners = new HashSet<>();
    private boolean started;
    private boolean scoOn;
    private String headsetName;

    public void start() {
        started = true;
    }

    public void stop() {
        stopScoAudio(true);
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void stopScoAudio(boolean force) {
        scoOn = false;
    }

    public String getBluetoothHeadsetName() {
        return headsetName;
    }

    public void registerBluetoothEventsListener(BluetoothHeadsetButtonEvents listener) {
        listeners.add(listener);
    }

    public void unRegisterBluetoothEventsListener(BluetoothHeadsetButtonEvents listener) {
        listeners.remove(listener);
    }
}
