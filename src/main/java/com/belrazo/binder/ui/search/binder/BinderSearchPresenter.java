package com.belrazo.binder.ui.search.binder;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface BinderSearchPresenter extends MvpPresenter<BinderSearchView, BinderObject> {

    void search(String keywords);
}
