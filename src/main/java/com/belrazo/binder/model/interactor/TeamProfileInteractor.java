package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;
import java.util.List;

public interface TeamProfileInteractor extends Interactor {

    void init(UserTeam team, TeamProfileInteractor.OnTeamProfileCallback callback);

    void subscribe();

    void unsubscribe();

    void updateTeamName(String name, Interactor.Callback<UserTeam> teamCallback);

    void deleteTeam(Interactor.Callback<UserTeam> teamCallback);

    void addMembers(InviteesVO invitees, Interactor.Callback<Void> teamCallback);

    void removeMember(TeamMember member, Interactor.Callback<TeamMember> teamCallback);

    void setAsTeamOwner(TeamMember member, Interactor.Callback<TeamMember> teamCallback);

    void leaveTeam(Interactor.Callback<Void> teamCallback);

    void subscribeTeamMembers(Interactor.Callback<List<TeamMember>> teamCallback);

    void cleanup();

    interface OnTeamProfileCallback {
        void onTeamOwnerChanged(TeamMember owner);

        void onTeamUpdated();

        void onTeamMembersAdded(List<TeamMember> members);

        void onTeamMembersUpdated(List<TeamMember> members);

        void onTeamMembersRemoved(List<TeamMember> members);
    }
}
