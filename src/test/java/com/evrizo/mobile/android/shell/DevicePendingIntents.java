package com.evrizo.mobile.android.shell;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * The system's pending intents as the device keeps them: one asked for again with FLAG_UPDATE_CURRENT takes the new
 * intent's extras in place of its own (Robolectric's adds them to the old ones, so an extra that the new intent lacks stays).
 */
@Implements(PendingIntent.class)
public class DevicePendingIntents extends ShadowPendingIntent {

    @Implementation
    protected static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
        return updated(ShadowPendingIntent.getActivity(context, requestCode, intent, flags), intent, flags);
    }

    @Implementation
    protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
        return updated(ShadowPendingIntent.getBroadcast(context, requestCode, intent, flags), intent, flags);
    }

    private static PendingIntent updated(PendingIntent kept, Intent intent, int flags) {
        if (kept != null && (flags & PendingIntent.FLAG_UPDATE_CURRENT) != 0) Shadow.<ShadowPendingIntent>extract(kept).getSavedIntent().replaceExtras(intent);
        return kept;
    }
}
