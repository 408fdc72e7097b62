/*
 * Ties a presenter to the fragment lifecycle, telling it when the view goes away, then cleaning it
 * up and dropping it when the fragment is destroyed.
 */
package com.belrazo.binder.ui.base;

public class MvpFragment<P extends MvpPresenter> extends MXFragment implements MvpView {

    public P mPresenter;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.cleanup();
            // Clearing the field makes any later null check skip the cleaned-up presenter.
            mPresenter = null;
        }
    }
}
