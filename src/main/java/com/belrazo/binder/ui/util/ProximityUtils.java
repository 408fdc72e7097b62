/*
 * Wraps the proximity sensor. The constructor registers the given listener at UI rate, isActive
 * turns the events that listener receives into near or far, and destroy unregisters it and drops
 * the references. Registration starts at construction, so destroy must be called once readings are
 * no longer needed.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.belrazo.util.Log;

public class ProximityUtils {
    private static final String TAG = ProximityUtils.class.getSimpleName();
    private SensorEventListener sensorListener;
    // Proximity
    private Sensor proximitySensor;
    private SensorManager sensorManager;

    public ProximityUtils(Context context, SensorEventListener listener) {
        Log.d(TAG, "initProximity: Initializing proximity");

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on devices without a proximity sensor.
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        this.sensorListener = listener;

        sensorManager.registerListener(sensorListener, proximitySensor, SensorManager.SENSOR_DELAY_UI);
    }

    public boolean isActive(SensorEvent event) {
        float distance = event.values[0];
        // Near means at least 0, under 5 and below the sensor's maximum range. For example, 3 with
        // range 8 is near, 8 with range 8 is far, and any negative reading is far.
        boolean isActive = (distance >= 0.0 && distance < 5.0f)
                && (distance < event.sensor.getMaximumRange());

        Log.d(TAG, "isActive: distance={}, isActive={}", distance, isActive);
        return isActive;
    }

    public void destroy() {
        // A second call finds sensorManager null and skips unregistering.
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
            sensorManager = null;
        }

        proximitySensor = null;
        sensorListener = null;
    }
}
