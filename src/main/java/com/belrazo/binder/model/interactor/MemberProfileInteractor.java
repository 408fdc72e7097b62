package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.isdk.MxBinderSdk;
import java.util.List;

public interface MemberProfileInteractor extends Interactor {

    void init(MxBinderSdk binderSdk, UserObject user);

    void cleanup();

    void fetchSharedBinders(Interactor.Callback<List<UserBinder>> callback);

    void lookupEmailStatus(Interactor.Callback<Integer> callback);

    void removeContact(Interactor.Callback<UserObject> callback);

    void startConversation(UserObject user, Interactor.Callback<UserBinder> callback);

}
