package com.belrazo.binder.ui.page;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Keeps a page subscribed while it is shown.
 */
public interface PagePresenter<V extends PageView> extends MvpPresenter<V, BinderPage> {
}
