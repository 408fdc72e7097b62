/*
 * Scans the files of the target folder for one named exactly like the upload, and hands the match,
 * or null, to the duplicate prompt. Lookup errors are logged and passed on.
 */
package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

import java.util.List;

final class BinderPresenterImplSameNameFinder implements Interactor.Callback<List<BinderFile>> {
    private String fileName;
    private Interactor.Callback callback;

    BinderPresenterImplSameNameFinder(final BinderPresenterImpl presenter, final String fileName, final Interactor.Callback callback) {
        this.fileName = fileName;
        this.callback = callback;
    }

    public final void onCompleted(final List<BinderFile> result) {
        BinderFile dupFile = null;
        // A null list counts as no match, so the upload proceeds.
        if (result != null) {
            for (BinderFile file : result) {
                // Exact, case-sensitive String.equals. The loop does not stop at a match, so with
                // several matches the last one is passed on.
                if (this.fileName.equals(file.getName())) {
                    dupFile = file;
                }
            }
        }
        this.callback.onCompleted(dupFile);
    }

    public final void onError(final int errorCode, final String errorMessage) {
        Log.e(BinderPresenterImpl.TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, errorMessage);
        this.callback.onError(errorCode, errorMessage);
    }
}
