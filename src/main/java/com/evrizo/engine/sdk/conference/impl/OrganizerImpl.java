package com.evrizo.engine.sdk.conference.impl;

import android.os.Parcel;

import com.evrizo.engine.sdk.conference.Organizer;

public class OrganizerImpl extends ParticipantImpl implements Organizer {

    public OrganizerImpl() {
    }

    public OrganizerImpl(Parcel in) {
        super(in);
    }
}
