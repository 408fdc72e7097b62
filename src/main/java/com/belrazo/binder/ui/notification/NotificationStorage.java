/*
 * Assigns a stable notification id to each string key and keeps a short in-memory message history
 * per id. Ids are persisted in the "notifications" shared preferences along with the highest id
 * issued, and are cached in a static map; message lists live only in memory.
 */
package com.belrazo.binder.ui.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotificationStorage {
    private static int maxId = -1;
    private static Map<String, Integer> idByKey = new HashMap<String, Integer>();
    private static Map<Integer, List<String>> messagesById = new HashMap<Integer, List<String>>();

    /**
     * The counter is loaded once from KEY_MAX_ID, defaulting to 100, so the first id on a fresh
     * install is 101. Persisting the new maximum is left to the caller, as getNotificationID does.
     */
    private static synchronized int nextNotificationId(Context context) {
        if (maxId == -1) {
            SharedPreferences preferences = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
            maxId = preferences.getInt("KEY_MAX_ID", 100);
        }
        maxId += 1;
        return maxId;
    }

    /**
     * Returns -1 for an unknown key. Only found ids are cached, so unknown keys read preferences
     * on every call.
     */
    public static int getExistingNotificationID(Context context, String key) {
        if (idByKey.containsKey(key)) {
            return idByKey.get(key);
        } else {
            SharedPreferences preferences = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
            int notificationID = preferences.getInt(key, -1);
            if (notificationID != -1) {
                idByKey.put(key, notificationID);
            }
            return notificationID;
        }
    }

    public static int getNotificationID(Context context, String key) {
        int notificationID = getExistingNotificationID(context, key);

        // A new id is committed together with the new maximum, so ids stay unique across restarts.
        if (notificationID == -1) {
            notificationID = nextNotificationId(context);

            SharedPreferences preferences = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, notificationID);
            editor.putInt("KEY_MAX_ID", notificationID);
            editor.commit();

            idByKey.put(key, notificationID);
        }

        return notificationID;
    }

    /**
     * Keeps at most 5 messages. With readedCount > 0 it first drops the size - readedCount + 1
     * oldest entries. For example, 3 stored with readedCount 2 removes 2, leaving 1 plus the new
     * message; readedCount 1 clears all of them.
     */
    public static List<String> newMessageArrived(Integer notificationID, String message, int readedCount) {
        if (!messagesById.containsKey(notificationID)) {
            messagesById.put(notificationID, new LinkedList<String>());
        }

        List<String> messages = messagesById.get(notificationID);
        // Max 5 messages
        if (messages.size() == 5) {
            messages.remove(0);
        }

        if (readedCount > 0) {
            int removeCount = messages.size() - readedCount + 1;
            for (int count = 0; count < removeCount; count += 1) {
                messages.remove(0);
            }
        }

        messages.add(message);

        return messages;
    }

    public static void clearCacheForNotification(int notificationId) {
        messagesById.remove(notificationId);
    }

    /**
     * Returns the map's live key view, so later additions and clears show through it.
     */
    public static Set<Integer> getAllNotificationIDs() {
        return messagesById.keySet();
    }
}
