package com.evrizo.mobile.android.shell;

import android.app.Application;
import android.content.Intent;

import org.robolectric.Robolectric;

/** The phone's own parts that the shell's device has: set up at its start, and the other apps that answer the app's intents. */
final class Device {

    private Device() {
    }

    /** Sets up the device's parts: its media store, its cameras and the app's screen recorder service. */
    static void install(Application app) {
        Robolectric.setupContentProvider(DeviceMedia.class, "media"); // its pictures, as the gallery lists them
        DeviceRecorder.install(app);
    }

    /** An intent for another app, answered as the device's app for it would: its result, or null when no app here takes it. */
    static Intent answer(Intent intent) {
        return null;
    }
}
