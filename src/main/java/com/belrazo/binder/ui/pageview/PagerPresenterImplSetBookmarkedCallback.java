/*
 * Receives the result of the setBookmarked call started by PagerPresenterImplBookmarkFlowCallback
 * and only logs it. Neither success nor failure reaches a view, so no visible state changes here.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

final class PagerPresenterImplSetBookmarkedCallback implements Interactor.Callback {
    PagerPresenterImplSetBookmarkedCallback(PagerPresenterImplBookmarkFlowCallback owner) {
    }

    @Override
    public void onCompleted(Object response) {
        Log.i(PagerPresenterImpl.TAG, "setBookmarked: completed");
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(PagerPresenterImpl.TAG, "setBookmarked: errorCode={}, message={}", errorCode, message);
    }
}
