/*
 * First link of the screen-share stop chain; its fields are package-visible so the later links can
 * reach them. On success it checks the impl's sharing page. If there is none, or it is not a
 * screen share, it completes with null. Otherwise it deletes that page, then stops page sharing
 * through the next callbacks. Errors go straight to the caller's callback, if there is one.
 */
package com.belrazo.binder.model.interactor;

final class LiveSessionInteractorImplScreenShareStopCallback implements Interactor.Callback {
    final LiveSessionInteractorImpl interactor;
    final Interactor.Callback callback;

    LiveSessionInteractorImplScreenShareStopCallback(LiveSessionInteractorImpl interactor, Interactor.Callback callback) {
        this.interactor = interactor;
        this.callback = callback;
    }

    @Override
    public final void onError(int errorCode, String errorMessage) {
        if (this.callback != null) {
            this.callback.onError(errorCode, errorMessage);
        }
    }

    @Override
    public final void onCompleted(Object object) {
        // getSharingPage is called up to three times, so it is read again when the delete starts.
        if (this.interactor.getSharingPage() == null || !this.interactor.getSharingPage().isScreenShare()) {
            if (this.callback != null) {
                this.callback.onCompleted(null);
            }
        } else {
            this.interactor.deletePage(this.interactor.getSharingPage(), new LiveSessionInteractorImplScreenSharePageDeleteCallback(this));
        }
    }
}
