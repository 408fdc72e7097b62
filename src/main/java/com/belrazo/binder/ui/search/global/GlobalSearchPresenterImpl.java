/*
 * Presenter behind the global search screen: it keeps running counts of mentioned and favorited
 * feeds from their interactors, forwards result counts that arrive on the event bus, and starts a
 * query across contacts, teams and, for organization members, business contacts. initialize must
 * run first to build the interactors and register on the bus; cleanup releases the mention and
 * favorite interactors and unregisters. The view is attached with onViewCreate and cleared with
 * onViewDestroy, and every callback checks it for null, while search requires it.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.interactor.FavoritesInteractor;
import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.model.interactor.GlobalSearchInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MentionsInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserFavoritesInteractorImpl;
import com.belrazo.binder.model.interactor.UserMentionsInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.eventbus.GlobalSearchEvent;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class GlobalSearchPresenterImpl implements
        FavoritesInteractor.OnFavoriteFeedCallback, MentionsInteractor.OnMentionFeedCallback, GlobalSearchPresenter {

    private GlobalSearchView view;
    private GlobalSearchInteractor globalSearchInteractor;
    private MentionsInteractor mentionsInteractor;
    private FavoritesInteractor favoritesInteractor;

    /**
     * Running totals that start at zero and move by the size of each created or deleted batch; for
     * example 3 created then 1 deleted gives 2. Update callbacks leave them unchanged.
     */
    private int mentionsCount;
    private int starredItemsCount;

    private static final String TAG = GlobalSearchPresenterImpl.class.getSimpleName();

    public GlobalSearchPresenterImpl() { }

    @Override
    public void initialize(Void arg0) {

        mentionsInteractor = new UserMentionsInteractorImpl();
        favoritesInteractor = new UserFavoritesInteractorImpl();

        MyProfileInteractor profileInteractor = MyProfileInteractorImpl.getInstance();
        // With no profile interactor the two interactors exist but are never given a user or
        // callback, so no counts arrive.
        if (profileInteractor != null) {
            mentionsInteractor.init(profileInteractor.getCurrentUser(), this);
            favoritesInteractor.init(profileInteractor.getCurrentUser(), this);
        }

        globalSearchInteractor = new GlobalSearchInteractorImpl();

        // Registration enables the @Subscribe handler below; cleanup must unregister, since the
        // bus keeps a reference to this presenter.
        BusProvider.getInstance().register(this);
    }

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

        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // The event tag is cast to Integer, so these ids must carry an Integer count or the cast
        // throws.
        switch (event.getId()) {
            // binder result count update
            case 154:
                if (view != null) {
                    view.showBindersResultCount((Integer)event.getTag());
                }
                break;
            // contact result count update
            case 155:
                if (view != null) {
                    view.showContactsResultCount((Integer)event.getTag());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreate(GlobalSearchView view) {
        this.view = view;
    }

    @Override
    public void onMentionFeedsDeleted(List<BinderFeed> feeds) {
        // A null batch leaves the count as is but still pushes the current total to the view.
        if(feeds != null) {
            mentionsCount -= feeds.size();
        }

        if (view != null) {
            view.showMentionsCount(mentionsCount);
        }
    }

    @Override
    public void onMentionFeedsCreated(List<BinderFeed> feeds) {
        if(feeds != null) {
            mentionsCount += feeds.size();
        }

        if (view != null) {
            view.showMentionsCount(mentionsCount);
        }
    }

    @Override
    public void onMentionFeedsUpdated(List<BinderFeed> feeds) {

    }

    @Override
    public void onFavoriteFeedsDeleted(List<BinderFeed> feeds) {
        if(feeds != null) {
            starredItemsCount -= feeds.size();
        }

        if (view != null) {
            view.showStarredItemsCount(starredItemsCount);
        }
    }

    @Override
    public void onFavoriteFeedsUpdated(List<BinderFeed> feeds) {

    }

    @Override
    public void onFavoriteFeedsCreated(List<BinderFeed> feeds) {
        if(feeds != null) {
            starredItemsCount += feeds.size();
        }

        if (view != null) {
            view.showStarredItemsCount(starredItemsCount);
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void search(String query) {
        // Callers must attach the view first; the callbacks below check view again because they
        // may complete after it is cleared.
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }

        // Shared by every callback of this query, so each report shows the cumulative total: with
        // 3 new contacts, 2 teams and 4 business contacts of which 1 is already listed, the view
        // sees 3, 5 and 8 if the callbacks finish in that order.
        final AtomicInteger count = new AtomicInteger(0);

        MyProfileInteractor profileInteractor = MyProfileInteractorImpl.getInstance();
        final boolean enableSearchInOrgContacts = (profileInteractor != null && profileInteractor.isOrgMember());

        // Collects results from both contact searches so an entry found by both is counted once,
        // using the objects' equals; a copy-on-write list lets callbacks on different threads read
        // and add without external locking.
        final List<Object> contacts = new CopyOnWriteArrayList<>();

        globalSearchInteractor.searchContacts(query, new Interactor.Callback<List<UserContact>>() {
            @Override
            public void onCompleted(List<UserContact> data) {
                if(data != null) {
                    int localCount = 0;
                    for (UserContact c : data) {
                        if (!contacts.contains(c)) {
                            contacts.add(c);
                            localCount++;
                        }
                    }
                    count.getAndAdd(localCount);
                }
                if(view != null) {
                    view.showContactsResultCount(count.get());
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {

            }
        });

        globalSearchInteractor.searchTeams(query, new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                // Team results are counted but not added to the shared list, so they are not
                // deduplicated.
                List data = (List) result;
                if(data != null) {
                    count.getAndAdd(data.size());
                }
                if(view != null) {
                    view.showContactsResultCount(count.get());
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {

            }
        });

        if(enableSearchInOrgContacts) {
            // The progress indicator covers only the business-contact search and is hidden on both
            // completion and error.
            view.showProgress();
            globalSearchInteractor.searchBusinessContacts(query, new Interactor.Callback<List<BizGroupMember>>() {
                @Override
                public void onCompleted(List<BizGroupMember> data) {

                    if(data != null && data != null) {
                        int localCount = 0;
                        for (BizGroupMember bgm : data) {
                            if (!contacts.contains(bgm)) {
                                contacts.add(bgm);
                                localCount++;
                            }
                        }
                        count.getAndAdd(localCount);
                    }
                    if(view != null) {
                        view.hideProgress();
                        view.showContactsResultCount(count.get());
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    if(view != null) {
                        view.hideProgress();
                    }
                }
            });
        }

        // Posted right after the searches are started, not after they complete.
        GlobalSearchEvent event = new GlobalSearchEvent(query);
        BusProvider.getInstance().post(event);
    }
}
