/*
 * Ends one item of an uploadFiles batch. Both success and error lower pendingUploadCount and
 * dismiss the large-file alert once it reaches zero or below; an error is also logged and shown in
 * the upload error dialog.
 */
package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

final class BinderPresenterImplResourceUploadCallback implements Interactor.Callback<BinderFile> {
    private BinderPresenterImplResourceUploadStarter owner;

    BinderPresenterImplResourceUploadCallback(final BinderPresenterImplResourceUploadStarter owner) {
        this.owner = owner;
    }

    public final void onError(final int errorCode, final String errorMessage) {
        Log.e(BinderPresenterImpl.TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
        // Example: with two items left, one error brings the count to 1, so the alert stays open
        // while the error dialog appears.
        owner.presenter.pendingUploadCount--;
        if (owner.presenter.pendingUploadCount <= 0 && owner.presenter.mView != null) {
            owner.presenter.mView.dismissLargerFileAlertDialog();
        }
        if (owner.presenter.mView != null) {
            owner.presenter.mView.showUploadFileErrorDialog(errorCode, errorMessage);
        }
    }

    public final void onCompleted(final BinderFile binderFile) {
        Log.d(BinderPresenterImpl.TAG, "uploadResourceFile onCompleted");
        owner.presenter.pendingUploadCount--;
        if (owner.presenter.pendingUploadCount <= 0 && owner.presenter.mView != null) {
            owner.presenter.mView.dismissLargerFileAlertDialog();
        }
    }
}
