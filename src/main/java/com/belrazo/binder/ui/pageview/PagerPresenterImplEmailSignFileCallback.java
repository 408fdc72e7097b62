/*
 * Handles the signature file created for a signer identified by email, storing the file on the
 * presenter first. If an email was given, it records the email as the assignee and creates a
 * signee on the file's first page, and PagerPresenterImplEmailSigneeCallback then hides progress
 * and opens the editor. With an empty email the editor opens at once, in sign-now or assign-fields
 * mode according to signNow. The presenter and signNow fields are package-visible so the signee
 * callback can read them.
 */
package com.belrazo.binder.ui.pageview;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.util.Log;

/**
 * Same flow as PagerPresenterImplUserSignFileCallback, but keyed by an email address instead of
 * a UserObject.
 */
final class PagerPresenterImplEmailSignFileCallback implements Interactor.Callback {
    private String email;
    final PagerPresenterImpl presenter;
    final boolean signNow;

    PagerPresenterImplEmailSignFileCallback(PagerPresenterImpl presenter, String email, boolean signNow) {
        this.presenter = presenter;
        this.email = email;
        this.signNow = signNow;
    }

    @Override
    public void onCompleted(Object response) {
        SignatureFile signatureFile = (SignatureFile) response;
        Log.i(PagerPresenterImpl.TAG, "createSignatureFile() - onCompleted() called with: response = {}", signatureFile);
        // Stored before the view check, so the file is kept even if the view is gone; the signee
        // callback reads it back from the presenter.
        this.presenter.signatureFile = signatureFile;
        // With no view, nothing further happens, and no signee is created either.
        if (this.presenter.view != null) {
            // TextUtils.isEmpty treats both null and "" as empty, so either value skips signee
            // creation.
            if (!TextUtils.isEmpty(this.email)) {
                // This assignee is provisional: PagerPresenterImplEmailSigneeCallback overwrites it
                // with the signee's actor on success.
                AnnotationDataMgr.getInstance().setAssigneeEnail(this.email);
                PageProfileInteractor interactor = new PageProfileInteractorImpl();
                interactor.init(this.presenter.signatureFile.getFirstPage(), null);
                // Progress stays visible until PagerPresenterImplEmailSigneeCallback finishes.
                interactor.createSignee(this.email, new PagerPresenterImplEmailSigneeCallback(this));
                return;
            }
            this.presenter.view.hideProgress();
            // signNow picks the editor mode: true opens startSignNow, false opens
            // startAssignFields, both on the stored file.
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
        // Covers only a failed file creation; a failed signee creation is handled in
        // PagerPresenterImplEmailSigneeCallback.
        if (this.presenter.view != null) {
            this.presenter.view.hideProgress();
            this.presenter.view.showGenericError();
        }
    }
}
