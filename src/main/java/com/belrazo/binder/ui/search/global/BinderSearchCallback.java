/*
 * Forwards the outcome of a search inside one binder to the presenter's view, adding the binder
 * taken from the BinderLoadCallback so the view can find that binder's row; results are dropped
 * when no view is attached.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.BinderSearchInteractor;

import java.util.List;

final class BinderSearchCallback implements BinderSearchInteractor.OnSearchCallback {
    private BinderLoadCallback callback;

    BinderSearchCallback(BinderLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSearchRequestSuccess(List<BinderFeed> feeds, List<BinderPage> pages, List<BinderFile> files,
                                                List<BinderTodo> todos, String keyword) {
        if (callback.presenter.view != null) {
            // Passes on the keyword that the search itself reported.
            callback.presenter.view.onBinderSearchRequestSuccess(feeds, pages, files, todos, callback.binder, keyword);
        }
    }

    @Override
    public final void onSearchRequestFailed(int errorCode, String errorMessage) {
        if (callback.presenter.view != null) {
            // The failure path has no keyword from the search, so it reports the presenter's
            // current keyword instead.
            callback.presenter.view.onBinderSearchRequestFailed(errorCode, errorMessage, callback.binder, callback.presenter.keyword);
        }
    }
}
