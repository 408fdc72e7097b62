package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.util.Log;

final class PagerPresenterImplTodoReferencesCallback implements Interactor.Callback {
    private TodoProfileInteractor interactor;

    PagerPresenterImplTodoReferencesCallback(PagerPresenterImplCreateTodoCallback owner, TodoProfileInteractor todoProfileInteractor) {
        this.interactor = todoProfileInteractor;
    }

    @Override
    public void onCompleted(Object response) {
        Log.i(PagerPresenterImpl.TAG, "addTodoAttachments: success");
        this.interactor.cleanup();
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // A failure here is only logged.
        Log.e(PagerPresenterImpl.TAG, "createReferences(), errorCode={}, message={}", errorCode, errorMessage);
        this.interactor.cleanup();
    }
}
