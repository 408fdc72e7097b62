/*
 * Waits for a request that returns a BinderFlow, then bookmarks or unbookmarks that flow. On
 * success it wraps the flow in a new BinderFlowInteractorImpl and calls setBookmarked with the
 * flag captured at construction, passing the result to PagerPresenterImplSetBookmarkedCallback.
 * Failures are only logged, and neither path touches a view.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

final class PagerPresenterImplBookmarkFlowCallback implements Interactor.Callback {
    /**
     * Target bookmark state, fixed when the callback is built and applied only after the flow
     * arrives.
     */
    private boolean bookmarked;

    PagerPresenterImplBookmarkFlowCallback(PagerPresenterImpl presenter, boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    @Override
    public void onCompleted(Object response) {
        BinderFlow flow = (BinderFlow) response;
        Log.i(PagerPresenterImpl.TAG, "setBookmark: completed");
        BinderFlowInteractor feedItemInteractor = new BinderFlowInteractorImpl();
        // Binds the new interactor to the received flow before setBookmarked is called; the other
        // arguments are passed as null.
        feedItemInteractor.init(flow, null, null, null, null);
        feedItemInteractor.setBookmarked(this.bookmarked, new PagerPresenterImplSetBookmarkedCallback(this));
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.e(PagerPresenterImpl.TAG, "setBookmark: errorCode={}, message={}", errorCode, errorMessage);
    }
}
