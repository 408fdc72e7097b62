package com.belrazo.binder.ui.meet.participant;

import com.belrazo.binder.model.entity.SessionRoster;

import java.util.List;

/** One group of the participant list: a title and its rosters. */
public class ParticipantGroupEntity {
    private final String title;
    private final List<SessionRoster> children;

    public ParticipantGroupEntity(String title, List<SessionRoster> children) {
        this.title = title;
        this.children = children;
    }

    public String getTitle() {
        return title;
    }

    public List<SessionRoster> getChildren() {
        return children;
    }
}
