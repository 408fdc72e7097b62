/*
 * Keeps the view's comment count in step with one flow. When the flow's activities are created or
 * updated, it reads the count from the captured BinderFlow, not from the delivered list, and
 * pushes it to the presenter's view. Deletions are ignored, and every update is skipped while the
 * view is null.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;

import java.util.List;

final class PagerPresenterImplCommentCountCallback implements BinderFlowInteractor.OnFlowActivityCallback {
    private BinderFlow flow;
    private PagerPresenterImpl presenter;

    PagerPresenterImplCommentCountCallback(PagerPresenterImpl presenter, BinderFlow binderFlow) {
        this.presenter = presenter;
        this.flow = binderFlow;
    }

    @Override
    public void onActivitiesCreated(List<BinderFeed> list) {
        if (this.presenter.view != null) {
            this.presenter.view.setCommentCount(this.flow.getCommentCount());
        }
    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> list) {
        if (this.presenter.view != null) {
            this.presenter.view.setCommentCount(this.flow.getCommentCount());
        }
    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> list) {
    }
}
