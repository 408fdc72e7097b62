package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;

import java.util.List;

/**
 * Searches one binder's messages, pages, files and todos for a keyword.
 */
public interface BinderSearchInteractor extends Interactor {

    void search(String keyword, BinderObject binder, OnSearchCallback callback);

    interface OnSearchCallback {
        void onSearchRequestSuccess(List<BinderFeed> feeds, List<BinderPage> pages, List<BinderFile> files, List<BinderTodo> todos, String keyword);

        void onSearchRequestFailed(int errorCode, String errorMessage);
    }
}
