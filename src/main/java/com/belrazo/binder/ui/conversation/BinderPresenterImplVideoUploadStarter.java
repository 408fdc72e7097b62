/*
 * Continues a video upload after the duplicate-name check. On proceed, and only while the import
 * interactor is still present, it creates the video file from the absolute path plus the
 * dimensions, background image, thumbnail and length in the video info. A skip does nothing, and a
 * lookup error closes the large-file alert and shows the error dialog.
 */
package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.util.Log;

import java.io.File;

final class BinderPresenterImplVideoUploadStarter implements Interactor.Callback<Boolean> {
    final BinderPresenterImpl presenter;
    private BinderFolder folder;
    private File file;
    private ImageProcessor.VideoInfo info;

    BinderPresenterImplVideoUploadStarter(final BinderPresenterImpl presenter, final BinderFolder folder, final File file, final ImageProcessor.VideoInfo info) {
        this.presenter = presenter;
        this.folder = folder;
        this.file = file;
        this.info = info;
    }

    public final void onCompleted(final Boolean proceed) {
        // A skip leaves any large-file alert from createVideoFile open, because only the upload
        // callbacks and onError dismiss it.
        if (proceed && presenter.fileImportInteractor != null) {
            presenter.fileImportInteractor.createVideoFile(folder, this.file.getAbsolutePath(), null, info.width, info.height, info.backgroupPath, info.thumbnailPath, info.length, false,
                    new BinderPresenterImplVideoUploadCallback(this));
        }
    }

    public final void onError(final int errorCode, final String errorMessage) {
        Log.e(BinderPresenterImpl.TAG, "createVideoFile(), errorCode={}, message={}", errorCode, errorMessage);
        if (presenter.mView != null) {
            presenter.mView.dismissLargerFileAlertDialog();
            presenter.mView.showUploadFileErrorDialog(errorCode, errorMessage);
        }
    }
}
