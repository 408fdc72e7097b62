/*
 * Keeps the app in the foreground during calls by running as a foreground service that swaps
 * between a placeholder notification and a call notification. onCreate posts the placeholder, the
 * start action replaces it with a notification built by AppNotifier from the intent's call id,
 * state and image, and the stop action reposts the placeholder, drops foreground status and stops
 * the service. Both notifications use id 123882, so each one replaces the other rather than adding
 * a second entry. The placeholder is only posted on API 26 and later; below that, onCreate and the
 * null-intent path do nothing.
 */
package com.evrizo.mobile.android.voip;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.evrizo.mobile.android.AppNotifier;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.log.Logger2;

public class VoipForegroundService extends Service {

    public static String startForegroundAction = "com.evrizo.mobile.android.voip.startforeground";
    public static String stopForegroundAction = "com.evrizo.mobile.android.voip.stopforeground";

    @Override
    public void onCreate() {
        super.onCreate();
        showDefaultNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts this sticky service; on API 26 and later
        // the placeholder is posted before stopping, and on older versions the service is left
        // running.
        if (intent == null || intent.getAction() == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showDefaultNotification();
                stopForeground(true);
                stopSelf();
            }
        } else if (intent.getAction().equals(startForegroundAction)) {
            String callId = intent.getStringExtra("callId");
            String callState = intent.getStringExtra("callState");
            // The image may be absent, in which case null is passed on to AppNotifier unchanged.
            Bitmap image = intent.getParcelableExtra("image");
            Logger2.info("VoipForegroundService", "Received Start Foreground Intent : " + callId + " " + callState);
            showCallNotification(callState, callId, image);
        } else if (intent.getAction().equals(stopForegroundAction)) {
            // Reposting the placeholder first means startForeground has been called on API 26 and
            // later before stopForeground(true) removes the notification.
            showDefaultNotification();
            Logger2.info("VoipForegroundService", "Received Stop Foreground Intent");
            stopForeground(true);
            stopSelf();
        }
        // START_STICKY lets the system recreate the service after it is killed, which leads to the
        // null-intent branch above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.info("VoipForegroundService", "In onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients can only start the service with intents.
        return null;
    }

    /**
     * Puts the service in the foreground with a placeholder notification on a channel
     * without sound or vibration.
     */
    private void showDefaultNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification =
                    new NotificationCompat.Builder(
                            getApplicationContext(),
                            "evrizo_app_notifications_without_sound_vibration_channel")
                            .setAutoCancel(true)
                            .setContentTitle("Title")
                            .setSmallIcon(R.drawable.ic_stat_notify_call)
                            .setContentText("Content text")
                            .setTicker("")
                            .setWhen(System.currentTimeMillis())
                            .build();

            // Id 123882 is shared with showCallNotification, so the call notification and this
            // placeholder replace each other.
            startForeground(123882, notification);
        }
    }

    /**
     * Shows the call notification for the given call state, if one could be built.
     */
    public void showCallNotification(CharSequence callState, String callId, Bitmap image) {
        // When AppNotifier returns null, nothing changes and the service keeps whatever
        // notification it already shows.
        Notification callNotification = null;
        AppNotifier appNotifier = AppNotifier.getInstance(getApplicationContext());
        callNotification = appNotifier
                .buildCallNotification(callState, callId, image);
        if(null != callNotification) {
            startForeground(123882, callNotification);
            Logger2.info("VoipForegroundService", "startForeground");
        }
    }
}
