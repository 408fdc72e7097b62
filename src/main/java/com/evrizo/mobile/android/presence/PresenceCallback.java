package com.evrizo.mobile.android.presence;

import java.util.ArrayList;

/**
 * Results of the scheduled presence requests of CalendarPresenceManager.
 */
public interface PresenceCallback {
    void onSuccess();

    void onEventLoaded(PresenceEvent event);

    void onEventsLoaded(ArrayList<PresenceEvent> events);

    void onError(int statusCode, String responseBody);
}
