/*
 * Handles the signature file created for a signer given as a UserObject, saving the file on the
 * presenter. When an assignee is present, it sets that assignee in AnnotationDataMgr and creates a
 * signee for it on the file's first page. PagerPresenterImplUserSigneeCallback then hides progress
 * and opens the editor. Without an assignee the editor opens straight away, in sign-now or
 * assign-fields mode depending on signNow.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.util.Log;

final class PagerPresenterImplUserSignFileCallback implements Interactor.Callback {
    /**
     * Optional; null means no signee is created and the editor opens directly.
     */
    private UserObject assignee;
    final PagerPresenterImpl presenter;
    final boolean signNow;

    PagerPresenterImplUserSignFileCallback(PagerPresenterImpl presenter, UserObject userObject, boolean signNow) {
        this.presenter = presenter;
        this.assignee = userObject;
        this.signNow = signNow;
    }

    @Override
    public void onCompleted(Object response) {
        SignatureFile signatureFile = (SignatureFile) response;
        Log.i(PagerPresenterImpl.TAG, "createSignatureFile() - onCompleted() called with: response = {}", signatureFile);
        // Stored before the view check, so the presenter keeps the file even when the view is
        // gone. PagerPresenterImplUserSigneeCallback reads it back from here.
        this.presenter.signatureFile = signatureFile;
        // With no view, nothing further happens, and no signee is created either.
        if (this.presenter.view != null) {
            if (this.assignee != null) {
                // Unlike the email flow, this assignee is final: the signee callback does not
                // replace it.
                AnnotationDataMgr.getInstance().setAssignee(this.assignee);
                PageProfileInteractor interactor = new PageProfileInteractorImpl();
                interactor.init(this.presenter.signatureFile.getFirstPage(), null);
                interactor.createSignee(this.assignee, new PagerPresenterImplUserSigneeCallback(this));
                // Returns with progress still showing; the signee callback hides it.
                return;
            }
            this.presenter.view.hideProgress();
            if (this.signNow) {
                this.presenter.view.startSignNow(this.presenter.signatureFile);
            } else {
                this.presenter.view.startAssignFields(this.presenter.signatureFile);
            }
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.e(PagerPresenterImpl.TAG, "createSignatureFile() - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
        if (this.presenter.view != null) {
            this.presenter.view.hideProgress();
            this.presenter.view.showGenericError();
        }
    }
}
