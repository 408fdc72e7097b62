/*
 * Keeps a process-wide registry where SDK code can park an object under a controller tag plus an
 * id, then look it up or drop it later. getInstance creates the single instance under a class
 * lock. All three accessors build the key the same way through buildKey, so a caller must pass the
 * same tag and id pair to reach an entry. Entries live in a ConcurrentHashMap shared by every
 * caller.
 */
package com.belrazo.sdk.common.impl;

import android.text.TextUtils;

import com.belrazo.binder.ui.util.StringUtils;

import java.util.concurrent.ConcurrentHashMap;

public final class ActionListenerManager {

    /**
     * These tags act as key prefixes, and an id is appended to one of them.
     */
    public static final String TAG_CHAT_CONTROLLER = "ChatController";
    public static final String TAG_TODO_CONTROLLER = "TodoController";
    public static final String TAG_MEET_SESSION = "MeetSession";
    public static final String TAG_MEET_RING_CONTROLLER = "MeetRingController";
    public static final String TAG_CONTACT_CONTROLLER = "ContactController";
    public static final String TAG_MYFAVORITES_CONTROLLER = "MyFavoritesController";
    public static final String TAG_CHAT_SETTINGS_CONTROLLER = "ChatSettingsController";
    public static final String TAG_CHAT_SEARCH_CONTROLLER = "ChatSearchController";
    public static final String TAG_MENTIONS_CONTROLLER = "MentionsController";
    public static final String TAG_MEET_SESSION_CONTROLLER = "MeetSessionController";
    public static final String TAG_MEET_CONTROLLER = "MeetSessionController";
    public static final String TAG_MY_TODOS_CONTROLLER = "MyTodosController";
    public static final String TAG_USER_PROFILE_CONTROLLER = "UserProfileController";
    public static final String TAG_GLOBAL_SEARCH_CONTROLLER = "GlobalSearchController";

    private static ActionListenerManager instance;
    private ConcurrentHashMap<String, Object> objectMap;

    public static ActionListenerManager getInstance() {
        // The lock is taken on every call, so concurrent first calls still create only one
        // instance.
        synchronized (ActionListenerManager.class) {
            if (instance == null) {
                instance = new ActionListenerManager();
            }
        }
        return instance;
    }

    private ActionListenerManager() {
        if (objectMap == null) {
            objectMap = new ConcurrentHashMap<>();
        }
    }

    public final Object getObject(String tag, String id) {
        String key = buildKey(tag, id);
        // Returns null when nothing is stored under the key.
        if (objectMap.containsKey(key)) {
            return objectMap.get(key);
        }
        return null;
    }


    public final void putObject(String tag, String id, Object object) {
        String key = buildKey(tag, id);
        // Empty keys and null objects are dropped silently, since a ConcurrentHashMap rejects null
        // values.
        if (!TextUtils.isEmpty(key) && object != null) {
            objectMap.put(key, object);
        }
    }

    public final void removeObject(String tag, String id) {
        String key = buildKey(tag, id);
        // Removing a key that is absent does nothing.
        if (objectMap.containsKey(key)) {
            objectMap.remove(key);
        }
    }

    /**
     * The key is the tag immediately followed by the id, so "ChatController" and "42" give
     * "ChatController42".
     */
    private static String buildKey(String tag, String id) {
        return StringUtils.avoidNull(tag) + StringUtils.avoidNull(id);
    }

}
