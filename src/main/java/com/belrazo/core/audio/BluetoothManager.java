package com.belrazo.core.audio;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Manager responsible for managing Bluetooth headset, reflecting its real-time availability to app, especially
 * audio with SCO (synchronous connection oriented).
 *
 * Call {@link BluetoothManager#start()} to activate component so that service listener can be
 * created to interact with Bluetooth adapter, and receivers are registered to receive events of
 * headset/SCO connections.
 *
 * Call {@link BluetoothManager#stop()} to deactivate component and release resources.
 */
public final class BluetoothManager {
    private static final String TAG = "BluetoothHeadSetManager";
    /**
     * Message code used both to schedule and to cancel the delayed SCO start; only the start path
     * ever posts it.
     */
    private static final int START_SCO_MESSAGE = 0x1234;
    private final BluetoothAdapter bluetoothAdapter;
    private final Context context;
    private final AudioManager audioManager;
    private final ScoStartHandler handler;
    /**
     * A headset listener interested in Bluetooth headset connectivity.
     */
    private HeadSetStateListener headSetListener = null;
    /**
     * A Bluetooth audio state listener interested in an arisen Bluetooth voice call.
     */
    private ScoAudioStateListener scoListener = null;
    /**
     * Non-null exactly while headsetReceiver is registered; every register and unregister is keyed
     * on this field.
     */
    private BluetoothHeadset headset = null;
    /**
     * Instance with which to interact with advanced audio profile.
     */
    private BluetoothA2dp a2dp = null;
    /**
     * Whether startBluetoothSco has been invoked.
     */
    private boolean scoStartRequested = false;
    /**
     * Whether the component is between start and stop; proxies delivered outside that span are closed.
     */
    private boolean started = false;
    /**
     * SCO audio state. One of:
     * <ul>
     *     <li>{@link android.media.AudioManager#SCO_AUDIO_STATE_DISCONNECTED}</li>
     *     <li>{@link android.media.AudioManager#SCO_AUDIO_STATE_CONNECTED}</li>
     *     <li>{@link android.media.AudioManager#SCO_AUDIO_STATE_CONNECTING}</li>
     *     <li>{@link android.media.AudioManager#SCO_AUDIO_STATE_ERROR}</li>
     * </ul>
     */
    private int scoAudioState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
    /**
     * Interested in service connection for invoking later stage Bluetooth profile proxy closing.
     * Manipulate relative receivers registration here.
     */
    private final BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public final void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (!started) {
                bluetoothAdapter.closeProfileProxy(profile, proxy);
                return;
            }
            if (BluetoothProfile.HEADSET == profile) {
                Log.d(TAG, "onServiceConnected: HEADSET, " + proxy);
                // A null headset means the receiver is not registered yet, so a repeated
                // onServiceConnected does not register it twice.
                if (null == headset) {
                    context.registerReceiver(headsetReceiver, new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
                }
                headset = (BluetoothHeadset) proxy;
                // A headset already connected before the proxy was bound produces no state-change
                // broadcast, so it is detected here. The true flag skips the SCO state check.
                if (!headset.getConnectedDevices().isEmpty()) {
                    handleHeadSetAvailable(BluetoothManager.this, true);
                }
            } else if (BluetoothProfile.A2DP == profile) {
                Log.d(TAG, "onServiceConnected, A2DP, " + proxy);
                a2dp = (BluetoothA2dp) proxy;
            } else {
                Log.d(TAG, "onServiceConnected, profile=" + profile + ", " + proxy);
            }
        }
        @Override
        public final void onServiceDisconnected(int profile) {
            if (BluetoothProfile.HEADSET == profile) {
                Log.d(TAG, "onServiceDisconnected: HEADSET");
                // Unregister only if registered, since unregisterReceiver throws
                // IllegalArgumentException for a receiver that is not registered.
                if (null != headset) {
                    context.unregisterReceiver(headsetReceiver);
                    headset = null;
                }
                // Reported even when no proxy was held, so listeners and SCO state are reset
                // either way.
                handleHeadSetDisconnected(BluetoothManager.this);
            } else {
                Log.d(TAG, "onServiceDisconnected: " + profile);
            }
        }
    };
    /**
     * A receiver interested in state updates of connection between {@link BluetoothHeadset} profile
     * and remote device.
     */
    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                return;
            }
            // Missing extras count as disconnected.
            int connectState = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE,
                    BluetoothHeadset.STATE_DISCONNECTED);
            int preState = intent.getIntExtra(BluetoothHeadset.EXTRA_PREVIOUS_STATE,
                    BluetoothHeadset.STATE_DISCONNECTED);
            Log.d(TAG, "headset profile connection state updates from " + preState + " to " + connectState);
            // Intermediate states such as connecting or disconnecting change nothing.
            if (BluetoothHeadset.STATE_CONNECTED == connectState) {
                handleHeadSetAvailable(BluetoothManager.this, false);
            } else if (BluetoothHeadset.STATE_DISCONNECTED == connectState) {
                handleHeadSetDisconnected(BluetoothManager.this);
            }
        }
    };
    /**
     * A receiver interested in Bluetooth audio state updates.
     */
    private final BroadcastReceiver scoReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
                return;
            }

            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
            int preState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE,
                    AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
            // Stored before listeners run, so a listener calling isScoAudioConnected sees the new
            // state.
            scoAudioState = state;
            Log.d(TAG, "SCO audio state updates from " + preState + " to " + scoAudioState);

            if (AudioManager.SCO_AUDIO_STATE_CONNECTED == scoAudioState) {
                if (null != scoListener) {
                    scoListener.onConnected();
                }
            } else if (AudioManager.SCO_AUDIO_STATE_DISCONNECTED == scoAudioState
                    || AudioManager.SCO_AUDIO_STATE_ERROR == scoAudioState) {
                if (null != scoListener) {
                    scoListener.onDisconnected();
                }
                // Stop only a session this manager started, then clear the flag so the next
                // headset-available event can schedule a new start.
                if (scoStartRequested) {
                    audioManager.stopBluetoothSco();
                    scoStartRequested = false;
                }
            }
        }
    };

    /**
     * Constructor.
     *
     * @param context
     *         Context in which the manager operates.
     * @param headSetListener
     *         An interface to be notified of Bluetooth headset connectivity.
     * @param scoListener
     *         An interface to be notified of SCO audio connectivity, or null to disable SCO handling.
     */
    public BluetoothManager(Context context, HeadSetStateListener headSetListener, ScoAudioStateListener scoListener) {
        this.context = context;
        this.handler = new ScoStartHandler();
        this.headSetListener = headSetListener;
        this.scoListener = scoListener;
        // AudioManager is fetched only when SCO handling is enabled. Every use must stay behind a
        // scoListener or null check.
        this.audioManager = null == this.scoListener ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Null on devices without Bluetooth. start and stop then only reset local SCO state.
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Query whether a Bluetooth headset is being connected.
     *
     * @return True if a headset being connected.
     */
    public final boolean isHeadSetAvailable() {
        // False until the headset proxy has connected.
        return null != headset && !headset.getConnectedDevices().isEmpty();
    }

    /**
     * Activate the component so that service listener can be created to interact with Bluetooth
     * adapter, and receivers are registered to receive events of headset/SCO connections.
     */
    public final void start() {
        started = true;
        if (null != bluetoothAdapter) {
            // Proxies arrive asynchronously through serviceListener, not on return.
            bluetoothAdapter.getProfileProxy(context, serviceListener, BluetoothProfile.HEADSET);
            bluetoothAdapter.getProfileProxy(context, serviceListener, BluetoothProfile.A2DP);
            if (null != scoListener) {
                // Registered under the same conditions that stop uses to unregister it; the two
                // must stay in step.
                context.registerReceiver(scoReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
            }
        }
    }

    /**
     * Deactivate the component and release resources.
     */
    public final void stop() {
        started = false;
        // Cancel the scheduled SCO start.
        handler.removeMessages(START_SCO_MESSAGE);

        if (null != bluetoothAdapter) {
            // Handle SCO.
            if (null != scoListener) {
                if (scoStartRequested) {
                    // Directly call instead of sending
                    if (null != audioManager) {
                        audioManager.stopBluetoothSco();
                    }
                }
                context.unregisterReceiver(scoReceiver);
            }
            if (null != headset) {
                // Unregister before clearing headset so the registration invariant still holds if
                // start is called again.
                context.unregisterReceiver(headsetReceiver);
                bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
                headset = null;
            }
            if (null != a2dp) {
                bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
            }
        }

        // Reset so a later start begins with no SCO session assumed.
        scoStartRequested = false;
        scoAudioState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
    }

    /**
     * Query whether an SCO audio connection is being active.
     *
     * @return True if an SCO audio connection being active.
     */
    public final boolean isScoAudioConnected() {
        return AudioManager.SCO_AUDIO_STATE_CONNECTED == scoAudioState;
    }

    /**
     * Schedule starting the Bluetooth SCO audio channel once a headset is connected.
     *
     * @param manager
     *          The manager whose headset became available.
     * @param initialEvent
     *          True when this method is invoked as a result of service listener initial event. In
     *          this case, the current SCO audio state is not checked.
     */
    private static void handleHeadSetAvailable(BluetoothManager manager, boolean initialEvent) {
        // The client is notified before any SCO decision, even when SCO handling is disabled.
        if (null != manager.headSetListener) {
            manager.headSetListener.onConnected();
        }

        if (null != manager.scoListener) {
            // Start Bluetooth-sco connection after a delay.
            if (manager.scoStartRequested) {
                // At most one startBluetoothSco is outstanding per manager.
                Log.d(TAG, "onHeadSetAvailable, ignore: startBluetoothSco was already invoked");
            } else if (!initialEvent && manager.isScoAudioConnected()) {
                Log.d(TAG, "onHeadSetAvailable, ignore: SCO audio state is " + manager.scoAudioState);
            } else if (!manager.handler.hasMessages(START_SCO_MESSAGE)) {
                manager.handler.sendEmptyMessageDelayed(START_SCO_MESSAGE, 1500);
            }
        }
    }

    /**
     * Act upon Bluetooth headset disconnected.
     *
     * @param manager
     *          The manager whose headset was disconnected.
     */
    private static void handleHeadSetDisconnected(BluetoothManager manager) {
        if (null != manager.headSetListener) {
            manager.headSetListener.onDisconnected();
        }

        if (null != manager.scoListener) {
            // The client hears of an SCO disconnect only if SCO was connected.
            if (manager.isScoAudioConnected() && null != manager.scoListener) {
                manager.scoListener.onDisconnected();
            }
            // Reset SCO audio state.
            manager.scoAudioState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;

            // Clear the scheduled start operation.
            manager.handler.removeMessages(START_SCO_MESSAGE);

            // audioManager is non-null here because it is fetched whenever scoListener is set.
            if (manager.scoStartRequested) {
                manager.audioManager.stopBluetoothSco();
                manager.scoStartRequested = false;
            }
        }
    }

    /**
     * Interface used for receiving Bluetooth headset profile connectivity.
     */
    public static interface HeadSetStateListener {
        public void onConnected();

        public void onDisconnected();
    }

    /**
     * Interface used for receiving connection state of an arisen Bluetooth voice call.
     */
    public static interface ScoAudioStateListener {
        void onConnected();

        void onDisconnected();
    }

    /**
     * A handler interested in headset availability for starting SCO audio channel.
     */
    private final class ScoStartHandler extends Handler {
        private BluetoothManager manager;

        /**
         * The no-argument Handler binds to the constructing thread's Looper, so BluetoothManager
         * must be created on a thread with a Looper. Messages run on that thread.
         */
        private ScoStartHandler() {
            manager = BluetoothManager.this;
        }
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (START_SCO_MESSAGE == msg.what) {
                Log.d(TAG, "start sco audio...");
                // The flag is set only when startBluetoothSco was actually called, so later stop
                // calls pair with a real start.
                if (null != manager.audioManager) {
                    manager.audioManager.startBluetoothSco();
                    manager.scoStartRequested = true;
                }
            }
        }
    }
}
