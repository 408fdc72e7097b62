/*
 * Completes the UserObject signing flow once the signee exists. With a view present, it hides
 * progress and opens the editor on the presenter's stored signature file, in sign-now or
 * assign-fields mode by the owner's signNow flag. On error it hides progress and shows a generic
 * error. The returned signee is only logged, and the assignee set earlier by the owner is left
 * unchanged.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

final class PagerPresenterImplUserSigneeCallback implements Interactor.Callback {
    private PagerPresenterImplUserSignFileCallback owner;

    PagerPresenterImplUserSigneeCallback(PagerPresenterImplUserSignFileCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCompleted(Object response) {
        BinderSignee signee = (BinderSignee) response;
        Log.i(PagerPresenterImpl.TAG, "createSignee - onCompleted() called with: response = {}", signee);
        if (this.owner.presenter.view != null) {
            this.owner.presenter.view.hideProgress();
            if (this.owner.signNow) {
                this.owner.presenter.view.startSignNow(this.owner.presenter.signatureFile);
            } else {
                this.owner.presenter.view.startAssignFields(this.owner.presenter.signatureFile);
            }
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.i(PagerPresenterImpl.TAG, "createSignee - onError() called with: errorCode = {}, message = {}", errorCode, message);
        if (this.owner.presenter.view != null) {
            this.owner.presenter.view.hideProgress();
            this.owner.presenter.view.showGenericError();
        }
    }
}
