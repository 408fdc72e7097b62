package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;

public class TodoAttachmentsPresenterImpl extends MvpPresenterBase<TodoAttachmentsView, AbsTodo>
        implements BinderFlowInteractor.OnBinderFlowCallback, TodoProfileInteractor.OnTodoProfileCallback {
    static final String TAG = TodoAttachmentsPresenterImpl.class.getSimpleName();
    private TodoProfileInteractor todoProfileInteractor;
    private BinderFlowInteractor flowInteractor;
    private BinderFlow flow;
    private BinderTodo todo;

    @Override
    public void initialize(AbsTodo baseObject) {
        if (baseObject instanceof BinderFlow) {
            this.flow = (BinderFlow) baseObject;
            this.flowInteractor = new BinderFlowInteractorImpl();
            this.flowInteractor.init(flow, this, null, null, null);
        } else if (baseObject instanceof BinderTodo) {
            this.todo = (BinderTodo) baseObject;
            if (this.todoProfileInteractor != null) {
                this.todoProfileInteractor.cleanup();
            }
            todoProfileInteractor = new TodoProfileInteractorImpl();
            todoProfileInteractor.init(todo, this);
        }
        // Registration happens even for a null or unrecognised baseObject, so cleanup must still
        // run to unregister.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onViewCreate(TodoAttachmentsView mvpView) {
        super.onViewCreate(mvpView);
        reloadAttachments();
    }

    /**
     * Each call creates a new callback and subscribes again, and each result replaces the whole
     * list in the view rather than merging into it. With neither interactor present, for example
     * after cleanup, nothing is loaded.
     */
    private void reloadAttachments() {
        if (flow != null) {
            if (flowInteractor != null) {
                flowInteractor.subscribeReferences(new FlowReferencesCallback(this));
            }
        } else if (todoProfileInteractor != null) {
            todoProfileInteractor.subscribeReferences(new TodoReferencesCallback(this));
        }
    }

    @Override
    public void onBinderFlowUpdated() {

    }

    @Override
    public void onBinderFlowDeleted() {

    }

    @Override
    public void onActivitiesCreated(List<BinderFeed> binderFeeds) {

    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> binderFeeds) {

    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> binderFeeds) {

    }

    @Override
    public void onCommentsCreated(List<BinderComment> binderComments) {

    }

    @Override
    public void onCommentsUpdated(List<BinderComment> binderComments) {

    }

    @Override
    public void onCommentsDeleted(List<BinderComment> binderComments) {

    }

    /**
     * Any change to a flow's attachments leads to a full reload instead of patching the shown
     * list.
     */
    @Override
    public void onFlowAttachmentsCreated(List<FlowReference> attachments) {
        reloadAttachments();
    }

    @Override
    public void onFlowAttachmentsUpdated(List<FlowReference> attachments) {
        reloadAttachments();
    }

    @Override
    public void onFlowAttachmentsDeleted(List<FlowReference> attachments) {
        reloadAttachments();
    }

    /**
     * Both interactors are released and set to null, so later reloadAttachments or
     * deleteAttachment calls do nothing.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        if (todoProfileInteractor != null) {
            todoProfileInteractor.cleanup();
            todoProfileInteractor = null;
        }
        if (flowInteractor != null) {
            flowInteractor.cleanup();
            flowInteractor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onTodoUpdated() {

    }

    @Override
    public void onFlowTodoUpdated() {

    }

    @Override
    public void onTodoDeleted() {

    }

    @Override
    public void onTodoReminderUpdated() {

    }

    @Override
    public void onAttachmentsCreated(List<BinderReference> attachments) {
        reloadAttachments();
    }

    @Override
    public void onAttachmentsUpdated(List<BinderReference> attachments) {
        reloadAttachments();
    }

    @Override
    public void onAttachmentsDeleted(List<BinderReference> attachments) {
        reloadAttachments();
    }

    /**
     * On error, the list is reloaded from the interactor. Nothing is sent when the entity's type
     * does not match the active interactor, e.g. a BinderReference while a flow is shown.
     */
    public void deleteAttachment(EntityBase entity) {
        Log.i(TAG, "deleteAttachment: entity={}", entity);
        if (flowInteractor != null && entity instanceof FlowReference) {
            flowInteractor.deleteReference((FlowReference) entity, new Interactor.Callback() {
                @Override
                public void onCompleted(Object attachment) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteAttachment: errorCode={}, message={}", errorCode, message);
                    reloadAttachments();
                }
            });
        } else if (todoProfileInteractor != null && entity instanceof BinderReference) {
            todoProfileInteractor.deleteReference((BinderReference) entity, new Interactor.Callback() {
                @Override
                public void onCompleted(Object attachment) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteAttachment: errorCode={}, message={}", errorCode, message);
                    reloadAttachments();
                }
            });
        }
    }

    /**
     * Events with any other id are ignored.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent act) {
        if (act.getId() == 197) {
            reloadAttachments();
        }
    }
}
