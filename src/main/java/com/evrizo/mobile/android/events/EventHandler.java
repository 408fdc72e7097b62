package com.evrizo.mobile.android.events;

/**
 * A callback mechanism for event handling.
 *
 */
public interface EventHandler {
    interface Event {
        
    }
    public void onEvent(Event event);
}
