/*
 * Middle link of the screen-share stop chain. After the screen-share page is deleted, it asks the
 * interactor to stop page sharing and hands on to
 * LiveSessionInteractorImplStopPageSharingCallback. A delete error goes to the original callback,
 * and stopPageSharing is then not called.
 */
package com.belrazo.binder.model.interactor;

final class LiveSessionInteractorImplScreenSharePageDeleteCallback implements Interactor.Callback {
    final LiveSessionInteractorImplScreenShareStopCallback parent;

    LiveSessionInteractorImplScreenSharePageDeleteCallback(LiveSessionInteractorImplScreenShareStopCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void onError(int errorCode, String errorMessage) {
        if (this.parent.callback != null) {
            this.parent.callback.onError(errorCode, errorMessage);
        }
    }

    @Override
    public final void onCompleted(Object object) {
        // The interactor is reached through the parent, so the whole chain shares one impl and one
        // final callback.
        this.parent.interactor.stopPageSharing(new LiveSessionInteractorImplStopPageSharingCallback(this));
    }
}
