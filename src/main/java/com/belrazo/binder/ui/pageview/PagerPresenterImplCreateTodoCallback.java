package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

final class PagerPresenterImplCreateTodoCallback implements Interactor.Callback {
    private BinderFile file;
    private PagerPresenterImpl presenter;

    PagerPresenterImplCreateTodoCallback(PagerPresenterImpl presenter, BinderFile binderFile) {
        this.presenter = presenter;
        this.file = binderFile;
    }

    @Override
    public void onCompleted(Object response) {
        BinderTodo todo = (BinderTodo) response;
        // A null response skips the attachment but still reports success to the view below.
        if (todo != null) {
            TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
            interactor.init(todo, null);
            // createReferences takes a list of entities; here the list holds only the one file.
            List<EntityBase> entities = new ArrayList<>();
            entities.add(this.file);
            interactor.createReferences(entities, new PagerPresenterImplTodoReferencesCallback(this, interactor));
        }
        if (this.presenter.view != null) {
            this.presenter.view.onBinderTodoRequestSuccess();
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.e(PagerPresenterImpl.TAG, "createTodo(), errorCode={}, message={}", errorCode, errorMessage);
        if (this.presenter.view != null) {
            this.presenter.view.onBinderTodoRequestFailed(errorCode, errorMessage);
        }
    }
}
