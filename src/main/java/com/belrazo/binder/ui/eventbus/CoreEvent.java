package com.belrazo.binder.ui.eventbus;

/**
 * Base class for all core UI events in the application.
 *
 */
public class CoreEvent {

    private Object source;
    private int eventId;
    /**
     * Core ids are CORE_EVENT_BASE plus an offset, giving 501 to 506, above every ActionEvent id.
     */
    public final static int CORE_EVENT_BASE = 500;

    public final static int EVENT_SINGLE_TAP_CONFIRMED = CORE_EVENT_BASE + 1;
    public final static int EVENT_PLAY_VIDEO = CORE_EVENT_BASE + 2;
    public final static int EVENT_PLAY_AUDIO = CORE_EVENT_BASE + 3;
    public final static int EVENT_LONG_TAP_CONFIRMED = CORE_EVENT_BASE + 4;
    public final static int EVENT_PLAYING_VIDEO_STATUS_UPDATE = CORE_EVENT_BASE + 5;
    public final static int EVENT_PLAYING_VIDEO_STATUS_UPDATE_TO_SERVER = CORE_EVENT_BASE + 6;

    /**
     * Optional payload; the obtain overloads that omit them leave 0, 0 and null.
     */
    public int arg1;
    public int arg2;
    public Object obj;

    /**
     * Construct an {@link CoreEvent} with specified source and id.
     *
     * @param source  {@link Object}
     * @param eventId The event id.
     */
    private CoreEvent(Object source, int eventId) {
        // Private so that instances are made only through obtain.
        this.source = source;
        this.eventId = eventId;
    }

    /**
     * Get the id of the event.
     *
     * @return an int representing the id of the event.
     */
    public int getId() {
        return eventId;
    }

    /**
     * Get the source of the event.
     *
     * @return {@link Object} representing the source of the event.
     */
    public Object getSource() {
        return source;
    }

    public static CoreEvent obtain(Object source, int eventId) {
        return obtain(source, eventId, null);
    }

    public static CoreEvent obtain(Object source, int eventId, Object obj) {
        return obtain(source, eventId, 0, 0, obj);
    }

    public static CoreEvent obtain(Object source, int eventId, int arg1, int arg2) {
        return obtain(source, eventId, arg1, arg2, null);
    }

    /**
     * Always allocates a new event; nothing is pooled or reused, so every call returns a distinct
     * instance.
     */
    public static CoreEvent obtain(Object source, int eventId, int arg1, int arg2, Object obj) {
        CoreEvent event = new CoreEvent(source, eventId);
        event.arg1 = arg1;
        event.arg2 = arg2;
        event.obj = obj;
        return event;
    }
}
