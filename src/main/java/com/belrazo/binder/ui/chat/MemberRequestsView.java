package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface MemberRequestsView extends MvpView {

    void setListItems(List<BinderFeed> feeds);

    void notifyItemsCreated(List<BinderFeed> feeds);

    void notifyItemsUpdated(List<BinderFeed> feeds);

    void close();
}
