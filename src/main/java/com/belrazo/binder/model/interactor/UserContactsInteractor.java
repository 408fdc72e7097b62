package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.UserContactSearchItem;
import com.belrazo.binder.ui.vo.UserContactVO;
import com.belrazo.isdk.MxBinderSdk;
import java.util.Collection;
import java.util.List;

public interface UserContactsInteractor extends Interactor {

    void init(MxBinderSdk binderSdk, OnUserContactCallback callback);

    void subscribe(Interactor.Callback<Collection<UserContact>> callback);

    void retrieveContacts(Interactor.Callback<Collection<UserContact>> callback);

    void addContact(UserContactVO userContactVO, Interactor.Callback<UserContact> callback);

    void addContactWithUserId(String userId, Interactor.Callback<UserContact> callback);

    void search(String key, Interactor.Callback<List<UserContactSearchItem>> callback);

    UserObject getContactByPhoneNum(String phoneNum);

    UserObject getContactByUserId(String userId);

    void cleanup();

    interface OnUserContactCallback {
        void onContactsCreated(List<UserContact> contacts);

        void onContactsUpdated(List<UserContact> contacts);

        void onContactsDeleted(List<UserContact> contacts);
    }
}
