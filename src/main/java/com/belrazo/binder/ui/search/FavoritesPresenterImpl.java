/*
 * Presents a favorites list and answers the row adapter's questions about titles, thumbnails,
 * unfavoriting and opening a feed. initialize picks an interactor from the entity type: a
 * BinderObject gets BinderFavoritesInteractorImpl, and any other entity gets
 * UserFavoritesInteractorImpl. onViewCreate then shows progress and subscribes; the callback
 * pushes the feed list to the view and hides progress. initialize must run before onViewCreate,
 * because a null interactor means nothing is subscribed. onViewDestroy and cleanup clear the view
 * and the interactor, and every later path checks them for null.
 */
package com.belrazo.binder.ui.search;

import android.content.Context;
import android.text.format.DateUtils;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFavoritesInteractorImpl;
import com.belrazo.binder.model.interactor.FavoritesInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserFavoritesInteractorImpl;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.util.Log;

import java.util.List;

public class FavoritesPresenterImpl implements FavoritesPresenter, PinFavoriteAdapter.OnPinFavoriteProvider {

    /**
     * Tag used for the warning logged when jumpToFeed runs without a view.
     */
    private static final String logTag = "FavoritesPresenterImpl";

    private FavoritesView view;
    private FavoritesInteractor interactor;

    /**
     * Set by initialize. It chooses the title format in getTitle and the branch taken in
     * jumpToFeed.
     */
    private boolean isUserFavorites;

    @Override
    public void initialize(EntityBase entity) {
        if (entity instanceof BinderObject) {
            isUserFavorites = false;
            interactor = new BinderFavoritesInteractorImpl();
        } else {
            isUserFavorites = true;
            interactor = new UserFavoritesInteractorImpl();
        }
        // The interactor receives the entity here, before onViewCreate subscribes to it.
        interactor.init(entity, null);

    }

    @Override
    public void cleanup() {
        // The null check lets cleanup run twice or before initialize. Clearing the field turns
        // later onViewCreate and unfavoriteFeed calls into no-ops.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void onViewCreate(FavoritesView view) {
        this.view = view;
        // A null view is accepted; progress is simply not shown.
        if (this.view != null) {
            this.view.showProgress();
        }
        if (interactor != null) {
            // The callback reads presenter.view when it fires, not when it was registered. A view
            // cleared by onViewDestroy in the meantime is therefore skipped.
            final FavoritesPresenterImpl presenter = this;
            interactor.subscribe(new Interactor.Callback<List<BinderFeed>>() {
                @Override
                public void onCompleted(List<BinderFeed> result) {
                    List<BinderFeed> favorites = result;
                    if (presenter.view != null) {
                        presenter.view.setListItems(favorites);
                        presenter.view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // An error only hides the spinner and leaves the current list untouched.
                    if (presenter.view != null) {
                        presenter.view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void onViewDestroy() {
        // Callbacks and jumpToFeed test this field, so clearing it stops them from touching a
        // destroyed view.
        this.view = null;
    }

    @Override
    public String getTitle(Context context, DecoratedFeed decoratedFeed) {
        String strTitle;
        BinderFeed pin = decoratedFeed.getOriginalFeed();
        // User favorites show the actor's first name and the binder title. Binder favorites show
        // the first name and the favorite timestamp with date, time and year, using the system
        // 12/24-hour setting and capitalised AM/PM. The parts are joined by a bullet with two
        // spaces on each side.
        if (isUserFavorites) {
            // feed first name | binder name
            strTitle = String.format("%s  \u2022  %s", BinderFeedUtil.getActorFirstName(pin),
                    BinderUtil.getDisplayTitle(pin));
        } else {
            // feed first name | favorite time stamp
            strTitle = String.format("%s  \u2022  %s", BinderFeedUtil.getActorFirstName(pin),
                    DateUtils.formatDateTime(context, pin.getFavoriteTimestamp(),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                                    | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_CAP_AMPM
                                    | AndroidUtils.getSystemHourFormat(context)));
        }
        return strTitle;
    }

    @Override
    public boolean hasThumbnail(DecoratedFeed decoratedFeed) {
        // no thumbnail in pins
        return false;
    }

    @Override
    public void unfavoriteFeed(BinderFeed decoratedFeed) {
        if (interactor != null) {
            // Both outcomes are ignored, so this method never changes the view itself.
            interactor.unfavoriteFeed(decoratedFeed, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    // do nothing
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // do nothing
                }
            });
        }
    }

    @Override
    public void jumpToFeed(BinderFeed decoratedFeed) {
        // Without a view there is nowhere to navigate, so the call is logged and dropped.
        if (view == null) {
            Log.w(logTag, "jumpToFeed(), <mView> cannot be null!");
            return;
        }
        // User favorites open the binder through the view. Binder favorites close the view and
        // post an ActionEvent carrying the feed and code 128 on the shared bus.
        if (isUserFavorites) {
            view.openBinder(decoratedFeed);
        } else {
            view.close();
            ActionEvent actionEvent = new ActionEvent(decoratedFeed, 128);
            BusProvider.getInstance().post(actionEvent);
        }
    }

}
