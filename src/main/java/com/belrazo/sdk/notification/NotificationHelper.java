package com.belrazo.sdk.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.notification.MXNotificationHandler;
import com.belrazo.binder.ui.notification.NotificationStorage;

import java.util.ArrayList;

/**
 * Reads the collaboration server's push messages (their data keys copied into an Intent's extras):
 * whether a push is one, its text and what kind of notification it makes.
 */
public class NotificationHelper {

    /** A chat message notification. */
    private static final int TYPE_CHAT = 100;
    /** A meet notification. */
    private static final int TYPE_MEET = 200;

    public static boolean isBelrazoMessage(Intent intent) {
        return MXNotificationHandler.isPushNotification(intent);
    }

    /** A push with an action and the chat or meet that it is about. */
    public static boolean isValidBelrazoMessage(Intent intent) {
        Bundle extras = intent.getExtras();
        return extras != null && !TextUtils.isEmpty(extras.getString(MXNotificationHandler.ACTION_LOC_KEY))
                && (!TextUtils.isEmpty(extras.getString(MXNotificationHandler.BOARD_ID))
                || !TextUtils.isEmpty(extras.getString(MXNotificationHandler.SESSION_KEY)));
    }

    /** The push's alert text, else the name of its chat. */
    public static String getNotificationMessageText(Context context, Intent intent) {
        String alert = intent.getStringExtra("alert");
        return TextUtils.isEmpty(alert) ? intent.getStringExtra(MXNotificationHandler.BOARD_NAME) : alert;
    }

    /** Hands a meet invitation to the calling screen first; true when it took it. */
    public static boolean preProcessMXNotification(Intent intent) {
        if (!"MIA".equals(intent.getStringExtra(MXNotificationHandler.ACTION_LOC_KEY))) {
            return false;
        }
        MXNotificationHandler.processCallingUI(null, intent);
        return true;
    }

    /** 200 for a meet, 100 for a chat, 0 for anything else. */
    public static int getValidNotificationType(Intent intent) {
        if (!isValidBelrazoMessage(intent)) {
            return 0;
        }
        return TextUtils.isEmpty(intent.getStringExtra(MXNotificationHandler.SESSION_KEY)) ? TYPE_CHAT : TYPE_MEET;
    }

    /** Takes the chat's notification (one per chat, keyed by its binder id) off the screen. */
    public static void clearNotificationByBinderId(String binderId) {
        Context context = ApplicationDelegate.getContext();
        int id = NotificationStorage.getExistingNotificationID(context, binderId);
        if (id != -1) {
            NotificationManagerCompat.from(context).cancel(id);
            NotificationStorage.clearCacheForNotification(id);
        }
    }

    /** Takes every chat notification off the screen. */
    public static void cleanup() {
        Context context = ApplicationDelegate.getContext();
        for (Integer id : new ArrayList<>(NotificationStorage.getAllNotificationIDs())) {
            NotificationManagerCompat.from(context).cancel(id);
            NotificationStorage.clearCacheForNotification(id);
        }
    }
}
