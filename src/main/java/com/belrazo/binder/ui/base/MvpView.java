package com.belrazo.binder.ui.base;

public interface MvpView {

    void showProgress();

    void hideProgress();

    void showError(String message);
}
