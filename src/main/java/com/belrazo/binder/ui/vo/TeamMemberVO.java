package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.TeamMember;

public class TeamMemberVO extends EntityVO {
    public static final String KEY = "TeamMemberVO";

    public void copyFrom(TeamMember entity) {
        setObjectId(entity.getObjectId());
        setItemId(entity.getId());
    }

    public TeamMember toTeamMember() {
        TeamMember entity = new TeamMember();
        entity.setObjectId(getObjectId());
        entity.setId(getItemId());
        return entity;
    }
}
