package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserTeam;
import java.util.List;

public interface GlobalSearchInteractor extends Interactor {

    void searchBinders(String keyword, Interactor.Callback<List<UserBinder>> callback);

    void searchBinders(String keyword, int fromIndex, int size, Interactor.Callback<List<UserBinder>> callback);

    void searchContacts(String keyword, Interactor.Callback<List<UserContact>> callback);

    void searchTeams(String keyword, Interactor.Callback<List<UserTeam>> callback);

    void searchBusinessContacts(String keyword, Interactor.Callback<List<BizGroupMember>> callback);

}
