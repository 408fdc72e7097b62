/*
 * Result handler for one image upload started by BinderPresenterImplImageUploadStarter. Success
 * does nothing, and an error is logged and shown in the view's upload error dialog. It never
 * changes pendingUploadCount.
 */
package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

final class BinderPresenterImplImageUploadCallback implements Interactor.Callback<BinderFile> {
    private BinderPresenterImplImageUploadStarter owner;

    BinderPresenterImplImageUploadCallback(final BinderPresenterImplImageUploadStarter owner) {
        this.owner = owner;
    }

    public final void onCompleted(final BinderFile binderFile) {
    }

    public final void onError(final int errorCode, final String errorMessage) {
        Log.e(BinderPresenterImpl.TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
        if (owner.presenter.mView != null) {
            owner.presenter.mView.showUploadFileErrorDialog(errorCode, errorMessage);
        }
    }
}
