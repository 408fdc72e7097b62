package com.evrizo.engine.sdk.conference;

/**
 * The participant who owns a conference.
 */
public interface Organizer extends Participant {
}
