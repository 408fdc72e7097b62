/*
 * One pending answer to a same-name prompt, bound to the existing file found in the folder.
 * Replace deletes that file and proceeds only after the delete succeeds. Keep both proceeds at
 * once and leaves the old file in place, and skip answers false. Every answer goes to the upload
 * starter held by the prompt.
 */
package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.interactor.Interactor;

import java.util.Arrays;

final class BinderPresenterImplReplaceFileChoice implements BinderPresenterImpl.ReplaceFileAction {
    final BinderPresenterImplDuplicatePrompt outer;
    private BinderFile file;

    BinderPresenterImplReplaceFileChoice(final BinderPresenterImplDuplicatePrompt outer, final BinderFile file) {
        this.outer = outer;
        this.file = file;
    }

    @Override
    public final void replaceFile() {
        // A failed delete reaches the starter as an error, so the new file is not uploaded.
        this.outer.presenter.fileFolderInteractor.deleteFiles(Arrays.asList(this.file), new Interactor.Callback<Void>() {
            @Override
            public final void onCompleted(final Void result) {
                outer.callback.onCompleted(true);
            }

            @Override
            public final void onError(final int errorCode, final String errorMessage) {
                outer.callback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public final void keepBoth() {
        this.outer.callback.onCompleted(true);
    }

    @Override
    public final void skipFile() {
        this.outer.callback.onCompleted(false);
    }
}
