package com.belrazo.binder.ui.search;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface FavoritesPresenter extends MvpPresenter<FavoritesView, EntityBase> {

    void unfavoriteFeed(BinderFeed decoratedFeed);

    void jumpToFeed(BinderFeed decoratedFeed);
}
