package com.belrazo.binder.model.interactor;

/**
 * Final link of the chain. It passes the stopPageSharing outcome to the callback held by
 * LiveSessionInteractorImplScreenShareStopCallback, which may be null.
 */
final class LiveSessionInteractorImplStopPageSharingCallback implements Interactor.Callback {
    private LiveSessionInteractorImplScreenSharePageDeleteCallback parentWrapper;

    LiveSessionInteractorImplStopPageSharingCallback(LiveSessionInteractorImplScreenSharePageDeleteCallback parentWrapper) {
        this.parentWrapper = parentWrapper;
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
