/*
 * Wakes the device periodically. setWakefulAlarm registers an inexact RTC wake-up alarm every five
 * minutes, and its broadcast starts WakeNotifyService, which goes foreground with id -1001 and is
 * sticky. On API 18 and later, WakeNotifyService first starts WakeInnerService, which takes the
 * same id and stops itself at once.
 */
package com.belrazo.binder.ui.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.belrazo.util.Log;

public class WakefulAlarmReceiver extends BroadcastReceiver {
    private static final String logTag = WakefulAlarmReceiver.class.getSimpleName();

    public WakefulAlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the action set by setWakefulAlarm is handled; any other broadcast is ignored.
        if ("belrazo.intent.action.ACTION_WAKEUP_DEVICE".equals(intent.getAction())) {
            Log.d(logTag, "wake !! wake !! ");
            Intent service = new Intent(context, WakeNotifyService.class);
            context.startService(service);
        }
    }

    public static void setWakefulAlarm(Context from) {
        if (from == null) {
            return;
        }
        Log.i(logTag, "setWakefulAlarm");
        AlarmManager am = (AlarmManager) from.getSystemService(Context.ALARM_SERVICE);
        // A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent on each
        // call, so AlarmManager replaces the earlier alarm instead of adding another.
        int requestCode = 9999;
        Intent intent = new Intent();
        intent.setAction("belrazo.intent.action.ACTION_WAKEUP_DEVICE");
        PendingIntent sender = PendingIntent.getBroadcast(from, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The first trigger is now, and the interval is 5 * 60 * 1000 = 300000 ms. Inexact
        // repeating lets the system shift deliveries to batch them.
        long triggerAtMillis = System.currentTimeMillis();
        long intervalMillis = 5 * 60 * 1000;
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, intervalMillis, sender);
    }

    public static class WakeNotifyService extends Service {

        public WakeNotifyService() {
        }

        @Override
        public void onCreate() {
            Log.i(logTag, "WakeNotifyService->onCreate");
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Log.i(logTag, "WakeNotifyService->onStartCommand");
            // Every start posts the blank foreground notification -1001 again, so repeated alarms
            // only refresh it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                startForeground(-1001, new Notification());
            } else {
                startService(new Intent(this, WakeInnerService.class));
                startForeground(-1001, new Notification());
            }
            // START_STICKY asks the system to recreate the service after its process is killed,
            // calling onStartCommand again with a null intent, which goes foreground again.
            return START_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onDestroy() {
            Log.i(logTag, "WakeNotifyService->onDestroy");
            super.onDestroy();
        }
    }

    /**
     * Same pattern as MXRemoteNotificationService.InnerService but with id -1001, and its log
     * lines use the same InnerService wording.
     */
    public static class WakeInnerService extends Service {
        @Override
        public void onCreate() {
            Log.i(logTag, "InnerService -> onCreate");
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            Log.i(logTag, "InnerService -> onStartCommand");
            startForeground(-1001, new Notification());
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onDestroy() {
            Log.i(logTag, "InnerService -> onDestroy");
            super.onDestroy();
        }
    }
}
