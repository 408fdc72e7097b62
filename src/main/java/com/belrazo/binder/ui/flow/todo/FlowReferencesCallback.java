/*
 * Receives the result of a flow's reference subscription and drops each reference whose original
 * file is deleted. It hands the rest to the presenter's view as the full attachment list, while
 * errors are only logged. It reads the presenter's mView field directly, so a result that arrives
 * while mView is null is discarded.
 */
package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to get callback from BinderFlowInteractor subscribeReferences()
 */
final class FlowReferencesCallback implements Interactor.Callback {
    private TodoAttachmentsPresenterImpl presenter;

    FlowReferencesCallback(TodoAttachmentsPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCompleted(Object references) {
        // The cast is unchecked, so the elements must be FlowReference or the loop below throws
        // ClassCastException.
        List<FlowReference> attachments = (List<FlowReference>)references;
        Log.i(TodoAttachmentsPresenterImpl.TAG, "fetchFlowAttachments: success");
        // A null or empty result still produces an empty list, so the view is cleared rather than
        // left showing earlier rows.
        List<EntityBase> fixUpList = new ArrayList<>();
        if (attachments!=null && !attachments.isEmpty()) {
            for (FlowReference reference : attachments) {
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
        Log.e(TodoAttachmentsPresenterImpl.TAG, "fetchFlowAttachments: errorCode={}, message={}", errorCode, message);
    }
}
