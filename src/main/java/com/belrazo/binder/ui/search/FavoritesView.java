package com.belrazo.binder.ui.search;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

public interface FavoritesView extends MvpView {

    void setListItems(List<BinderFeed> itemList);

    void openBinder(BinderFeed itemList);

    void close();
}
