/*
 * Continues a single resource upload after the duplicate-name check and keeps the batch counter in
 * step. It either hands the file to the import interactor, with
 * BinderPresenterImplResourceUploadCallback handling the result, or counts the item as finished. A
 * failed lookup also counts the item as finished and shows the upload error dialog.
 */
package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

final class BinderPresenterImplResourceUploadStarter implements Interactor.Callback<Boolean> {
    final BinderPresenterImpl presenter;
    private BinderFolder folder;
    private String filePath;
    private String fileName;

    BinderPresenterImplResourceUploadStarter(final BinderPresenterImpl presenter, final BinderFolder folder, final String filePath, final String fileName) {
        this.presenter = presenter;
        this.folder = folder;
        this.filePath = filePath;
        this.fileName = fileName;
    }

    /**
     * The upload starts only when the check says go ahead. A skip answer counts as one finished item
     * in the batch counter.
     */
    public final void onCompleted(final Boolean proceed) {
        if (proceed && presenter.fileImportInteractor != null) {
            presenter.fileImportInteractor.uploadResourceFile(this.folder, this.filePath, this.fileName, false, new BinderPresenterImplResourceUploadCallback(this));
        } else {
            // Also reached when cleanup has dropped the import interactor, so the item is still
            // counted down.
            presenter.pendingUploadCount--;
            if (presenter.pendingUploadCount <= 0 && presenter.mView != null) {
                presenter.mView.dismissLargerFileAlertDialog();
            }
        }
    }

    public final void onError(final int errorCode, final String errorMessage) {
        Log.e(BinderPresenterImpl.TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
        // Without this count-down the batch could never reach zero, and the large-file alert would
        // stay open.
        presenter.pendingUploadCount--;
        if (presenter.pendingUploadCount <= 0 && presenter.mView != null) {
            presenter.mView.dismissLargerFileAlertDialog();
        }
        if (presenter.mView != null) {
            presenter.mView.showUploadFileErrorDialog(errorCode, errorMessage);
        }
    }
}
