package com.belrazo.binder.model.interactor;

/**
 * Runs after the screen-share page has been deleted. Its next step is to stop page sharing.
 */
final class LiveSessionInteractorImpl$10$1 implements Interactor.Callback {
    final LiveSessionInteractorImpl$10 parent;

    LiveSessionInteractorImpl$10$1(LiveSessionInteractorImpl$10 outerCallback) {
        this.parent = outerCallback;
    }

    @Override
    public final void onError(int errorCode, String errorMessage) {
        if (this.parent.callback != null) {
            this.parent.callback.onError(errorCode, errorMessage);
        }
    }

    @Override
    public final void onCompleted(Object object) {
        this.parent.interactor.stopPageSharing(new LiveSessionInteractorImpl$10$1$1(this));
    }
}
