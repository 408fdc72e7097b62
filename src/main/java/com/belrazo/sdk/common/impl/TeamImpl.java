/*
 * Wraps a UserTeam as the public Team model, copying its id, name, members and owner once at
 * construction so the getters return those snapshots. Members are wrapped as UserImpl, and the
 * owner is the first member flagged as owner. Parcelling keeps only the id and object id, and the
 * CREATOR rebuilds a team from a new UserTeam given just those two values.
 */
package com.belrazo.sdk.common.impl;

import android.os.Parcel;

import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.sdk.common.model.Team;
import com.belrazo.sdk.common.model.User;

import java.util.ArrayList;
import java.util.List;

public class TeamImpl implements Team {
    private final UserTeam userTeam;
    private final String teamId;
    private final String teamName;
    private final List<User> members;
    private final User owner;

    public TeamImpl(UserTeam userTeam) {
        this.userTeam = userTeam;
        teamId = this.userTeam.getTeamId();
        teamName = this.userTeam.getName();
        members = loadMembers();
        owner = loadOwner();
    }

    @Override
    public String getTeamId() {
        return teamId;
    }

    @Override
    public List<User> getMembers() {
        return members;
    }

    @Override
    public User getOwner() {
        return owner;
    }

    @Override
    public String getTeamName() {
        return teamName;
    }

    private List<User> loadMembers() {
        List<User> members = new ArrayList<>();
        // A null team yields an empty member list rather than null.
        if (userTeam == null) {
            return members;
        }

        for (TeamMember m : userTeam.getMembers()) {
            members.add(new UserImpl(m));
        }

        return members;
    }

    /**
     * Returns null when no member is flagged as owner; with several owners only the first in
     * iteration order is used.
     */
    private User loadOwner() {
        User owner = null;
        for (TeamMember m : userTeam.getMembers()) {
            if (m.isOwner()) {
                owner = new UserImpl(m);
                break;
            }
        }

        return owner;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reads in createFromParcel: id first, then object id.
        dest.writeString(userTeam.getId());
        dest.writeString(userTeam.getObjectId());
    }

    public static final Creator<TeamImpl> CREATOR = new Creator<TeamImpl>() {

        @Override
        public TeamImpl[] newArray(int size) {
            return new TeamImpl[size];
        }

        @Override
        public TeamImpl createFromParcel(Parcel source) {
            String id = source.readString();
            String objectId = source.readString();

            UserTeam userTeam = new UserTeam();
            userTeam.setId(id);
            userTeam.setObjectId(objectId);

            return new TeamImpl(userTeam);
        }
    };

}
