/*
 * Connects search events from the shared bus to a BinderSearchInteractor and relays results to a
 * ResultView, always for the one binder given at construction. initialize must run first, since it
 * creates the interactor and registers for BinderSearchEvent; each event calls performSearch,
 * which resets the view and then waits for the interactor's callback. The last keyword is
 * remembered so a view attached later through onViewCreate reruns it, and cleanup forgets it.
 */
package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.BinderSearchInteractor;
import com.belrazo.binder.model.interactor.BinderSearchInteractorImpl;
import com.belrazo.binder.ui.eventbus.BinderSearchEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.squareup.otto.Subscribe;

import java.util.List;

public class SearchResultPresenterImpl implements SearchResultPresenter {

    private static final String TAG = SearchResultPresenterImpl.class.getSimpleName();

    private ResultView view;
    private BinderSearchInteractor searchInteractor;
    private final BinderObject binderObject;
    /**
     * Last keyword searched; null before any search and after cleanup.
     */
    private String keyword;

    public SearchResultPresenterImpl(BinderObject binderObject) {
        this.binderObject = binderObject;
    }

    @Override
    public void initialize(Void arg) {
        searchInteractor = new BinderSearchInteractorImpl();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void cleanup() {
        keyword = null;
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(ResultView view) {
        this.view = view;
        // Replays a search that was requested while no view was attached.
        if (keyword != null) {
            performSearch(keyword);
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Subscribe
    public void onSubscribeEvent(BinderSearchEvent event) {
        performSearch(event.getKeyword());
    }

    private void performSearch(String keyword) {
        this.keyword = keyword;
        if (view != null) {
            // Called with null lists and loadMoreEnabled false to signal that a new search has
            // started, so the view can clear old rows before the real results arrive with true.
            view.onBinderSearchRequestSuccess(null, null, null, null, this.binderObject, keyword, false);

            view.showProgress();
        }
        // The callbacks read view when they fire, so results arriving after onViewDestroy are
        // dropped.
        searchInteractor.search(keyword, binderObject, new BinderSearchInteractor.OnSearchCallback() {
            @Override
            public void onSearchRequestSuccess(List<BinderFeed> feed, List<BinderPage> pages,
                                               List<BinderFile> files, List<BinderTodo> todos,
                                               String keyword) {
                if (view != null) {
                    view.hideProgress();
                    view.onBinderSearchRequestSuccess(feed, pages, files, todos, binderObject, keyword, true);
                }
            }

            @Override
            public void onSearchRequestFailed(int code, String error) {
                if (view != null) {
                    view.hideProgress();
                    // This callback carries no keyword, so the keyword that started this search is
                    // passed back.
                    view.onBinderSearchRequestFailed(code, error, binderObject, keyword);
                }
            }
        });
    }
}
