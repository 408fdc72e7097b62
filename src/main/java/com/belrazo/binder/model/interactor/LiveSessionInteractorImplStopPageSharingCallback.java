package com.belrazo.binder.model.interactor;

/**
 * Final link of the chain. It passes the stopPageSharing outcome to the callback held by
 * LiveSessionInteractorImpl$10, which may be null.
 */
final class LiveSessionInteractorImpl$10$1$1 implements Interactor.Callback {
    private LiveSessionInteractorImpl$10$1 parentWrapper;

    LiveSessionInteractorImpl$10$1$1(LiveSessionInteractorImpl$10$1 wrapper) {
        this.parentWrapper = wrapper;
    }

    @Override
    public final void onError(int errorCode, String errorMessage) {
        if (this.parentWrapper.parent.callback != null) {
            this.parentWrapper.parent.callback.onError(errorCode, errorMessage);
        }
    }

    @Override
    public final void onCompleted(Object object) {
        // The caller always gets null, not whatever stopPageSharing returned.
        if (this.parentWrapper.parent.callback != null) {
            this.parentWrapper.parent.callback.onCompleted(null);
        }
    }
}
