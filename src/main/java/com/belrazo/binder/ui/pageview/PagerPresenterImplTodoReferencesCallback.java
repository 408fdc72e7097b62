package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.util.Log;

final class PagerPresenterImplTodoReferencesCallback implements Interactor.Callback {
    private TodoProfileInteractor interactor;

    PagerPresenterImplTodoReferencesCallback(PagerPresenterImplCreateTodoCallback this$1, TodoProfileInteractor todoProfileInteractor) {
        this.interactor = todoProfileInteractor;
    }

    @Override
    public void onCompleted(Object obj) {
        Log.i(PagerPresenterImpl.TAG, "addTodoAttachments: success");
        this.interactor.cleanup();
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // A failure here is only logged.
        Log.e(PagerPresenterImpl.TAG, "createReferences(), errorCode={}, message={}", Integer.valueOf(errorCode), errorMessage);
        this.interactor.cleanup();
    }
}
