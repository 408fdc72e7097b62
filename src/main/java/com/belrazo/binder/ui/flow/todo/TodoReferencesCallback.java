package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to get callback from TodoProfileInteractor subscribeReferences()
 */
final class TodoReferencesCallback implements Interactor.Callback {
    private TodoAttachmentsPresenterImpl presenter;

    TodoReferencesCallback(TodoAttachmentsPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCompleted(Object references) {
        // The cast is unchecked, so the elements must be BinderReference or the loop below throws
        // ClassCastException.
        List<BinderReference> attachments = (List<BinderReference>)references;
        Log.i(TodoAttachmentsPresenterImpl.TAG, "fetchTodoAttachments: success, attachments = {}", attachments);
        // A null or empty result still yields an empty list, which clears the view.
        List<EntityBase> fixUpList = new ArrayList<>();
        if (attachments!=null && !attachments.isEmpty()) {
            for (BinderReference reference : attachments) {
                if (reference.isOriginalFileDeleted()) {
                    continue;
                }

                fixUpList.add(reference);
            }
        }
        if (presenter.mView != null) {
            presenter.mView.showAttachmentList(fixUpList);
        }
    }
    @Override
    public void onError(int errorCode, String message) {
        Log.e(TodoAttachmentsPresenterImpl.TAG, "fetchTodoAttachments: errorCode = {}, message = {}", errorCode, message);
    }
}
