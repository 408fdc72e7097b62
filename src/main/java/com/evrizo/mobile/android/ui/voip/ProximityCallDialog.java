/*
 * A full-screen black dialog shown over the lock screen during a call, which turns the screen on
 * and keeps it on. While resumed it listens to the proximity sensor, acquiring a
 * proximity-screen-off wake lock when a reading falls in the near range and releasing it
 * otherwise. The lock exists only after createWakeLock has been called and the device supports
 * that lock level. Volume keys silence the sound while the active call is ringing, and
 * scheduleDismiss closes the dialog from a one-shot Timer thread after the given delay.
 */
package com.evrizo.mobile.android.ui.voip;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.EvrizoApplication;

import java.util.Timer;
import java.util.TimerTask;

public class ProximityCallDialog extends DialogFragment
        implements DialogInterface.OnKeyListener, SensorEventListener {
    /**
     * Set in onActivityCreated; onResume and onPause use it, so they rely on that having run
     * first.
     */
    private SensorManager sensorManager;

    /**
     * getDefaultSensor returns null when the device has no proximity sensor.
     */
    private Sensor proximitySensor;

    /**
     * Null until createWakeLock succeeds; acquire and release do nothing while it is null.
     */
    private PowerManager.WakeLock wakeLock;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RelativeLayout view = new RelativeLayout(getActivity());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // The mask argument equals the flags, so exactly these four flags are set and no other
        // window flags change.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        sensorManager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sensor readings arrive only between onResume and onPause.
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        // Attached here because the dialog exists by the time the fragment resumes.
        getDialog().setOnKeyListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onDestroy() {
        // Released before the reference is dropped, so a lock taken while the user was near is not
        // left acquired.
        releaseWakeLock();
        wakeLock = null;
        super.onDestroy();
    }

    // region Dismiss
    public void scheduleDismiss(long timeout){
        // Each call creates its own Timer thread; cancelling it in finally stops that thread after
        // its single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Runs on the timer thread, not the main thread; an exception while dismissing
                    // is ignored and the timer is still cancelled.
                    dismissAllowingStateLoss();
                } catch (Exception ex){

                } finally {
                    timer.cancel();
                }
            }
        }, timeout);
    }
    // endregion

    // region Near Sensor
    @Override
    public void onSensorChanged(SensorEvent event) {
        // The near range is -3 to 3 inclusive. Example: a reading of 0 acquires the lock, while a
        // reading of 5 releases it.
        if(event.values[0] >= -3 && event.values[0] <= 3){
            // User is near proximity sensor
            acquireWakeLock();
        } else {
            // User is away from proximity sensor
            releaseWakeLock();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    private void acquireWakeLock(){
        if(wakeLock != null){
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock(){
        if(wakeLock != null){
            wakeLock.release();
        }
    }

    public void createWakeLock(){
        if(wakeLock == null){
            PowerManager powerManager = (PowerManager)getActivity().getSystemService(Context.POWER_SERVICE);
            // Needs API 21 or later and support for this lock level; otherwise wakeLock stays null
            // and sensor events have no effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && powerManager != null &&
                    powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
                wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "voip");
                // Not reference counted, so a single release undoes any number of acquires from
                // repeated near readings.
                wakeLock.setReferenceCounted(false);
            }
        }
    }
    // endregion

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only volume up and down are handled; any other key returns false so default handling
        // continues.
        if (getActivity()!=null && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)){
            Call call = CallManager.getInstance().getActiveCall(getActivity());
            // Returning true consumes the key, so while the call rings the press stops the sound
            // instead of changing volume; otherwise volume keys work as usual.
            if(call != null && call.getCallState() == Call.CallStates.Ringing){
                EvrizoApplication.getInstance().getAppServices().getEngine().getAudioController().StopSound();
                return true;
            } else
                return false;
        } else
            return false;
    }
}
