package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

public interface BindersResultView extends MvpView {

    void onSearchRequestSuccess(List<UserBinder> binders, String keyword, boolean fromEntity);

    void onSearchRequestFailed(int errorCode, String errorMessage, String keyword);

    void startConversation(String peerEmail, String peerId);

    void onBinderSearchRequestSuccess(List<BinderFeed> feeds, List<BinderPage> pages, List<BinderFile> files, List<BinderTodo> todos, UserBinder binder, String keyword);

    void onBinderSearchRequestFailed(int errorCode, String errorMessage, UserBinder binder, String keyword);
}
