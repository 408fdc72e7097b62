/*
 * Holds the view that a presenter drives, attached by onViewCreate and detached by onViewDestroy
 * or cleanup. Every helper that forwards to the view checks it for null first, so progress or
 * error calls made after detachment, such as from a late network callback, are dropped rather than
 * failing. The callback factory builds interactor callbacks that log each result under the
 * caller's tag, optionally hide progress, and on error show the message through the same
 * null-guarded path.
 */
package com.belrazo.binder.ui.base;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.Log;

public abstract class MvpPresenterBase<T extends MvpView, V> implements MvpPresenter<T, V> {

    public T mView;

    protected void showProgress() {
        if (mView != null) {
            mView.showProgress();
        }
    }

    public void hideProgress() {
        if (mView != null) {
            mView.hideProgress();
        }
    }

    public void showError(String message) {
        if (mView != null) {
            mView.showError(message);
        }
    }

    protected void showError(int resId) {
        if (mView != null) {
            mView.showError(ApplicationDelegate.getString(resId));
        }
    }

    /**
     * Defaults to hiding progress on both completion and error.
     */
    protected <M> Interactor.Callback<M> getCallbackWithHideProgressOnly(Class<M> clazz,
                                                                         String tag) {
        return getCallbackWithHideProgressOnly(clazz, tag, true);
    }

    /**
     * The callback handles progress and error display only. On error, progress is hidden before
     * the message is shown, and the message is shown even when needHideProgress is false.
     */
    protected <M> Interactor.Callback<M> getCallbackWithHideProgressOnly(Class<M> clazz,
                                                                         String tag, boolean
                                                                                 needHideProgress) {
        return new Interactor.Callback<M>() {
            @Override
            public final void onCompleted(M response) {
                Log.i(tag, "onCompleted called with: response = {}", response);
                if (needHideProgress) {
                    // hide progress
                    hideProgress();
                }
            }

            @Override
            public final void onError(int errorCode, String message) {
                Log.e(tag, "onError called with: errorCode = {}, message = {}", errorCode,
                        message);
                if (needHideProgress) {
                    // hide progress
                    hideProgress();
                }

                // show error message
                showError(message);
            }
        };
    }

    /**
     * After this, the view is null until onViewCreate runs again, so view helpers do nothing.
     */
    @Override
    public void onViewDestroy() {
        mView = null;
    }

    @Override
    public void onViewCreate(T view) {
        mView = view;
    }

    @Override
    public void cleanup() {
        mView = null;
    }
}
