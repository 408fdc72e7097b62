package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface BindersResultPresenter extends MvpPresenter<BindersResultView, Void> {

    void startConversation(String email, String id);

    void searchInBinder(UserBinder binder);

    void search(String keyword);
}
