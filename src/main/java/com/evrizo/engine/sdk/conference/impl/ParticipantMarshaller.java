package com.evrizo.engine.sdk.conference.impl;

import com.evrizo.engine.Participants;
import com.evrizo.engine.sdk.conference.Participant;

import java.util.ArrayList;
import java.util.List;

public final class ParticipantMarshaller {

    private ParticipantMarshaller() {
    }

    public static Participants marshal(List<Participant> participants) {
        Participants result = new Participants();
        for (Participant participant : participants) {
            com.evrizo.engine.Conference.Participant p = new com.evrizo.engine.Conference.Participant();
            p.setId(participant.getId());
            p.setFirstName(participant.getFirstName());
            p.setLastName(participant.getLastName());
            p.setEmail(participant.getEmail());
            p.setBusinessPhone(participant.getBusinessPhone());
            p.setMobilePhone(participant.getMobilePhone());
            result.add(p);
        }
        return result;
    }

    public static List<Participant> unmarshal(Participants participants) {
        List<Participant> result = new ArrayList<Participant>();
        for (int i = 0; i < participants.size(); i++) {
            com.evrizo.engine.Conference.Participant p = participants.get(i);
            Participant participant = new ParticipantImpl();
            participant.setId(p.getId());
            participant.setFirstName(p.getFirstName());
            participant.setLastName(p.getLastName());
            participant.setEmail(p.getEmail());
            participant.setBusinessPhone(p.getBusinessPhone());
            participant.setMobilePhone(p.getMobilePhone());
            result.add(participant);
        }
        return result;
    }
}
