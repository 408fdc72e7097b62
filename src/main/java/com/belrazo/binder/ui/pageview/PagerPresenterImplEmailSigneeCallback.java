/*
 * Completes the email signing flow after the signee is created. It replaces the provisional email
 * assignee with the signee's actor. It then hides progress and opens the editor on the signature
 * file the owner stored on the presenter, in the mode set by the owner's signNow flag. On error it
 * hides progress and shows a generic error, and all view work is skipped when the view is null.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.util.Log;

final class PagerPresenterImplEmailSigneeCallback implements Interactor.Callback {
    private PagerPresenterImplEmailSignFileCallback owner;

    PagerPresenterImplEmailSigneeCallback(PagerPresenterImplEmailSignFileCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCompleted(Object response) {
        BinderSignee signee = (BinderSignee) response;
        // Runs before the view check, so the assignee is updated even when the view has gone.
        AnnotationDataMgr.getInstance().setAssignee(signee.getActor());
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
        // The error path still clears progress, because the file callback returned without hiding
        // it.
        Log.i(PagerPresenterImpl.TAG, "createSignee - onError() called with: errorCode = {}, message = {}", errorCode, message);
        if (this.owner.presenter.view != null) {
            this.owner.presenter.view.hideProgress();
            this.owner.presenter.view.showGenericError();
        }
    }
}
