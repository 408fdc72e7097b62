/*
 * Relays the outcome of a copy request for a UserBinder to the presenter's view. Success reports
 * the binder captured at construction, and failure forwards the error code and message. Both paths
 * do nothing when the view is null, so a result that arrives after the view is gone is dropped.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;

final class PagerPresenterImplCopyRequestCallback implements Interactor.Callback {
    private UserBinder binder;
    private PagerPresenterImpl presenter;

    PagerPresenterImplCopyRequestCallback(PagerPresenterImpl presenter, UserBinder userBinder) {
        this.presenter = presenter;
        this.binder = userBinder;
    }

    @Override
    public void onCompleted(Object response) {
        if (this.presenter.view != null) {
            this.presenter.view.onBinderFileCopyRequestSuccess(this.binder);
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        if (this.presenter.view != null) {
            this.presenter.view.onBinderFileCopyRequestFailed(errorCode, errorMessage);
        }
    }
}
