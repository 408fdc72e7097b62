package com.belrazo.core.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Component to manage audio sources/devices/functions for an audio/video conversation session, including:
 * 
 * <p>
 * <ul>
 * <li>Configuration of audio manager mode as {@link AudioManager#MODE_IN_COMMUNICATION} during the session.</li>
 * <li>Audio-route arbitration: choose the output device for phone and audio conversations.</li>
 * <li>Monitor Bluetooth headset connectivity.</li>
 * <li>Monitor connectivity status of SCO audio channel which is used while a Bluetooth headset is connected.</li>
 * <li>Monitor plugging state of wired headset.</li>
 * <li>Monitor speaker route state, i.e., on/off state of the speaker.</li>
 * <li>Route among Bluetooth headset/wired headset/ear-piece/loud-speaker.</li>
 * <li>Hold and release a proximity sensor.</li>
 * <li>Call {@link #stop()} to tear down conversation.</li>
 * </ul>
 * </p>
 */
public final class MXAudioManager {
    /**
     * Context in which the manager operates.
     */
    private final Context context;

    /**
     * Whether to enable Bluetooth audio manipulation.
     */
    private final boolean bluetoothScoEnabled;

    /**
     * Whether to enable proximity sensor manipulation.
     */
    private final boolean sensorEnabled;

    /**
     * Instance of audio manager providing access to volume and ringer mode control.
     */
    private final AudioManager audioManager;

    /**
     * Instance of telephony manager providing access to information about the telephony services on the device.
     */
    private final TelephonyManager telephonyManager;

    /**
     * Inner Bluetooth audio manager.
     */
    private final BluetoothManager bluetoothManager;

    /**
     * Instance of sensor manager providing access to sensors, initialized in the constructor.
     */
    private SensorManager sensorManager;

    /**
     * Instance of proximity sensor, initialized in the constructor if a sensor manager is available.
     */
    private Sensor proximitySensor;

    /**
     * Proximity sensor listener set by client, processing sensor events.
     */
    private SensorEventListener sensorListener;

    /**
     * List of {@link SpeakerStateListener}s.
     */
    private final List<SpeakerStateListener> speakerStateListeners;

    /**
     * Last known call state of the phone, set when the session is started and on each call state broadcast, e.g. {@link TelephonyManager#CALL_STATE_OFFHOOK} for an ongoing call, or {@link TelephonyManager#CALL_STATE_IDLE}.
     */
    private int callState;

    /**
     * Wired headset state: whether a wired headset is connected.
     */
    private boolean wiredHeadsetOn;

    /**
     * Bluetooth headset state: whether a Bluetooth headset is connected.
     */
    private boolean bluetoothHeadsetConnected;

    /**
     * Bluetooth audio connectivity state.
     */
    private boolean scoConnected;

    /**
     * Proximity state: whether an object is near the touch-screen of device nailed to user's ear.
     */
    private boolean nearEar;

    /**
     * Speaker state forced and overwriting others: <code>true</code> is turning speaker forcibly on, <code>false</code> is turning it forcibly off, <code>null</code> is not forcing.
     */
    private Boolean forcedSpeaker;

    /**
     * Constructor.
     * 
     * @param context
     *            Context in which the manager operates.
     * @param bluetoothScoEnabled
     *            Whether to enable Bluetooth audio.
     * @param sensorEnabled
     *            Whether to enable proximity sensor.
     */
    public MXAudioManager(Context context, boolean bluetoothScoEnabled, boolean sensorEnabled) {
        // 0 equals TelephonyManager.CALL_STATE_IDLE; start overwrites it.
        callState = 0;
        wiredHeadsetOn = false;
        bluetoothHeadsetConnected = false;
        scoConnected = false;
        nearEar = false;
        forcedSpeaker = null;
        speakerStateListeners = new ArrayList<SpeakerStateListener>();

        this.context = context;
        this.bluetoothScoEnabled = bluetoothScoEnabled;
        this.sensorEnabled = sensorEnabled;
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        this.telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        if (null != this.sensorManager) {
            this.proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
        // The two listener fields are initialised before this body runs, so they are non-null
        // here. Passing null disables SCO handling inside BluetoothManager, including its
        // AudioManager lookup.
        this.bluetoothManager = this.bluetoothScoEnabled ? new BluetoothManager(this.context, headSetListener, scoListener) : new BluetoothManager(this.context, headSetListener, null);
    }

    /**
     * Interested in turning on telephony audio for an arisen call.
     */
    private final BroadcastReceiver telephonyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                return;
            }
            // callState holds the state from session start or the previous broadcast.
            int state = telephonyManager.getCallState();
            if ((TelephonyManager.CALL_STATE_IDLE == state) && (TelephonyManager.CALL_STATE_IDLE != callState)) {
                // Handle call ended: revert audio if necessary.
                if (scoConnected) {
                    // After a call ends, SCO routing is reasserted if SCO is still connected.
                    audioManager.setBluetoothScoOn(true);
                }
            }
            callState = state;
        }
    };

    /**
     * Detect wired headset plugged or unplugged, and manipulate media route.
     */
    private final BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!Intent.ACTION_HEADSET_PLUG.equals(action)) {
                return;
            }

            // State 1 means plugged and 0 means unplugged; a missing extra counts as unplugged.
            int state = intent.getIntExtra("state", 0);
            Log.d("AudioSession", "wired headset(name=" + intent.getStringExtra("name") + ", microphone=" + intent.getIntExtra("microphone", 0) + ") plugged state update to " + state);
            wiredHeadsetOn = (state == 1);
            // Passing wiredHeadsetOn means plugging in while SCO is connected keeps the speaker
            // off but turns SCO routing off.
            updateSpeakerRoute(wiredHeadsetOn);
        }
    };

    /**
     * Proximity sensor listener for listening sensor status.
     */
    private final SensorEventListener proximityListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Without a client listener, events are dropped and nearEar is not updated.
            if (null == sensorListener) {
                return;
            }

            if (Sensor.TYPE_PROXIMITY != event.sensor.getType()) {
                return;
            }

            float distance = event.values[0];
            // Only an exact 0 counts as near; a reading such as 5.0 is far.
            nearEar = (0 == distance);

            // Ignore the sensor while a forced speaker or a headset decides the route.
            if (Boolean.TRUE.equals(forcedSpeaker) || wiredHeadsetOn
                            || (bluetoothScoEnabled ? scoConnected : bluetoothHeadsetConnected)) {
                // Returning here also skips the client callback.
                return;
            }

            // Update speaker route.
            if (null == forcedSpeaker) {
                // With speaker forced off, the route is already the ear-piece, so no re-route is
                // needed.
                updateSpeakerRoute(false);
            }

            // Notify the client listener.
            sensorListener.onSensorChanged(event);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            if (null != sensorListener) {
                sensorListener.onAccuracyChanged(sensor, accuracy);
            }
        }
    };

    /**
     * A Bluetooth device listener interested in remote device connectivity.
     */
    private final BluetoothManager.HeadSetStateListener headSetListener = new BluetoothManager.HeadSetStateListener() {
        @Override
        public void onConnected() {
            bluetoothHeadsetConnected = true;
            // With SCO disabled, headset connectivity alone decides the route. With SCO enabled,
            // routing waits for the SCO callbacks.
            if (!bluetoothScoEnabled) {
                updateSpeakerRoute(false);
            }
        }

        @Override
        public void onDisconnected() {
            bluetoothHeadsetConnected = false;
            if (!bluetoothScoEnabled) {
                updateSpeakerRoute(false);
            }
        }
    };

    /**
     * Interested in Bluetooth voice through SCO audio.
     */
    private final BluetoothManager.ScoAudioStateListener scoListener = new BluetoothManager.ScoAudioStateListener() {
        @Override
        public void onConnected() {
            scoConnected = true;
            updateSpeakerRoute(false);
        }

        @Override
        public void onDisconnected() {
            scoConnected = false;
            updateSpeakerRoute(false);
        }
    };

    /**
     * Bind proximity sensor listener, or unbind it when <code>null</code> is passed.
     * 
     * @param listener
     *            Proximity sensor listener.
     */
    public void setSensorEventListener(SensorEventListener listener) {
        // With the sensor disabled or absent, the listener is dropped and the field stays
        // unchanged.
        if (!this.sensorEnabled) {
            return;
        }

        if (null == proximitySensor) {
            return;
        }

        // Register and unregister only on null transitions, so swapping one listener for another
        // keeps a single registration.
        if (null == listener) {
            if (null != sensorListener) {
                sensorManager.unregisterListener(proximityListener);
            }
        } else {
            if (null == sensorListener) {
                sensorManager.registerListener(proximityListener, proximitySensor, SensorManager.SENSOR_DELAY_UI);
            }
        }

        sensorListener = listener;
    }

    /**
     * Start the audio manager and begin to monitor media route:
     * <ul>
     * <li>Set audio mode for communication.</li>
     * <li>Monitor wired-headset connectivity.</li>
     * <li>Monitor Bluetooth headset connectivity.</li>
     * <li>Choose audio route.</li>
     * </ul>
     * 
     * @param defaultSpeakerOn
     *            Currently ignored; the initial route is chosen automatically.
     */
    public void start(boolean defaultSpeakerOn) {
        Log.d("AudioSession", "start...");

        // Tune audio mode.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        // Check initial wired-headset state and set current phone state.
        wiredHeadsetOn = audioManager.isWiredHeadsetOn();
        // Seeds the call state that telephonyReceiver tracks and compares against.
        callState = telephonyManager.getCallState();

        // Start to monitor wired-headset plug/unplug, Bluetooth and SCO connectivity.
        context.registerReceiver(headsetPlugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        context.registerReceiver(telephonyReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // Bluetooth results arrive later through callbacks, so the initial route below uses only
        // the wired state.
        bluetoothManager.start();

        // Route audio initially.
        updateSpeakerRoute(false);
    }

    /**
     * Stop the audio session described in {@link #start(boolean)}:
     * <ul>
     * <li>Stop monitoring wired and Bluetooth headsets.</li>
     * <li>Turn off Bluetooth SCO if it was connected.</li>
     * <li>Unbind proximity sensor.</li>
     * <li>Restore audio mode.</li>
     * </ul>
     */
    public void stop() {
        Log.d("AudioSession", "stop...");

        // Stop to monitor wired-headset plug/unplug, Bluetooth and SCO connectivity.
        context.unregisterReceiver(headsetPlugReceiver);
        context.unregisterReceiver(telephonyReceiver);
        // SCO routing is turned off before bluetoothManager.stop calls stopBluetoothSco.
        if (scoConnected) {
            audioManager.setBluetoothScoOn(false); // initiate disconnecting Bluetooth.
            scoConnected = false;
        }
        bluetoothManager.stop();
        // Unbind proximity sensor.
        if (sensorListener != null) {
            sensorManager.unregisterListener(proximityListener);
            // Cleared so a stale near reading cannot pick the ear-piece in a later session.
            nearEar = false;
        }
        sensorListener = null;

        // Clear UI listeners.
        speakerStateListeners.clear();
        // Reset fields.
        forcedSpeaker = null;
        wiredHeadsetOn = false;

        // Reset audio mode.
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Change the audio route to speaker-phone route or ear-piece route.
     * 
     * @param speakerOn
     *            <code>true</code> to change to speaker, <code>false</code> to ear-piece.
     */
    private void setSpeakerOn(boolean speakerOn) {
        Log.d("AudioSession", "setSpeakerOn: " + speakerOn);

        // Turn speaker on/off only when needed.
        if (audioManager.isSpeakerphoneOn() != speakerOn) {
            audioManager.setSpeakerphoneOn(speakerOn);
        }

        // Reset audio mode according to the speaker state.
        speakerOn = audioManager.isSpeakerphoneOn();
        // The state is read back because the platform may not apply the request. With SCO
        // disabled: speaker, a wired headset or a Bluetooth headset gives MODE_NORMAL; an
        // ear-piece alone gives MODE_IN_COMMUNICATION. With SCO enabled, the mode set in start is
        // kept.
        if (!bluetoothScoEnabled) {
            audioManager.setMode((speakerOn) || wiredHeadsetOn || bluetoothHeadsetConnected ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
        }
        // Notify speaker-state updates.
        for (SpeakerStateListener listener : speakerStateListeners) {
            // Listeners get the read-back state, not the requested one. Adding or removing a
            // listener from this callback throws ConcurrentModificationException.
            listener.onSpeakerStateUpdated(speakerOn);
        }
    }

    /**
     * Force the speaker on or off, overriding the automatic route choice.
     * 
     * @param on
     *            True/false to force stream the media output from face loudspeaker/ear-piece.
     */
    public void forceSpeakerOn(boolean on) {
        Log.d("AudioSession", "forceSpeakerOn: " + on);

        // Forcing on is always accepted. Forcing off is ignored unless the sensor is enabled or a
        // headset is connected, so without those the speaker stays on.
        if (sensorEnabled || on || wiredHeadsetOn || bluetoothHeadsetConnected) {
            forcedSpeaker = on;
            // Route audio.
            updateSpeakerRoute(false);
        }
    }

    /**
     * Register callback-object used for receiving speaker state update events.
     * 
     * @param listener
     *            An interface callback-object used for receiving speaker state update events.
     */
    public void addSpeakerStateListener(SpeakerStateListener listener) {
        // Duplicates are kept and each copy is notified; remove drops only the first match.
        speakerStateListeners.add(listener);
    }

    /**
     * Remove {@link SpeakerStateListener callback-object} from the list of all listeners.
     * 
     * @param listener
     *            An interface callback-object used for receiving speaker state update events.
     */
    public void removeSpeakerStateListener(SpeakerStateListener listener) {
        speakerStateListeners.remove(listener);
    }

    /**
     * Query the on/off state of speaker.
     * 
     * @return Current audio route on/off state.
     */
    public boolean isSpeakerphoneOn() {
        return audioManager.isSpeakerphoneOn();
    }

    /**
     * Route audio among speaker-on, Bluetooth headset or ear-piece automatically.
     * 
     * <p>
     * With respect to the task of route switch, the higher priority order: {@link #forcedSpeaker} > Bluetooth SCO > Bluetooth headset > wired headset > proximity sensor state {@link #nearEar}.
     * </p>
     * 
     * <p>
     * And the speaker loud on/off state is updated to response listener together.
     * </p>
     * 
     * @param scoDisconnectRequired
     *            Whether to turn Bluetooth SCO off when routing to the SCO audio channel.
     */
    private void updateSpeakerRoute(boolean scoDisconnectRequired) {
        // Forced on wins over every headset: speaker on and SCO routing off.
        if (Boolean.TRUE.equals(forcedSpeaker)) {
            setSpeakerOn(true);
            if (scoConnected) {
                audioManager.setBluetoothScoOn(false);
            }
        } else {
            // scoDisconnectRequired keeps the speaker off but turns SCO routing off.
            if (bluetoothScoEnabled && scoConnected) {
                setSpeakerOn(false);
                audioManager.setBluetoothScoOn(!scoDisconnectRequired);
            } else if (!bluetoothScoEnabled && bluetoothHeadsetConnected) {
                setSpeakerOn(false);
            } else if (wiredHeadsetOn) {
                setSpeakerOn(false);
            } else if (!sensorEnabled) {
                // Without a proximity sensor, the default route is the speaker.
                setSpeakerOn(true);
            } else if (Boolean.FALSE.equals(forcedSpeaker)) {
                setSpeakerOn(false);
            } else if (null != sensorListener && nearEar) { // Device is held at the ear.
                setSpeakerOn(false);
            } else {
                setSpeakerOn(true);
            }
        }
    }

    /**
     * Interface used for receiving state updates of audio route.
     */
    public static interface SpeakerStateListener {
        /**
         * The on/off state of the speaker was updated.
         * 
         * @param speakerOn
         *            Whether speaker-phone route is selected.
         */
        public void onSpeakerStateUpdated(boolean speakerOn);
    }
}
