/*
 * Result of one video upload. Success and error both close the large-file alert directly, without
 * using pendingUploadCount, and an error also shows the upload error dialog.
 */
package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

final class BinderPresenterImplVideoUploadCallback implements Interactor.Callback<BinderFile> {
    private BinderPresenterImplVideoUploadStarter owner;

    BinderPresenterImplVideoUploadCallback(final BinderPresenterImplVideoUploadStarter owner) {
        this.owner = owner;
    }

    public final void onError(final int errorCode, final String errorMessage) {
        Log.e(BinderPresenterImpl.TAG, "createVideoFile(), errorCode={}, message={}", errorCode, errorMessage);
        if (owner.presenter.mView != null) {
            // Dismissed even when createVideoFile never showed the alert for this file.
            owner.presenter.mView.dismissLargerFileAlertDialog();
            owner.presenter.mView.showUploadFileErrorDialog(errorCode, errorMessage);
        }
    }

    public final void onCompleted(final BinderFile binderFile) {
        if (owner.presenter.mView != null) {
            owner.presenter.mView.dismissLargerFileAlertDialog();
        }
    }
}
