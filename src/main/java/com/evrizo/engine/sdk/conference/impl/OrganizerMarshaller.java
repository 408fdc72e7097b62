/*
 * Copies the six organizer fields (id, business phone, email, first and last name, mobile phone)
 * between the SDK Organizer and the engine's Conference.Organizer, with one static method for each
 * direction.
 */
package com.evrizo.engine.sdk.conference.impl;

import com.evrizo.engine.sdk.conference.Organizer;

public final class OrganizerMarshaller {

    public static com.evrizo.engine.Conference.Organizer marshal(Organizer conference) {
        // Builds a fresh engine object on each call; a null input throws NullPointerException at
        // the first getter.
        com.evrizo.engine.Conference.Organizer organizer = new com.evrizo.engine.Conference.Organizer();

        organizer.setId(conference.getId());
        organizer.setBusinessPhone(conference.getBusinessPhone());
        organizer.setEmail(conference.getEmail());
        organizer.setFirstName(conference.getFirstName());
        organizer.setLastName(conference.getLastName());
        organizer.setMobilePhone(conference.getMobilePhone());

        return organizer;
    }

    public static Organizer unmarshal(com.evrizo.engine.Conference.Organizer organizer) {
        // Every unmarshalled organizer is created as the concrete SDK type OrganizerImpl.
        Organizer sdkOrganizer = new OrganizerImpl();

        sdkOrganizer.setId(organizer.getId());
        sdkOrganizer.setBusinessPhone(organizer.getBusinessPhone());
        sdkOrganizer.setEmail(organizer.getEmail());
        sdkOrganizer.setFirstName(organizer.getFirstName());
        sdkOrganizer.setLastName(organizer.getLastName());
        sdkOrganizer.setMobilePhone(organizer.getMobilePhone());

        return sdkOrganizer;
    }
}
