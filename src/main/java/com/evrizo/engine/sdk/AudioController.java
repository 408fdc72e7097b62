/*
 * Plays the ringback, ringtone, busy, failure and hangup alerts for calls and steers audio
 * routing. The work is driven by onCallStateChanged, which receives every call state change once
 * the constructor registers the instance with the CallService. Each state decides whether to save
 * the speaker state and start the AppRTCAudioManager, play a tone through playDefaultTone (a
 * ToneGenerator) or playAlertTone (a MediaPlayer for a stored raw resource ID), or stop sounds.
 * Terminated plays the hangup alert and restores audio and ringer only when it completes. Custom
 * tone IDs persist in SharedPreferences, with -1 meaning the built-in tone. Device selection and
 * the start and stop of the AppRTCAudioManager run on the main thread, and a telephony listener
 * moves audio off Bluetooth while a cellular call is active and back afterwards.
 */
package com.evrizo.engine.sdk;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.evrizo.engine.sdk.audiohandling.AppRTCAudioManager;
import com.evrizo.engine.sdk.audiohandling.AudioManagerEvents;
import com.evrizo.engine.sdk.audiohandling.BluetoothHeadsetButtonEvents;
import com.evrizo.engine.sdk.log.LogUtils;
import com.evrizo.engine.sdk.telecom.impl.TelecomConnectioServiceImpl;

import java.util.List;
import java.util.Set;

/**
 * Class responsible to play tones during alerting phases of calls.
 * The handles beeps for out/inbound calls as well as for various call states
 * (e.g. during calling or when reaching busy or hanging up a call).
 */
public class AudioController implements AlertToneHandler, CallsStateListener {

    /**
     * Log tag used by every log call here, including those from the inner receiver and listener.
     */
    private final String TAG = "AlertHandlerImpl";

    private Context context;

    /**
     * Raw resource IDs of custom alerts; -1 means no custom tone is set, so the built-in tone or
     * system ringtone plays instead. The constructor overwrites these with the stored values.
     */
    private int inboundCallAlertToneResourceId = -1;
    private int endedCallAlertToneResourceId = -1;
    private int outboundBusyCallAlertToneResourceId = -1;
    private int failedCallAlertToneResourceId = -1;
    private int outboundCallAlertToneResourceId = -1;

    /**
     * Ringer mode saved by stopRinger, with -1 marking that nothing is saved; restoreRinger resets
     * it to -1 so the next call saves afresh. Volatile, so writes are seen across threads.
     */
    private volatile int oldRingerMode = -1;
    /**
     * Speaker state captured by keepOldAudioMode when the first call starts, and reapplied when a
     * call goes on hold during a cellular call.
     */
    private volatile boolean oldSpeakerMode = false;

    private CallService callService = null;

    /**
     * The single MediaPlayer for custom alert resources; playAlertTone releases any previous
     * player before creating a new one, and each code path that stops it also sets it to null.
     */
    private MediaPlayer mPlayer = null;
    private AudioManager mAudioManager;
    /**
     * Cached so muteInboudCallAlertTone can cancel the vibration started by StartAlertRing.
     */
    private Vibrator mVibrator = null;

    /**
     * Master switch for sounds and vibration; onCallStateChanged recomputes it on every state
     * change, so a value set through setEnable lasts only until the next change.
     */
    private boolean enabled = true;
    private boolean vibrationForInboundCallsEnabled = true;
    private boolean defaultAlertTonesEnabled = true;
    /**
     * Cached speaker choice, applied to AudioManager before custom alerts and used when routing a
     * connected call; isSpeakerPhoneOn refreshes it from AudioManager.
     */
    private boolean isSpeakerPhone = false;

    /**
     * Holds the five alert tone IDs, each under a key named after its field.
     */
    private SharedPreferences mPersistence;

    /**
     * Handler and task of a delayed playAlertTone start, kept so StopSound or the next undelayed
     * playAlertTone can cancel it.
     */
    private Handler handler = null;
    private Runnable runnable = null;

    /**
     * Set when the remote side sends early media, so a later Calling state does not start a local
     * ringback over it; Connecting clears it for the next attempt.
     */
    private boolean earlyMediaDetected = false;
    /**
     * Ringtone of the last inbound alert, kept so it can be stopped later.
     */
    private Ringtone ringtone;

    /**
     * Created on the main thread by the constructor; until that task runs it is null, which the
     * listener registration methods and getBluetoothDeviceName check for.
     */
    private AppRTCAudioManager rtcAudioManager;
    /**
     * Last output device picked through selectAudioDeviceOutput; prepareConnectedCall reapplies it
     * while it is still available, and restoreOldAudioMode resets it to NONE.
     */
    private AppRTCAudioManager.AudioDevice userSelectedAudioDevice = AppRTCAudioManager
            .AudioDevice.NONE;

    /**
     * Bound to the main looper; used to post work from other threads and to release ToneGenerators
     * after their tone length.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null while ringerModeReceiver is registered; stopRinger registers the receiver only when
     * this is null.
     */
    private IntentFilter intentFilter = null;
    /**
     * Set by ringerModeReceiver when the ringer mode changes during a call, which stops
     * restoreRinger from overwriting the mode the user chose.
     */
    private boolean ringerModeChangedDuringCall = false;

    /**
     * Watches cellular call state between keepOldAudioMode and restoreOldAudioMode.
     */
    private PhoneCallStateListener phoneCallStateListener = new PhoneCallStateListener();
    private TelephonyManager telephonyManager;
    /**
     * Output device in use when a cellular call started ringing or went off hook; non-null means
     * audio must be restored once the cellular call goes idle.
     */
    private AppRTCAudioManager.AudioDevice audioDeviceBeforeGSMInterruption = null;

    public AudioController(final Context context, CallService callService) {

        this.context = context;
        this.callService = callService;
        callService.registerCallsStateListener(this);

        // Always null for a new instance, so the audio service and preferences are fetched and the
        // stored tone IDs loaded; a key that was never written yields -1.
        if (mAudioManager == null) {

            mAudioManager = (AudioManager) this.context
                    .getSystemService(Context.AUDIO_SERVICE);
            mPersistence = context.getSharedPreferences("AudioControllerSettings",
                    Context.MODE_PRIVATE);

            inboundCallAlertToneResourceId = readIntValue(
                    "inboundCallAlertToneResourceId");
            endedCallAlertToneResourceId = readIntValue(
                    "endedCallAlertToneResourceId");
            outboundBusyCallAlertToneResourceId = readIntValue(
                    "outboundBusyCallAlertToneResourceId");
            failedCallAlertToneResourceId = readIntValue(
                    "failedCallAlertToneResourceId");
            outboundCallAlertToneResourceId = readIntValue(
                    "outboundCallAlertToneResourceId");
        }
        // When the constructor runs off the main thread this is only posted, so rtcAudioManager
        // stays null until the main looper runs the task.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                rtcAudioManager = AppRTCAudioManager.create(
                        context.getApplicationContext());
            }
        });
        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

    }

    /**
     * Returns the stored value, or -1 when the key was never written, which callers read as use
     * the built-in tone.
     */
    public int readIntValue(String key) {

        return mPersistence.getInt(key, -1);
    }

    public void writeIntValue(String key, int value) {

        // commit writes synchronously, so the value is persisted by the time the setter returns.
        SharedPreferences.Editor editor = mPersistence.edit();

        editor.putInt(key, value);
        editor.commit();
    }

    public void tearDownAudioController() {

        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example when no call ever reached stopRinger, so that case is
            // ignored.
            context.unregisterReceiver(ringerModeReceiver);
        } catch (IllegalArgumentException e) {
        }

        intentFilter = null;

        // Stops further state callbacks before the references those callbacks use are cleared.
        callService.unRegisterCallsStateListener(this);
        context = null;
        callService = null;
        mAudioManager = null;
    }

    @Override
    public void onCallStateChanged(Call call, Call.CallStates newState) {

        LogUtils.d(TAG, "Call State : " + newState);
        // Sounds are suppressed whenever TelecomConnectioServiceImpl.isEnabled returns true for
        // this context.
        enabled = !(TelecomConnectioServiceImpl.isEnabled(context));
        switch (newState) {

            // A new outbound attempt starts with no early media seen.
            case Connecting:
                earlyMediaDetected = false;
                break;
            // Plays local ringback unless early media already arrived; with no custom tone a 2000
            // ms ToneGenerator ringback plays once, otherwise the resource loops until StopSound.
            case Calling:
                if (!earlyMediaDetected) {
                    keepOldAudioMode();
                    if (outboundCallAlertToneResourceId == -1) {
                        playDefaultTone(ToneGenerator.TONE_SUP_RINGTONE,
                                2000);
                    } else {

                        playAlertTone(outboundCallAlertToneResourceId,
                                true,
                                -1,
                                0,
                                null
                        );
                    }
                }
                break;

            // Remote early media replaces the local ringback, so any playing alert is stopped and
            // the flag blocks a new one in a later Calling state.
            case CallingWithEarlyMedia:
                keepOldAudioMode();
                requestAudioFocusVoiceCallStream();
                earlyMediaDetected = true;
                this.StopSound();
                break;

            // Inbound call: saves the audio state, then starts ringtone and vibration.
            case Ringing:
                keepOldAudioMode();
                requestAudioFocusVoiceCallStream();
                this.StartAlertRing();
                break;

            // Stopping first ends any looping ringback so it does not overlap the busy alert.
            case Busy:
                this.StopSound();
                this.StartAlertBusy();
                break;

            case Failed:
                this.StopSound();
                this.StartAlertConnectError();
                break;

            // keepOldAudioMode does nothing when another call is already listed, so the state
            // saved for the first call is kept.
            case Connected:
                keepOldAudioMode();
                prepareConnectedCall();
                break;

            // Only while a cellular call is ringing or active: restores the saved audio mode and
            // speaker state and, when a Bluetooth device is present, stops its SCO audio on the
            // main thread.
            case OnHold:
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING || telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                    mAudioManager.setMode(rtcAudioManager.getSavedAudioMode());
                    mAudioManager.setSpeakerphoneOn(oldSpeakerMode);

                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (rtcAudioManager.getAudioDevices().contains(AppRTCAudioManager.AudioDevice.BLUETOOTH)) {
                                rtcAudioManager.getAppRTCBluetoothManager().stopScoAudio(true);
                            }
                        }
                    });
                }
                break;

            // Reapplies call audio mode and the cached speaker state, but only when no cellular
            // call is ringing or active.
            case Resuming:
                telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);

                if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                    rtcAudioManager.setModeForCall();
                    mAudioManager.setSpeakerphoneOn(isSpeakerPhone);
                }
                break;

            // Restoration runs in the hangup alert's completion callback, so audio and ringer go
            // back only after a custom hangup tone finishes; with the built-in tone it runs at
            // once.
            case Terminated:
                this.StopSound();
                this.AlertHangup(new MediaPlayerCompleted() {
                    @Override
                    public void onCompleted() {
                        restoreOldAudioMode();
                        restoreRinger();
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * Saves the speaker state and starts the AppRTCAudioManager only when at most one call exists,
     * so a second concurrent call does not replace what was saved for the first; it is called for
     * several states of one call.
     */
    private void keepOldAudioMode() {
        if (callService != null) {
            if (callService.getCalls().size() <= 1) {
                oldSpeakerMode = mAudioManager.isSpeakerphoneOn();
                runOnMainThread(new Runnable() {
                    @Override public void run() {
                        rtcAudioManager.start(new AudioManagerEvents() {
                            // This method will be called each time the audio state (number and
                            // type of devices) has been changed.
                            @Override
                            public void onAudioDeviceChanged(
                                    AppRTCAudioManager.AudioDevice selectedAudioDevice, Set<AppRTCAudioManager
                                    .AudioDevice> availableAudioDevices) {

                                onAudioManagerDevicesChanged(selectedAudioDevice, availableAudioDevices);

                            }
                        });
                        // A device saved during an earlier cellular interruption does not carry
                        // into a new call, and cellular state is watched from here on.
                        audioDeviceBeforeGSMInterruption = null;
                        telephonyManager.listen(phoneCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                        LogUtils.d(TAG, "keepOldAudioMode oldAudioMode : " + rtcAudioManager.getSavedAudioMode() + " ,  oldSpeakerMode : " + oldSpeakerMode);
                    }
                });

            }
        }
    }

    /**
     * Undoes keepOldAudioMode only when no call remains or the single remaining call is
     * Terminated. Example: a list holding one Terminated call restores; one Connected call, or two
     * calls, restores nothing.
     */
    private void restoreOldAudioMode() {
        LogUtils.d(TAG, "restoreOldAudioMode");
        if (callService != null) {
            List<Call> listOfCall = callService.getCalls();
            int size = listOfCall.size();
            if (size <= 1) {
                Call call = null;
                if (size == 1) { // a single remaining call
                    call = listOfCall.get(0);
                }

                if (call == null || call.getCallState() == Call.CallStates.Terminated) {
                    runOnMainThread(new Runnable() {
                        @Override public void run() {
                            // Restore incomming audio settings
                            rtcAudioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                            rtcAudioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.NONE);
                            rtcAudioManager.stop();
                            telephonyManager.listen(phoneCallStateListener, PhoneStateListener.LISTEN_NONE);
                            audioDeviceBeforeGSMInterruption = null;
                            userSelectedAudioDevice =  AppRTCAudioManager.AudioDevice.NONE;
                            isSpeakerPhone = false;
                        }
                    });
                }
            }
        }
    }

    public void StartAlertRing() {
        LogUtils.d(TAG, "StartAlertRing");
        // Read to decide on vibration below; in silent mode no vibration starts.
        int ringerMode = mAudioManager.getRingerMode();

        if (inboundCallAlertToneResourceId == -1) {
            ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
        } else {
            ringtone = RingtoneManager.getRingtone(context, Uri.parse(
                    ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context
                            .getPackageName() + "/" + inboundCallAlertToneResourceId));
        }

        if (enabled) {
            ringtone.play();
        }

        if (
                (ringerMode == AudioManager.RINGER_MODE_VIBRATE || ringerMode == AudioManager.RINGER_MODE_NORMAL)
                        && enabled && vibrationForInboundCallsEnabled) {
            mVibrator = (Vibrator) context
                    .getSystemService(Context.VIBRATOR_SERVICE);
            if (mVibrator != null) {
                // The pattern starts at once, vibrates 1000 ms and pauses 1000 ms; repeat index 1
                // loops from the vibrate step, so it continues until cancel is called.
                long[] pattern = {0, 1000, 1000};
                mVibrator.vibrate(pattern, 1);
            }
        }
    }

    public void StartAlertBusy() {
        LogUtils.d(TAG, "StartAlertBusy");
        if (outboundBusyCallAlertToneResourceId == -1) {
            // No custom busy tone: a 2000 ms ToneGenerator tone. A custom resource plays once and
            // then repeats five more times, six plays in all.
            playDefaultTone(17, 2000);
        } else {
            playAlertTone(outboundBusyCallAlertToneResourceId, false, 5, 0, null);
        }
    }

    private void playDefaultTone(int toneBusy, int lengthInMs) {
        // While disabled, no tone plays.
        if (enabled) {
            // A fresh generator on the voice call stream at 70 percent volume: MAX_VOLUME 100 * 70
            // / 100 = 70, in integer arithmetic.
            final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL,
                    ToneGenerator.MAX_VOLUME * 70 / 100);
            toneGenerator.startTone(toneBusy, lengthInMs);
            // Release waits for the tone length so the tone is not cut short; each call makes its
            // own generator.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toneGenerator.release();
                }
            }, lengthInMs);
        }
    }

    /**
     * Plays a raw resource on the music stream after switching to call mode. With shouldLoop it
     * loops until stopped and never calls the listener; otherwise maximumNbOfLoop extra plays
     * follow the first (none when it is 0 or negative) before the player is released and the
     * listener runs. A delay above 0 postpones the start on a handler of the calling thread.
     */
    private void playAlertTone(int resourceId, boolean shouldLoop, int maximumNbOfLoop, int delay, final MediaPlayerCompleted listener) {

        // With no resource (-1) or alerts disabled, nothing plays and the listener is called
        // at once.
        if (resourceId != -1 && enabled) {

            // Releasing first keeps only one player alive; a previous alert still playing is cut
            // off.
            if (mPlayer != null) {
                mPlayer.release();
            }
            mPlayer = MediaPlayer.create(context.getApplicationContext(), Uri.parse(
                    ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context
                            .getPackageName() + "/" + resourceId));

            // Call mode and the cached speaker state are applied before any start below, including
            // a delayed one.
            rtcAudioManager.setModeForCall();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mAudioManager.setSpeakerphoneOn(isSpeakerPhone);

            if (shouldLoop) {
                mPlayer.setLooping(shouldLoop);
            } else {

                mPlayer.setOnCompletionListener(
                                new MediaPlayer.OnCompletionListener() {
                        // Counts replays; each playAlertTone call installs a new listener with its
                        // own counter. Example with maximumNbOfLoop 5: completions one to five
                        // each replay and raise count to 5, and the sixth completion releases the
                        // player and calls the listener.
                        int count = 0;

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (maximumNbOfLoop > 0 && count < maximumNbOfLoop) {
                                count++;
                                // A handler on the thread delivering the completion; the replay is
                                // posted with no delay and skipped if the player was released
                                // meanwhile.
                                Handler handler = new Handler();
                                handler.postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mPlayer != null) {
                                                    mPlayer.seekTo(0);
                                                    mPlayer.start();
                                                }
                                            }
                                        },
                                        0
                                );
                            } else {
                                if (mPlayer != null) {
                                    mPlayer.stop();
                                    mPlayer.release();
                                    mPlayer = null;
                                }
                                if (listener != null) {
                                    listener.onCompleted();
                                }
                            }
                        }
                    }
                );
            }

            // Delayed start: the task is kept in handler and runnable so StopSound can cancel it.
            if (delay > 0) {
                handler = new Handler();
                runnable = new Runnable() {
                    public void run() {
                        if (mPlayer != null) {
                            mPlayer.start();
                        }
                    }
                };

                handler.postDelayed(runnable, delay);
            } else {

                // An immediate start cancels any delayed start left from an earlier alert, which
                // would otherwise start the new player again later.
                if (handler != null && runnable != null) {
                    handler.removeCallbacks(runnable);
                }

                handler = null;
                runnable = null;

                if (mPlayer != null) {
                    mPlayer.start();
                }
            }
        } else if (listener != null) {
            listener.onCompleted();
        }
    }

    /**
     * Each tone setter stores the ID in memory and in preferences so it survives restarts; passing
     * -1 returns to the built-in tone.
     */
    @Override public void setOutboundBusyCallAlertToneResourceId(
            int busyCallAlertToneResourceId) {
        outboundBusyCallAlertToneResourceId = busyCallAlertToneResourceId;
        writeIntValue("outboundBusyCallAlertToneResourceId",
                busyCallAlertToneResourceId);
    }

    @Override public void setFailedCallAlertToneResourceId(
            int failedCallAlertToneResourceId) {
        this.failedCallAlertToneResourceId = failedCallAlertToneResourceId;
        writeIntValue("failedCallAlertToneResourceId",
                failedCallAlertToneResourceId);
    }

    @Override public void setEnable(boolean enable) {
        this.enabled = enable;
    }

    @Override public void setDefaultAlertTonesEnabled(
            boolean enableDefaultAlertTones) {
        this.defaultAlertTonesEnabled = enableDefaultAlertTones;
    }

    @Override public boolean isDefaultAlertTonesEnabled() {
        return defaultAlertTonesEnabled;
    }

    @Override public void setVibrationForInboundCallsEnabled(
            boolean enableVibrationForInboundCalls) {
        vibrationForInboundCallsEnabled = enableVibrationForInboundCalls;
    }

    @Override public boolean isVibrationForInboundCallsEnabled() {
        return vibrationForInboundCallsEnabled;
    }

    @Override public void setOutboundCallAlertToneResourceId(
            int outboundCallAlertToneResourceId) {
        this.outboundCallAlertToneResourceId = outboundCallAlertToneResourceId;
        writeIntValue("outboundCallAlertToneResourceId",
                outboundCallAlertToneResourceId);
    }

    @Override public void setInboundCallAlertToneResourceId(
            int inboundCallAlertToneResourceId) {
        this.inboundCallAlertToneResourceId = inboundCallAlertToneResourceId;
        writeIntValue("inboundCallAlertToneResourceId",
                inboundCallAlertToneResourceId);
    }

    @Override public void setEndedCallAlertToneResourceId(
            int endedCallAlertToneResourceId) {
        this.endedCallAlertToneResourceId = endedCallAlertToneResourceId;
        writeIntValue("endedCallAlertToneResourceId",
                endedCallAlertToneResourceId);
    }

    /**
     * Silences an inbound alert: the player is stopped and released only if playing, the ringtone
     * is stopped, and vibration is cancelled through the cached vibrator.
     */
    @Override public void muteInboudCallAlertTone() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
        if (mVibrator != null) {
            mVibrator.cancel();
        }
    }

    /**
     * Public function to start the connection error sound
     */
    public void StartAlertConnectError() {
        LogUtils.d(TAG, "StartAlertConnectError : ");
        // Built-in failure tone for 2000 ms, or the custom resource played six times in all (one
        // play plus five repeats).
        if (failedCallAlertToneResourceId == -1) {
            playDefaultTone(21,
                    2000);
        } else {
            playAlertTone(failedCallAlertToneResourceId, false, 5, 0, null);
        }
    }

    /**
     * Public function to stop all the sound
     */
    public void StopSound() {
        LogUtils.d(TAG, "StopSound");
        // Cancels a pending delayed start first, so a stopped alert cannot start again later.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }

        // Only a player that is playing is stopped and released; one that is not playing stays
        // assigned.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }

        // The vibrator is fetched again rather than taken from the cache, so it can be cancelled
        // even when StartAlertRing never ran.
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (mVibrator != null) {
            mVibrator.cancel();
        }
    }

    public void setSpeakerPhoneOn(final boolean turnOnSpeakerPhone) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The cached flag is set inside the task, so off the main thread it changes only
                // when the task runs. Turning the speaker off selects EARPIECE as both default and
                // selected device.
                isSpeakerPhone = turnOnSpeakerPhone;
                if (turnOnSpeakerPhone) {
                    rtcAudioManager.setDefaultAudioDevice(
                            AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                    rtcAudioManager
                            .selectAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);

                } else {
                    rtcAudioManager.setDefaultAudioDevice(
                            AppRTCAudioManager.AudioDevice.EARPIECE);
                    rtcAudioManager
                            .selectAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                }
            }
        });

    }

    public boolean isSpeakerPhoneOn() {
        if (mAudioManager != null) {
            // Refreshes the cache from AudioManager; after tearDownAudioController the last cached
            // value is returned.
            isSpeakerPhone = mAudioManager.isSpeakerphoneOn();
        }
        return isSpeakerPhone;
    }

    /**
     * Plays the hangup sound, then notifies the given listener
     */
    private void AlertHangup(final MediaPlayerCompleted onCompleted) {
        LogUtils.d(TAG, "AlertHangup : " + endedCallAlertToneResourceId);
        // The built-in hangup tone lasts 400 ms and the callback runs right away without waiting
        // for it; a custom tone plays once and the callback runs on completion, or at once if
        // playback is skipped.
        if (endedCallAlertToneResourceId == -1) {
            playDefaultTone(27,
                    400);
            if (onCompleted != null) {
                onCompleted.onCompleted();
            }
        } else {
            playAlertTone(endedCallAlertToneResourceId, false, -1, 0,
                    onCompleted);
        }
    }

    /**
     * Callback fired once audio device is changed or list of available audio devices changed.
     */
    private void onAudioManagerDevicesChanged(
            final AppRTCAudioManager.AudioDevice device, final Set<AppRTCAudioManager
            .AudioDevice> availableDevices) {
        LogUtils.d(TAG, "onAudioManagerDevicesChanged: " + availableDevices + ", "
                + "selected: " + device);

    }

    /**
     * Callback run when a non-looping alert has finished, or at once when no custom alert plays.
     */
    interface MediaPlayerCompleted {

        public void onCompleted();
    }

    private void stopRinger() {
        if (mAudioManager != null) {
            // Acts only once per call, since -1 means nothing is saved yet. Normal mode becomes
            // vibrate; vibrate and silent stay as they are.
            if (oldRingerMode == -1) {
                oldRingerMode = mAudioManager.getRingerMode();
                if (oldRingerMode == AudioManager.RINGER_MODE_NORMAL) {
                    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                }

                // The receiver is registered so that changes the user makes during the call can be
                // detected, and the flag starts false for this call.
                if (intentFilter == null) {
                    intentFilter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
                    context.registerReceiver(ringerModeReceiver, intentFilter);
                    ringerModeChangedDuringCall = false;
                }
            }
        }
    }

    private BroadcastReceiver ringerModeReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {

            // RINGER_MODE_CHANGED_ACTION is sticky, so registration delivers the current mode at
            // once; that initial delivery is ignored so only later changes set the flag.
            if (!(isInitialStickyBroadcast())) {
                LogUtils.d(TAG, "BroadcastReceiver Ringer Mode Changed : " + mAudioManager.getRingerMode());
                ringerModeChangedDuringCall = true;
            }
        }
    };

    private void restoreRinger() {
        LogUtils.d(TAG, "retsoreRinger");
        if (mAudioManager != null) {
            // Returns while any call is not Terminated, so the ringer is restored only after the
            // last call ends.
            for (Call call : callService.getCalls()) {
                if (call.getCallState() != Call.CallStates.Terminated) {
                    LogUtils.d(TAG, "not terminated");
                    return;
                }
            }
            try {
                context.unregisterReceiver(ringerModeReceiver);
            } catch (IllegalArgumentException e) {
            }
            intentFilter = null;
            // A ringer mode the user changed during the call is kept as is
            boolean shouldRestoreRingerMode = !ringerModeChangedDuringCall;
            // Switching from or to silent mode needs notification policy access
            if (!ringerModeChangedDuringCall
                    && (rtcAudioManager.getSavedRingerMode() == AudioManager.RINGER_MODE_SILENT
                    || mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Example: the AppRTCAudioManager's saved ringer mode is silent and access is not
                // granted, so shouldRestoreRingerMode becomes false and the current mode stays.
                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(
                                Context.NOTIFICATION_SERVICE);
                if (!notificationManager.isNotificationPolicyAccessGranted()) {
                    shouldRestoreRingerMode = false;
                }
            }
            if (shouldRestoreRingerMode) {
                mAudioManager.setRingerMode(oldRingerMode);
                LogUtils.d(TAG, "Restored ringer mode to : " + oldRingerMode);
            }
            // Cleared even when nothing was restored, so the next call's stopRinger saves the mode
            // again.
            oldRingerMode = -1;
        }
    }

    // This method will be called when call has been answered or established.
    public void prepareConnectedCall() {
        // Order: stopRinger saves the ringer mode, StopSound ends any ringback or ringtone, then
        // call mode is set before routing is chosen.
        LogUtils.d(TAG, "prepareConnectedCall");
        stopRinger();
        this.StopSound();
        requestAudioFocusVoiceCallStream();
        rtcAudioManager.setModeForCall();
        runOnMainThread(new Runnable() {
            @Override public void run() {

                Set<AppRTCAudioManager.AudioDevice> availableAudioDevices = rtcAudioManager
                        .getAudioDevices();
                // Routing priority: a user choice that is still available, then Bluetooth, then
                // the cached speaker flag, else earpiece as default with no explicit selection.
                // Example: the user picked SPEAKER_PHONE and a Bluetooth headset is also present;
                // speaker wins because the user choice is checked first.
                if (userSelectedAudioDevice != AppRTCAudioManager.AudioDevice.NONE
                        && availableAudioDevices.
                        contains(userSelectedAudioDevice)) {
                    if (userSelectedAudioDevice
                            == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE) {
                        rtcAudioManager.setDefaultAudioDevice(
                                AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                    } else {
                        rtcAudioManager.setDefaultAudioDevice(
                                AppRTCAudioManager.AudioDevice.EARPIECE);
                    }
                    rtcAudioManager.selectAudioDevice(userSelectedAudioDevice);
                } else if (availableAudioDevices.
                        contains(AppRTCAudioManager.AudioDevice.BLUETOOTH)) {
                    rtcAudioManager
                            .setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                    rtcAudioManager
                            .selectAudioDevice(AppRTCAudioManager.AudioDevice.BLUETOOTH);
                } else {
                    if (isSpeakerPhone) {
                        rtcAudioManager.setDefaultAudioDevice(
                                AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                        rtcAudioManager
                                .selectAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                    } else {
                        rtcAudioManager.setDefaultAudioDevice(
                                AppRTCAudioManager.AudioDevice.EARPIECE);
                        rtcAudioManager
                                .selectAudioDevice(AppRTCAudioManager.AudioDevice.NONE);
                    }
                }
            }
        });

    }

    private void requestAudioFocusVoiceCallStream() {
    }

    /**
     * Reads rtcAudioManager without a null check, so it needs the constructor's main-thread task
     * to have run first.
     */
    public Set<AppRTCAudioManager.AudioDevice> getAvailableAudioDevices() {
        return rtcAudioManager.getAudioDevices();
    }

    public AppRTCAudioManager.AudioDevice getSelectedAudioDevice() {
        return rtcAudioManager.getSelectedAudioDevice();
    }

    public void registerAudioManagerEventsListener(
            AudioManagerEvents audioManagerEventsListener) {
        // Before the manager exists this does nothing, and the listener is not registered.
        if (rtcAudioManager != null) {
            rtcAudioManager.registerAudioDeviceListener(audioManagerEventsListener);
        }
    }

    public void unRegisterAudioDevicesListener(
            AudioManagerEvents audioManagerEventsListener) {
        if (rtcAudioManager != null) {
            rtcAudioManager.unRegisterAudioDeviceListener(audioManagerEventsListener);
        }
    }

    public void registerBluetoothHeadsetEventsListener(BluetoothHeadsetButtonEvents bluetoothHeadsetButtonEventsListener) {
        if (rtcAudioManager != null) {
            rtcAudioManager.getAppRTCBluetoothManager().registerBluetoothEventsListener
                    (bluetoothHeadsetButtonEventsListener);
        }
    }

    public void unRegisterBluetoothHeadsetEventsListener(BluetoothHeadsetButtonEvents bluetoothHeadsetButtonEventsListener) {
        if (rtcAudioManager != null) {
            rtcAudioManager.getAppRTCBluetoothManager().unRegisterBluetoothEventsListener
                    (bluetoothHeadsetButtonEventsListener);
        }
    }

    public void selectAudioDeviceOutput(
            final AppRTCAudioManager.AudioDevice audioDevice) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A device that is not currently available is ignored and not remembered.
                // Bluetooth, earpiece and wired headset keep EARPIECE as default and clear the
                // speaker flag; speaker becomes the default and sets the flag.
                if (getAvailableAudioDevices().contains(audioDevice)) {
                    userSelectedAudioDevice = audioDevice;
                    switch (audioDevice) {
                        case BLUETOOTH:
                        case EARPIECE:
                        case WIRED_HEADSET:
                            isSpeakerPhone = false;
                            rtcAudioManager
                                    .setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                            rtcAudioManager.selectAudioDevice(audioDevice);
                            break;
                        case SPEAKER_PHONE:
                            isSpeakerPhone = true;
                            rtcAudioManager.setDefaultAudioDevice(
                                    AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                            rtcAudioManager.selectAudioDevice(audioDevice);
                            break;
                        // Any other available value is still remembered as userSelectedAudioDevice
                        // but changes no routing.
                        default:
                            break;
                    }
                }
            }
        });
    }

    public String getBluetoothDeviceName() {
        if (rtcAudioManager != null) {
            return rtcAudioManager.getAppRTCBluetoothManager().getBluetoothHeadsetName();
        }
        return null;
    }

    private void runOnMainThread(Runnable runnable) {
        // Runs inline on the main thread and posts otherwise, so callers cannot rely on the work
        // being done when this returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    private void handleAudioForGSMCall() {
        // Called on cellular ringing and off-hook; saves the device in use so the idle state can
        // restore it, and stops the AppRTC Bluetooth manager when a Bluetooth device is available.
        audioDeviceBeforeGSMInterruption = getSelectedAudioDevice();
        if (getAvailableAudioDevices().contains(AppRTCAudioManager.AudioDevice.BLUETOOTH)) {
            rtcAudioManager.getAppRTCBluetoothManager().stop();
        }
    }

    private void handleAudioAfterGSMCall() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "isBluetoothScoAvailableOffCall: " + mAudioManager.isBluetoothScoAvailableOffCall());
                // Bluetooth restarts only when SCO is usable off call; if Bluetooth was the device
                // in use, NONE is selected rather than forcing the earpiece. The saved device is
                // cleared either way.
                if (mAudioManager.isBluetoothScoAvailableOffCall()) {
                    rtcAudioManager.getAppRTCBluetoothManager().start();
                    rtcAudioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                    LogUtils.d(TAG, "audioDeviceBeforeGSMInterruption: " + String.valueOf(audioDeviceBeforeGSMInterruption));
                    if(audioDeviceBeforeGSMInterruption == AppRTCAudioManager.AudioDevice.BLUETOOTH) {
                        rtcAudioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.NONE);
                    } else {
                        rtcAudioManager.selectAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                    }
                }
                audioDeviceBeforeGSMInterruption = null;
            }
        });
    }

    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            LogUtils.d(TAG, "onAudioFocusChange() - audio focus changed to " + focusChange);
        }
    };


    /**
     * Registered in keepOldAudioMode and removed in restoreOldAudioMode; the idle state restores
     * audio only when handleAudioForGSMCall saved a device first.
     */
    private class PhoneCallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            LogUtils.d(TAG, "GSM Call onCallStateChanged: " + state);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (audioDeviceBeforeGSMInterruption != null) { // restore audio settings
                        handleAudioAfterGSMCall();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    //phone ringing / Call is picked.
                    handleAudioForGSMCall();
                    break;

            }
        }
    }
}
