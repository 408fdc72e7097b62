/*
 * Runs a global binder search in two parts for the attached view: binders whose display title
 * contains the keyword are picked from the locally retrieved list and delivered with fromEntity
 * false, then a server search is started whose results come back with fromEntity true. Searching
 * inside a single binder loads it through a new BinderInteractor, whose BinderLoadCallback then
 * runs the binder search and reports through BinderSearchCallback. initialize must come first,
 * since it creates the interactors and registers for GlobalSearchEvent on the event bus; cleanup
 * undoes both.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderSearchInteractor;
import com.belrazo.binder.model.interactor.BinderSearchInteractorImpl;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.GlobalSearchInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.eventbus.GlobalSearchEvent;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class BindersResultPresenterImpl implements BindersResultPresenter {
    private final static String TAG = BindersResultPresenterImpl.class.getSimpleName();

    /**
     * The package-private fields view, binderSearchInteractor and keyword are read by the callback
     * classes; view is null whenever no view is attached, and every call into it is guarded.
     */
    BindersResultView view;
    private GlobalSearchInteractor globalSearchInteractor;
    BinderSearchInteractor binderSearchInteractor;
    private UserBindersInteractor userBindersInteractor;
    private List<BinderInteractor> binderInteractors;
    /**
     * The latest keyword; in-binder searches use its value at the moment their binder finishes
     * loading.
     */
    String keyword;
    private int searchOffset = 0;

    @Override
    public void search(final String keyword) {
        this.keyword = keyword;
        searchOffset = 0;

        final List<UserBinder> findBinders = new ArrayList<>();
        if (userBindersInteractor != null) {
            // findBinders is handed to the view right after retrieveBinders returns, so only
            // matches the callback has added by then are turned into rows.
            userBindersInteractor.retrieveBinders(true, new LocalBinderMatchCallback(this, keyword, findBinders));
        }
        Log.d(TAG, "getLocalMatchedBinders(), total number={}", findBinders.size());
        if (view != null) {
            view.onSearchRequestSuccess(findBinders, keyword, false);
        }
        if (view != null) {
            view.showProgress();
            // Started only while a view is attached; the callbacks check the view again because it
            // may be cleared before they run. The arguments 0 and 200 are fixed.
            globalSearchInteractor.searchBinders(keyword, 0, 200, new Interactor.Callback<List<UserBinder>>() {
                @Override
                public void onCompleted(List<UserBinder> results) {
                    if (view != null) {
                        view.hideProgress();
                        view.onSearchRequestSuccess(results, keyword, true);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (view != null) {
                        view.hideProgress();
                        view.onSearchRequestFailed(errorCode, errorMessage, keyword);
                    }
                }
            });
        }
    }

    @Override
    public void searchInBinder(final UserBinder binder) {
        BinderInteractor interactor = new BinderInteractorImpl();
        // The callback is bound to this binder so the result can be matched to its row, and the
        // interactor is kept so cleanup can release it.
        interactor.init(new BinderLoadCallback(this, binder));
        interactor.load(binder, null);
        binderInteractors.add(interactor);
    }

    @Override
    public void initialize(Void parameter) {
        globalSearchInteractor = new GlobalSearchInteractorImpl();
        userBindersInteractor = new UserBindersInteractorImpl();
        binderSearchInteractor = new BinderSearchInteractorImpl();
        binderInteractors = new ArrayList<>();

        BusProvider.getInstance().register(this);
    }

    @Override
    public void cleanup() {
        // The view reference is left in place here; onViewDestroy is what clears it.
        this.keyword = null;

        BusProvider.getInstance().unregister(this);

        if (binderInteractors != null) {
            for (BinderInteractor interactor : binderInteractors) {
                interactor.cleanup();
            }
            binderInteractors.clear();
        }

        if (globalSearchInteractor != null) {
            globalSearchInteractor = null;
        }
        if (binderSearchInteractor != null) {
            binderSearchInteractor = null;
        }
        if (userBindersInteractor != null) {
            userBindersInteractor.cleanup();
            userBindersInteractor = null;
        }
    }

    @Override
    public void onViewCreate(BindersResultView view) {
        this.view = view;
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    /**
     * Otto subscriber: every GlobalSearchEvent starts a fresh search with its keyword, replacing
     * the stored keyword.
     */
    @Subscribe
    public void onSubscribeEvent(GlobalSearchEvent globalSearchEvent) {
        String keyword = globalSearchEvent.getKeyword();
        search(keyword);
    }

    @Override
    public void startConversation(String email, String id) {
        if (view != null) {
            view.startConversation(email, id);
        }
    }
}
