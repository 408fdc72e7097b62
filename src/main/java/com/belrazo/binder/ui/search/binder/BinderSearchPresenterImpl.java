/*
 * Collects counts for the binder search screen and passes them to the view. initialize creates the
 * mentions, favorites and search interactors for one binder and registers this object for their
 * feed changes. onViewCreate shows progress and subscribes to mentions and favorites, and the
 * shared latch lets progress be hidden only after both have reported, by success or error. Later
 * created or deleted callbacks move the stored counts by list size and push the new totals. search
 * sends a keyword query, reports per-tab counts with pages and files added together, and posts the
 * keywords on the event bus.
 */
package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.AbsFavoritesInteractor;
import com.belrazo.binder.model.interactor.AbsMentionsInteractor;
import com.belrazo.binder.model.interactor.BinderFavoritesInteractorImpl;
import com.belrazo.binder.model.interactor.BinderMentionsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderSearchInteractor;
import com.belrazo.binder.model.interactor.BinderSearchInteractorImpl;
import com.belrazo.binder.model.interactor.FavoritesInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MentionsInteractor;
import com.belrazo.binder.ui.eventbus.BinderSearchEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.util.Log;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class BinderSearchPresenterImpl implements BinderSearchPresenter, FavoritesInteractor.OnFavoriteFeedCallback, MentionsInteractor.OnMentionFeedCallback {

    static final String logTag = "BinderSearchPresenterImpl";

    BinderSearchView view;
    /**
     * Recreated on every onViewCreate. It is counted down once per interactor, on success, on
     * error, or at once when that interactor is null.
     */
    CountDownLatch latch;
    /**
     * Both counts are reset to 0 in onViewCreate, set from the subscription list size, then raised
     * or lowered by the created and deleted callbacks. No lower bound is applied.
     */
    int mentionCount;
    int starredCount;

    private AbsMentionsInteractor mentionsInteractor;
    private AbsFavoritesInteractor favoritesInteractor;
    private BinderSearchInteractor searchInteractor;
    private BinderObject binderObject;

    /**
     * Must run before onViewCreate. If it has not run, both interactors are null, no subscription
     * is made, and the latch is counted down at once. Passing this to init routes later feed
     * changes to the on*Feeds* methods below.
     */
    @Override
    public void initialize(BinderObject model) {

        this.binderObject = model;

        mentionsInteractor = new BinderMentionsInteractorImpl();
        mentionsInteractor.init(model, this);

        favoritesInteractor = new BinderFavoritesInteractorImpl();
        favoritesInteractor.init(model, this);

        searchInteractor = new BinderSearchInteractorImpl();
    }

    /**
     * Releases and nulls the mentions and favorites interactors; the search interactor is kept.
     * Any later onViewCreate then skips both subscriptions.
     */
    @Override
    public void cleanup() {
        if (mentionsInteractor != null) {
            mentionsInteractor.cleanup();
            mentionsInteractor = null;
        }
        if (favoritesInteractor != null) {
            favoritesInteractor.cleanup();
            favoritesInteractor = null;
        }
    }

    @Override
    public void onViewCreate(BinderSearchView view) {
        this.view = view;

        this.view.showProgress();

        // The count of 2 matches the two subscriptions below. If either interactor is null, its
        // countdown happens at once.
        latch = new CountDownLatch(2);
        mentionCount = 0;
        starredCount = 0;

        if (mentionsInteractor != null) {
            mentionsInteractor.subscribe(new Interactor.Callback<List<BinderFeed>>() {
                @Override
                public void onCompleted(List<BinderFeed> feeds) {
                    // A null list counts as zero mentions.
                    if (feeds != null) {
                        mentionCount = feeds.size();
                    } else {
                        mentionCount = 0;
                    }

                    // The latch is counted down before the view update; progress is hidden after
                    // showMentionsCount runs.
                    latch.countDown();

                    if (BinderSearchPresenterImpl.this.view != null) {
                        BinderSearchPresenterImpl.this.view.showMentionsCount(mentionCount);
                    }
                    hideProgressIfLoaded();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // On error, mentionCount keeps the 0 set in onViewCreate and the view is not
                    // told a count; only the latch advances.
                    Log.i(logTag, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                    latch.countDown();
                    hideProgressIfLoaded();
                }
            });
        } else {
            latch.countDown();
        }

        if (favoritesInteractor != null) {
            favoritesInteractor.subscribe(new Interactor.Callback<List<BinderFeed>>() {
                @Override
                public void onCompleted(List<BinderFeed> feeds) {
                    if (feeds != null) {
                        starredCount = feeds.size();
                    } else {
                        starredCount = 0;
                    }

                    latch.countDown();

                    if (BinderSearchPresenterImpl.this.view != null) {
                        BinderSearchPresenterImpl.this.view.showStarredItemsCount(starredCount);
                    }
                    hideProgressIfLoaded();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.i(logTag, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                    latch.countDown();
                    hideProgressIfLoaded();
                }
            });
        } else {
            latch.countDown();
        }

        // The calling thread is not blocked; progress is hidden once both counts have arrived.
        hideProgressIfLoaded();
    }

    /**
     * Called after every countdown and once more at the end of onViewCreate, so whichever call
     * first sees the count at zero hides progress. For example, with both interactors null the
     * latch reaches 0 inside onViewCreate and progress is hidden there.
     */
    private void hideProgressIfLoaded() {
        if (latch != null && latch.getCount() == 0 && view != null) {
            view.hideProgress();
        }
    }

    /**
     * After this, callbacks still update the counts, but every view call is skipped by its null
     * check.
     */
    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    /**
     * Progress shown here is hidden only by the search callbacks, on success or on failure.
     */
    @Override
    public void search(String keywords) {
        if (view != null) {
            view.showProgress();
        }

        searchInteractor.search(keywords, binderObject, new BinderSearchInteractor.OnSearchCallback(){

            @Override
            public void onSearchRequestSuccess(List<BinderFeed> feeds, List<BinderPage> pages, List<BinderFile> files, List<BinderTodo> todos, String searchString) {
                if (view != null) {
                    view.hideProgress();

                    if (feeds != null) {
                        view.showMessagesResultCount(feeds.size());
                    } else {
                        view.showMessagesResultCount(0);
                    }

                    if (pages != null) {
                        view.showPagesResultCount(pages.size());
                    } else {
                        view.showPagesResultCount(0);
                    }

                    // Files are added to the pages tab. For example, 3 pages and 2 files first
                    // label the tab with 3, then with 5. With null pages and 2 files, it shows 0
                    // and then 2.
                    if (files != null) {
                        if (pages != null) {
                            view.showPagesResultCount(pages.size() + files.size());
                        } else {
                            view.showPagesResultCount(files.size());
                        }
                    }

                    if (todos != null) {
                        view.showTodoResultCount(todos.size());
                    } else {
                        view.showTodoResultCount(0);
                    }
                }
            }

            @Override
            public void onSearchRequestFailed(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });

        // The event is posted as soon as the request is sent, before any result arrives, and
        // whether or not a view is attached.
        BinderSearchEvent event = new BinderSearchEvent(keywords);
        BusProvider.getInstance().post(event);
    }

    /**
     * Updated mentions leave mentionCount unchanged.
     */
    @Override
    public void onMentionFeedsUpdated(List<BinderFeed> feeds) {

    }

    /**
     * For example, a count of 5 with 2 deleted mentions becomes 3. A null list leaves the count as
     * it is, but the view is still refreshed.
     */
    @Override
    public void onMentionFeedsDeleted(List<BinderFeed> feeds) {
        if (feeds != null) {
            mentionCount = mentionCount - feeds.size();
        }

        if (view != null) {
            view.showMentionsCount(mentionCount);
        }
    }

    @Override
    public void onMentionFeedsCreated(List<BinderFeed> feeds) {
        if (feeds != null) {
            mentionCount = mentionCount + feeds.size();
        }

        if (view != null) {
            view.showMentionsCount(mentionCount);
        }
    }

    /**
     * Updated favorites leave starredCount unchanged.
     */
    @Override
    public void onFavoriteFeedsUpdated(List<BinderFeed> feeds) {

    }

    /**
     * Same arithmetic as for mentions: a count of 4 with 1 new favorite becomes 5.
     */
    @Override
    public void onFavoriteFeedsCreated(List<BinderFeed> feeds) {
        if (feeds != null) {
            starredCount = starredCount + feeds.size();
        }

        if (view != null) {
            view.showStarredItemsCount(starredCount);
        }
    }

    @Override
    public void onFavoriteFeedsDeleted(List<BinderFeed> feeds) {
        if (feeds != null) {
            starredCount = starredCount - feeds.size();
        }

        if (view != null) {
            view.showStarredItemsCount(starredCount);
        }
    }
}
