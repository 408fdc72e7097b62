package com.belrazo.binder.ui.todo.detail.description;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.util.Log;

public class TodoDescriptionEditPresenterImpl extends
        MvpPresenterBase<TodoDescriptionEditView, BinderTodo>
        implements TodoDescriptionEditPresenter {
    private final static String TAG = TodoDescriptionEditPresenterImpl.class.getSimpleName();
    private BinderTodo todo;
    private TodoProfileInteractor profileInteractor;

    @Override
    public void initialize(BinderTodo todo) {
        this.todo = todo;
        profileInteractor = new TodoProfileInteractorImpl();
        profileInteractor.init(this.todo, null);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Guarded so cleanup before initialize, or a second cleanup, only runs the base cleanup.
        if (profileInteractor != null) {
            profileInteractor.cleanup();
            profileInteractor = null;
        }
    }

    @Override
    public void updateNote(String note) {
        Log.i(TAG, "updateNote called with: note = {}", note);
        showProgress();
        // Captured so the anonymous callback can reach the presenter's view and progress helpers.
        final TodoDescriptionEditPresenterImpl presenter = this;
        profileInteractor.updateNote(note,
                new Interactor.Callback<Void>() {

                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "onCompleted called with: response = {}", response);
                        presenter.hideProgress();
                        // The reply is asynchronous and the view may have been detached meanwhile,
                        // so it is closed only if still attached.
                        if (presenter.mView != null) {
                            presenter.mView.closeView();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode,
                                message);
                        presenter.hideProgress();
                        // The view is left open on error so the user can edit and retry.
                        presenter.showError(message);
                    }
                });
    }
}
