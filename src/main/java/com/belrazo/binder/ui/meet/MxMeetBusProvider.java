package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.SessionRoster;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The meeting's own event bus. Each event carries an id, and optionally a tag; roster events
 * also carry the roster they are about.
 */
public final class MxMeetBusProvider {

    private static final Bus bus = new Bus(ThreadEnforcer.ANY);

    private MxMeetBusProvider() {
    }

    public static void register(Object subscriber) {
        bus.register(subscriber);
    }

    /** A subscriber that is not registered (any more) is let be: a session is released both by its end event and by its owner. */
    public static void unregister(Object subscriber) {
        try {
            bus.unregister(subscriber);
        } catch (IllegalArgumentException notRegistered) {
        }
    }

    public static void post(Object event) {
        bus.post(event);
    }

    public static class MeetEvent {
        private final int id;
        private Object tag;
        public Object param1;
        public Object param2;
        public Object param3;
        public Object param4;

        public MeetEvent(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }
    }

    public static class MeetSelfEvent extends MeetEvent {
        public MeetSelfEvent(int id) {
            super(id);
        }
    }

    public static class MeetRosterEvent extends MeetEvent {
        public SessionRoster roster;

        public MeetRosterEvent(int id) {
            super(id);
        }
    }

    public static class MeetShareEvent extends MeetEvent {
        public MeetShareEvent(int id) {
            super(id);
        }
    }

    public static class MeetAnnotationEvent extends MeetEvent {
        public MeetAnnotationEvent(int id) {
            super(id);
        }
    }

    public static class MeetChatEvent extends MeetEvent {
        public MeetChatEvent(int id) {
            super(id);
        }
    }

    public static class MeetRecordEvent extends MeetEvent {
        public MeetRecordEvent(int id) {
            super(id);
        }
    }

    public static class AudioEvent extends MeetEvent {
        public AudioEvent(int id) {
            super(id);
        }
    }

    public static class ParticipantEvent extends MeetEvent {
        public ParticipantEvent(int id) {
            super(id);
        }
    }
}
