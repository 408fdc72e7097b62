package com.belrazo.binder.ui.todo.detail.comment;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TodoCommentsPresenterImpl extends MvpPresenterBase<TodoCommentsView, BinderTodo>
        implements TodoProfileInteractor.OnTodoProfileCallback, TodoCommentsPresenter {
    private static final String TAG = "TodoCommentsPresenterImpl";
    private BinderTodo todo;
    private TodoProfileInteractor profileInteractor;

    private List<BinderFeed> feeds;

    @Override
    public void initialize(BinderTodo initData) {
        todo = initData;
        profileInteractor = new TodoProfileInteractorImpl();
        profileInteractor.init(todo, this);
    }

    @Override
    public void onViewCreate(TodoCommentsView todoCommentsView) {
        super.onViewCreate(todoCommentsView);

        // The progress indicator shown here is hidden on either outcome of the subscription.
        showProgress();
        profileInteractor.subscribeActivities(new Interactor.Callback<List<BinderFeed>>() {
            @Override
            public void onCompleted(List<BinderFeed> response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                hideProgress();

                if (mView == null) {
                    return;
                }

                // feeds is created only here. The onActivities callbacks ignore updates until a
                // completed load has run first.
                if (feeds == null) {
                    feeds = new ArrayList<>();
                }
                feeds.clear();
                feeds.addAll(response);
                updateActivitiesView();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
                hideProgress();
                showError(errorMessage);
            }
        });

        BinderObject object = new BinderObject();
        object.setObjectId(todo.getBinderId());
        List<BinderMember> memberList = object.getMembers(false);
        if (mView != null) {
            mView.setMentionedMemberList(memberList);
        }
    }

    @Override
    public void cleanup() {
        // Releasing the interactor also clears the reference, so the comment methods must not be
        // called after cleanup.
        super.cleanup();
        if (profileInteractor != null) {
            profileInteractor.cleanup();
            profileInteractor = null;
        }
    }

    @Override
    public void createComment(String comment) {
        Log.i(TAG, "createComment called with: comment = {}", comment);
        // None of the three comment methods touches feeds; the displayed list changes only when
        // the interactor reports activities through the onActivities callbacks.
        profileInteractor.createComment(comment, null, null,
                0L, getCallbackWithHideProgressOnly(BinderComment.class, TAG, false));
    }

    @Override
    public void updateComment(BinderComment comment, String updateContent) {
        Log.i(TAG, "updateComment() called with: comment = [" + comment + "], text = [" + updateContent + "]");
        profileInteractor.updateComment(comment, updateContent, null, getCallbackWithHideProgressOnly(Void.class, TAG, false));
    }

    @Override
    public void deleteComment(BinderComment comment) {
        Log.i(TAG, "deleteComment() called with: comment = [" + comment + "]");
        profileInteractor.deleteComment(comment, getCallbackWithHideProgressOnly(Void.class, TAG, false));
    }

    private void updateActivitiesView() {
        if (mView != null) {
            // The view receives the same list object each time; the adapter copies it, so changes
            // here reach the screen only on the next call.
            mView.showActivities(feeds);
        }
    }

    @Override
    public void onTodoUpdated() {

    }

    @Override
    public void onTodoDeleted() {

    }

    @Override
    public void onTodoReminderUpdated() {

    }

    @Override
    public void onCommentsCreated(List<BinderComment> comments) {
        Log.i(TAG, "onCommentsCreated called with: comments = {}", comments);
    }

    @Override
    public void onCommentsUpdated(List<BinderComment> comments) {
        Log.i(TAG, "onCommentsUpdated called with: comments = {}", comments);
    }

    @Override
    public void onCommentsDeleted(List<BinderComment> comments) {
        Log.i(TAG, "onCommentsDeleted called with: comments = {}", comments);
    }

    @Override
    public void onActivitiesCreated(List<BinderFeed> mFeeds) {
        Log.i(TAG, "onActivitiesCreated called with: mFeeds = {}", mFeeds);
        if (feeds == null) {
            return;
        }
        // New feeds are appended; the adapter's sort then places them by creation time.
        feeds.addAll(mFeeds);
        updateActivitiesView();
    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> mFeeds) {
        Log.i(TAG, "onActivitiesUpdated called with: mFeeds = {}", mFeeds);
        if (feeds == null) {
            return;
        }
        // removeAll followed by addAll replaces each updated feed that equals an old one, moving
        // it to the end; the order in feeds does not matter because the adapter re-sorts. Example:
        // [A, B, C] with B updated becomes [A, C, B'], which still shows A, B', C if they were
        // created in that order.
        feeds.removeAll(mFeeds);
        feeds.addAll(mFeeds);
        updateActivitiesView();
    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> mFeeds) {
        Log.i(TAG, "onActivitiesDeleted called with: mFeeds = {}", mFeeds);
        if (feeds == null) {
            return;
        }
        // Deleted feeds are removed by equality; any that are not present are ignored.
        feeds.removeAll(mFeeds);
        updateActivitiesView();
    }

    @Override
    public void onAttachmentsCreated(List<BinderReference> attachments) {
        Log.i(TAG, "onAttachmentsCreated called with: attachments = {}", attachments);
    }

    @Override
    public void onAttachmentsUpdated(List<BinderReference> attachments) {
        Log.i(TAG, "onAttachmentsUpdated called with: attachments = {}", attachments);
    }

    @Override
    public void onAttachmentsDeleted(List<BinderReference> attachments) {
        Log.i(TAG, "onAttachmentsDeleted called with: attachments = {}", attachments);
    }
}
