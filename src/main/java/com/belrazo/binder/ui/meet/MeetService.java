/*
 * Foreground service that marks a meeting as running. Creating it posts a start event on the app
 * bus and shows a low-priority notification, and destroying it posts a stop event. Tapping the
 * notification opens an activity chosen by Navigator, with an extra that marks the launch as
 * coming from this notification. After creation, only an END_MEET intent changes anything, by
 * stopping the service.
 */
package com.belrazo.binder.ui.meet;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXResources;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public class MeetService extends Service {

    private static final String TAG = "MeetService";

    public static final String EXTRA_FOREGROUND_NOTIFICATION = "meet_foreground_notification";

    public static final String ACTION_START_MEET = "belrazo.intent.action.START_MEET";
    public static final String ACTION_END_MEET = "belrazo.intent.action.END_MEET";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate()");
        // Stays registered on the bus for the service's lifetime and is unregistered in onDestroy
        // after the stop event.
        BusProvider.getInstance().register(this);

        // notify listeners that the meet service has started
        ActionEvent event = new ActionEvent(146);
        BusProvider.getInstance().post(event);

        // Uses the app's notification channel ID, which NotificationCompat needs on Android 8 and
        // later for the notification to be shown.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, ApplicationDelegate.getInstance().getNotificationChannelID());
        mBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        mBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        mBuilder.setSmallIcon(R.drawable.mx_notification_small_icon);
        mBuilder.setColor(OrgBranding.getInstance().getBrandingColor());
        mBuilder.setContentTitle(getString(R.string.mx_notification_title));
        mBuilder.setContentText(getString(R.string.Meet_In_Progress));
        // Sets EXTRA_FOREGROUND_NOTIFICATION to true for the opened activity to read.
        Intent resultIntent = new Intent(this, Navigator.getActivity(4));
        resultIntent.putExtra(EXTRA_FOREGROUND_NOTIFICATION, true);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for request code 0 and refreshes its extras
        // if one already exists.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        // Promotes the service to the foreground at the end of onCreate, with this notification
        // shown for as long as the service lives.
        startForeground(-1001, mBuilder.build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand(), intent={}", intent);
        if (intent != null) {
            String action = intent.getAction();

            // The constant comes first, so a null action simply fails the test. ACTION_START_MEET
            // has no branch: starting is handled by onCreate, and repeated starts do nothing more.
            if (ACTION_END_MEET.equals(action)) {
                stopSelf();
            }
        }
        // Returns the base Service's value, so the default restart policy applies.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();

        // notify listeners that the meet service has stopped
        ActionEvent event = new ActionEvent(147);
        // Posted after super.onDestroy() while the service is still registered; it unregisters
        // only afterwards.
        BusProvider.getInstance().post(event);

        BusProvider.getInstance().unregister(this);
    }

    @Override
    public Resources getResources() {
        // Each call wraps the current resources in a new MXResources, so strings loaded through
        // getString, including the notification text, go through that wrapper.
        return new MXResources(super.getResources());
    }
}
