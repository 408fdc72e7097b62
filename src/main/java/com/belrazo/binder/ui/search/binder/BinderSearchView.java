package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.ui.base.MvpView;

public interface BinderSearchView extends MvpView {

    void showMentionsCount(int count);

    void showStarredItemsCount(int count);

    void showMessagesResultCount(int count);

    void showPagesResultCount(int count);

    void showTodoResultCount(int count);
}
