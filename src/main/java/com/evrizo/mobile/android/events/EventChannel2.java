/*
 * Describes the settings an event channel client reads: topics, excluded topics, path, ticket,
 * listener and token. AbstractEventChannel gives a fixed relative path and null for the other
 * getters it implements. EventChannelImpl takes its host and token from the constructor and reads
 * the ticket from the shared Preferences on each call.
 */
package com.evrizo.mobile.android.events;

import com.evrizo.mobile.android.Preferences;

import java.util.Collections;
import java.util.Set;

/**
 * Settings of an event channel.
 *
 */
public interface EventChannel2 {
    public Set<String> getTopics();

    public Set<String> getExcludedTopics();


    public String getPath();

    public String getTicket();

    public EventHandler getListener();

    public String getToken();

    /**
     * getExcludedTopics is not implemented here, so every concrete subclass must supply it.
     */
    static abstract class AbstractEventChannel implements EventChannel2 {
        @Override
        public Set<String> getTopics() {
            return null;
        }

        @Override
        public  String getPath() {
            // Relative path only; EventChannelImpl puts its host in front of it.
            return "/mcc/eventchannel";
        }

        @Override
        public String getTicket() {
            return null;
        }

        @Override
        public  EventHandler getListener() {
            return null;
        }

        @Override
        public  String getToken() {
            return null;
        }

    }

    /**
     * The listener is not overridden, so it stays the base default of null.
     */
    public static class EventChannelImpl extends AbstractEventChannel {
        String host;
        String userId;
        String token;

        public EventChannelImpl(String userId, String host, String token) {

            this.host = host;
            this.userId = userId;
            this.token = token;
        }

        @Override
        public Set<String> getTopics() {
            return Collections.singleton("");
        }



        @Override
        public String getTicket() {
            // Read anew on each call, so a ticket stored after construction is picked up without
            // rebuilding the channel.
            return Preferences.getInstance().getString(Preferences.SettingKey.Ticket, "");
        }

        @Override
        public String getPath() {
            // Plain concatenation with no separator added: a host value H yields H followed by
            // /mcc/eventchannel.
            return host + super.getPath();
        }

        @Override
        public String getToken() {
            return token;
        }

        @Override
        public Set<String> getExcludedTopics() {
            return null;
        }
    }
}
