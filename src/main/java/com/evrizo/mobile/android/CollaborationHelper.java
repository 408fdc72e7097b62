/*
 * Static entry points for collaboration: one starts a credential fetch through CollaborationApi
 * that reports to the given callback, and the other reads the collaboration feature flag, which is
 * false when unset.
 */
package com.evrizo.mobile.android;

import android.content.Context;

import com.evrizo.mobile.android.belrazo.CollaborationApi;

public class CollaborationHelper {
    public interface CollaborationCallback {
        void onSuccess();
        void onError(int errorCode, String message);
    }

    public static void registerListener(CollaborationCallback listener, Context activity) {
        CollaborationApi.getInstance(activity).fetchCollaborationCredentials(listener);
    }

    public static boolean isCollaborationEnabled() {
        return Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureCollaboration, false);
    }
}
