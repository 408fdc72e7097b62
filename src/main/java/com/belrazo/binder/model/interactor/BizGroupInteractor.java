package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.BizGroupUnit;
import com.belrazo.binder.model.entity.UserTeam;
import java.util.Collection;
import java.util.List;

public interface BizGroupInteractor extends Interactor {

    void setOnPublicTeamCallback(OnPublicTeamCallback callback);

    void retrieveRootGroupUnits(Interactor.Callback<Collection<BizGroupUnit>> callback);

    void subscribePublicTeam(Interactor.Callback<Collection<UserTeam>> callback);

    void retrieveGroupMembers(BizGroupUnit groupUnit, int start, int limit, Interactor.Callback<List<BizGroupMember>> callback);

    void searchGroupUnits(BizGroupUnit groupUnit, String keyword, Interactor.Callback<List<BizGroupUnit>> callback);

    void searchGroupMembers(BizGroupUnit unit, String keyword, int start, int limit, Interactor.Callback<List<BizGroupMember>> callback);

    void cleanup();

    interface OnPublicTeamCallback {
        void onTeamsCreated(List<UserTeam> teams);

        void onTeamsUpdated(List<UserTeam> teams);

        void onTeamsDeleted(List<UserTeam> teams);
    }
}
