/*
 * Runs after the duplicate-name check for one image. On a proceed answer, and only while the
 * presenter still has an import interactor, it creates the image file in the folder from the
 * processed bitmap info. A skip does nothing, and a lookup error is logged and shown in the upload
 * error dialog.
 */
package com.belrazo.binder.ui.conversation;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.util.Log;

final class BinderPresenterImplImageUploadStarter implements Interactor.Callback<Boolean> {
    final BinderPresenterImpl presenter;
    private ImageProcessor.BitmapInfo info;
    private BinderFolder folder;

    BinderPresenterImplImageUploadStarter(final BinderPresenterImpl presenter, final ImageProcessor.BitmapInfo info, final BinderFolder folder) {
        this.presenter = presenter;
        this.info = info;
        this.folder = folder;
    }

    public final void onCompleted(final Boolean proceed) {
        if (proceed && presenter.fileImportInteractor != null) {
            // A GIF original forces an original-size upload, and this sets the flag on the shared
            // info object itself.
            if (!TextUtils.isEmpty(info.originalPath) && AndroidUtils.isGif(info.originalPath)) {
                info.useOriginalSize = true;
            }
            // The original path is sent only when useOriginalSize is set; otherwise null is
            // passed.
            presenter.fileImportInteractor.createImageFile(folder, info.path, null, info.outWidth, info.outHeight, info.thumbnailPath, info.useOriginalSize ? info.originalPath : null, false,
                    new BinderPresenterImplImageUploadCallback(this));
        }
    }

    public final void onError(final int errorCode, final String errorMessage) {
        Log.e(BinderPresenterImpl.TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
        if (presenter.mView != null) {
            presenter.mView.showUploadFileErrorDialog(errorCode, errorMessage);
        }
    }
}
