package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.UserContactSearchItem;
import java.util.Collection;
import java.util.List;

public interface UserTeamsInteractor extends Interactor {

    void setOnUserTeamCallback(OnUserTeamCallback callback);

    void subscribe(Interactor.Callback<Collection<UserTeam>> callback);

    void retrieveTeams(Interactor.Callback<Collection<UserTeam>> callback);

    void createTeam(String teamName, Interactor.Callback<UserTeam> callback);

    UserObject getContactByPhoneNum(String phoneNum);

    UserObject getContactByUserId(String userId);

    void search(String keyword, Interactor.Callback<List<UserContactSearchItem>> callback);

    void cleanup();

    interface OnUserTeamCallback {
        void onTeamsCreated(List<UserTeam> teams);

        void onTeamsUpdated(List<UserTeam> teams);

        void onTeamsDeleted(List<UserTeam> teams);
    }
}
