package com.belrazo.binder.ui.base;

public interface MvpPresenter<T extends MvpView, V> {

    void initialize(V data);

    void onViewCreate(T view);

    void onViewDestroy();

    void cleanup();
}
