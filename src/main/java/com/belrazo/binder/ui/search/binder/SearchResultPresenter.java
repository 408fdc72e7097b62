package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface SearchResultPresenter extends MvpPresenter<ResultView, Void> {
}
