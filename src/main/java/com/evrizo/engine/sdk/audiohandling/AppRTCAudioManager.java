package com.evrizo.engine.sdk.audiohandling;

import android.content.Context;
import android.media.AudioManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Chooses the audio device of a call (speaker, earpiece, wired or Bluetooth headset), switches the
 * system audio to it, and tells the listeners of every change.
 */
public class AppRTCAudioManager {

    public enum AudioDevice {
        SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE
    }

    private final AudioManager audioManager;
    private final AppRTCBluetoothManager bluetoothManager = new AppRTCBluetoothManager();
    private final Set<AudioManagerEvents> listeners = new HashSet<>();
    private AudioManagerEvents startListener;
    private AudioDevice defaultAudioDevice = AudioDevice.EARPIECE;
    private AudioDevice selectedAudioDevice = AudioDevice.NONE;
    private int savedAudioMode = AudioManager.MODE_INVALID;
    private int savedRingerMode;
    private boolean running;

    private AppRTCAudioManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        savedAudioMode = audioManager.getMode();
        savedRingerMode = audioManager.getRingerMode();
    }

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    public void start(AudioManagerEvents events) {
        if (running) {
            return;
        }
        running = true;
        startListener = events;
        savedAudioMode = audioManager.getMode();
        savedRingerMode = audioManager.getRingerMode();
        setModeForCall();
        selectAudioDevice(defaultAudioDevice == AudioDevice.EARPIECE && audioManager.isWiredHeadsetOn() ? AudioDevice.WIRED_HEADSET : defaultAudioDevice);
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        bluetoothManager.stop();
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(savedAudioMode);
        selectedAudioDevice = AudioDevice.NONE;
        startListener = null;
    }

    public void setModeForCall() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    public int getSavedAudioMode() {
        return savedAudioMode;
    }

    public int getSavedRingerMode() {
        return savedRingerMode;
    }

    public void setDefaultAudioDevice(AudioDevice device) {
        defaultAudioDevice = (device == AudioDevice.EARPIECE || device == AudioDevice.SPEAKER_PHONE) ? device : AudioDevice.EARPIECE;
    }

    public void selectAudioDevice(AudioDevice device) {
        if (device != AudioDevice.NONE && !getAudioDevices().contains(device)) {
            return;
        }
        audioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
        selectedAudioDevice = device;
        notifyListeners();
    }

    public Set<AudioDevice> getAudioDevices() {
        Set<AudioDevice> devices = new LinkedHashSet<>();
        devices.add(AudioDevice.SPEAKER_PHONE);
        if (audioManager.isWiredHeadsetOn()) {
            devices.add(AudioDevice.WIRED_HEADSET);
        } else {
            devices.add(AudioDevice.EARPIECE);
        }
        if (bluetoothManager.getBluetoothHeadsetName() != null) {
            devices.add(AudioDevice.BLUETOOTH);
        }
        return Collections.unmodifiableSet(devices);
    }

    public AudioDevice getSelectedAudioDevice() {
        return selectedAudioDevice;
    }

    public AppRTCBluetoothManager getAppRTCBluetoothManager() {
        return bluetoothManager;
    }

    public void registerAudioDeviceListener(AudioManagerEvents listener) {
        listeners.add(listener);
    }

    public void unRegisterAudioDeviceListener(AudioManagerEvents listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        Set<AudioDevice> devices = getAudioDevices();
        if (startListener != null) {
            startListener.onAudioDeviceChanged(selectedAudioDevice, devices);
        }
        for (AudioManagerEvents listener : new HashSet<>(listeners)) {
            listener.onAudioDeviceChanged(selectedAudioDevice, devices);
        }
    }
}
