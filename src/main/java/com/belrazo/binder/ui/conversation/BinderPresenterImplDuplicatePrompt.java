/*
 * Turns the result of the same-name lookup into a go or no-go answer for an upload. No match means
 * proceed. A match registers a replace choice in the presenter's static map and asks the view to
 * show the replace prompt under that choice's key; the answer comes back later through
 * setReplaceFileAction.
 */
package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.interactor.Interactor;

final class BinderPresenterImplDuplicatePrompt implements Interactor.Callback<BinderFile> {
    final BinderPresenterImpl presenter;
    /**
     * Upload starter waiting for a Boolean: true uploads and false skips.
     */
    final Interactor.Callback callback;
    private String fileName;

    BinderPresenterImplDuplicatePrompt(final BinderPresenterImpl presenter, final Interactor.Callback callback, final String fileName) {
        this.presenter = presenter;
        this.callback = callback;
        this.fileName = fileName;
    }

    public final void onCompleted(final BinderFile binderFileFromCallback) {
        if (binderFileFromCallback == null) {
            this.callback.onCompleted(true);
        } else {
            final BinderPresenterImplReplaceFileChoice replaceFileAction = new BinderPresenterImplReplaceFileChoice(this, binderFileFromCallback);
            // With no view attached, nothing is registered or shown and the callback is not
            // called.
            if (presenter.mView != null) {
                // The key is the choice's toString, which the class does not override. The same
                // string goes to the view.
                BinderPresenterImpl.replaceFileActions.put(replaceFileAction.toString(), replaceFileAction);
                presenter.mView.showReplaceFileView(this.fileName, replaceFileAction.toString());
            }
        }
    }

    public final void onError(final int errorCode, final String errorMessage) {
        this.callback.onError(errorCode, errorMessage);
    }
}
