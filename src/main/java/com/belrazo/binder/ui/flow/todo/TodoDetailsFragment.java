package com.belrazo.binder.ui.flow.todo;

import java.util.List;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.FlowShareFileHelper;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.ArrayList;

import net.londatiga.android.ActionItem;

import org.parceler.Parcels;

public class TodoDetailsFragment extends AbsFlowDetailsFragment<TodoDetailsPresenterImpl, BinderTodo, TodoFlowViewHolder>
        implements TodoDetailsView {
    public static final String TAG = "TodoDetailsFragment";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle is required here, because getArguments() is dereferenced without a
        // null check.
        if (getArguments().containsKey("BinderTodoVO")) {
            BinderTodoVO todoVO = Parcels.unwrap(getArguments().getParcelable("BinderTodoVO"));
            this.mBaseObject = todoVO.toBinderTodo();
        }
        if (mBaseObject != null) {
            this.mShareHelper = new FlowShareFileHelper(this, this, this);
            mShareHelper.setBinderId(mBaseObject.getBinderId());
        }
        // The presenter receives the base object even when it is null, for example when no
        // BinderTodoVO argument was passed.
        mPresenter.setBaseObject(mBaseObject);
        if (getArguments().containsKey("arg_start_from_tag")) {
            int tag = getArguments().getInt("arg_start_from_tag");
            // A start tag of 1 sets the presenter's my-to-do-list flag; any other value clears it.
            mPresenter.setFromMytodoList(tag == 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected long getDueDate() {
        long dueDate = super.getDueDate();
        // A zero from the base class counts as unset, so the to-do's own due date is used instead.
        if (dueDate == 0L && mBaseObject != null) {
            return mBaseObject.getDueDate();
        }
        return dueDate;
    }

    @Override
    protected void checkBookmarkButton(boolean bookmarked) {
        //omit bookmark click function for to-do
        if (mBookmarkIv != null) {
            mBookmarkIv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void checkMoreButton() {
        if (mMoreBtn != null) {
            mMoreBtn.setVisibility(canEdit() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected boolean canEdit() {
        // A completed to-do is read-only whatever its write permission, and a missing to-do is
        // never editable.
        return mBaseObject != null ? (!mBaseObject.isCompleted() && super.canWrite()) : false;
    }

    @Override
    protected void onMoreBtnClicked(View view) {
        ArrayList<ActionItem> menuList = new ArrayList<ActionItem>();
        // These action ids must match the case labels in the click listener below. Only copy
        // (1004) and delete (1002) are added to the menu.
        menuList.add(new ActionItem(1004, R.string.Copy_to));
        menuList.add(new ActionItem(1002, R.string.Delete));

        PopupMenu morePopupMenu = new PopupMenu(getActivity(), view);
        for (int i = 0; i < menuList.size(); i++) {
            ActionItem mi = menuList.get(i);
            morePopupMenu.getMenu().add(0, mi.getActionId(), 0, mi.getTitle());
        }
        morePopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1004: {
                        Log.i(TAG, "clickOnCopyTo");
                        if (mPresenter != null) {
                            // Passing false copies the to-do; true would move it.
                            mPresenter.copyOrMoveTo(false);
                        }
                        break;
                    }
                    case 1008: {
                        Log.i(TAG, "clickOnMove");
                        if (mPresenter != null) {
                            mPresenter.copyOrMoveTo(true);
                        }
                        break;
                    }
                    case 1002: {
                        Log.i(TAG, "clickOnDelete");
                        // Deletion runs only after the user confirms; cancelling does nothing.
                        MXAlertDialog.showConfirmDialog(
                                ApplicationDelegate.getContext(),
                                null,
                                ApplicationDelegate.getString(R.string.Do_you_want_to_delete_the_to_do_item),
                                R.string.Delete,
                                new MXAlertDialog.OnConfirmDialogListener() {
                                    @Override
                                    public void onConfirmed() {
                                        if (mPresenter != null) {
                                            mPresenter.delete();
                                        }
                                    }

                                    @Override
                                    public void onCancelled() {
                                    }
                                });
                        break;
                    }
                }
                // Returning false reports the click as not consumed, even when it was handled.
                return false;
            }
        });
        morePopupMenu.show();
    }

    @Override
    public void onDeleteAttachment(EntityBase attachment) {
        // Flow references and binder references open different confirmation dialogs; any other
        // attachment type is ignored.
        if (attachment instanceof FlowReference) {
            showDeleteFlowAttachmentDialog((FlowReference) attachment);
        } else if (attachment instanceof BinderReference) {
            showDeleteTodoAttachmentDialog((BinderReference) attachment);
        }
    }

    public void deleteTodoAttachment(BinderReference attachment) {
        if (mPresenter != null) {
            mPresenter.deleteTodoAttachment(attachment);
        }
    }


    @Override
    protected TodoDetailsPresenterImpl getPresenter() {
        return new TodoDetailsPresenterImpl();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected TodoFlowViewHolder createHeaderViewHolder() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_todo_details, null, false);
        TodoFlowViewHolder todoViewHolder = new TodoFlowViewHolder(getContext(), v, this);
        return todoViewHolder;
    }


    @Override
    public void updateUI() {
        Log.i(TAG, "updateUI");
        if (mViewHolder != null)
            mViewHolder.updateTaskInfo(mBaseObject);
    }

    @Override
    public void setReminderDate(long time) {
        Log.i(TAG, "setReminderDate: time={}", time);
        if (mViewHolder != null)
            mViewHolder.setRemindMe(time);
    }

    @Override
    protected void onCreateBaseObjectContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public void closeView() {
        Log.i(TAG, "closeView");
        super.onClose();
    }

    @Override
    public void selectTargetBinder(boolean onlyForward) {
        Bundle rData = new Bundle();
        // For example, selectTargetBinder(true) sets show_current_binder to false, which hides the
        // current binder so the to-do can only go to another one.
        rData.putInt("action_id", 180);
        rData.putInt("arg_start_from_tag", 3);
        rData.putBoolean("show_current_binder", !onlyForward);
        if (mBaseObject != null) {
            rData.putString("sourceBoardId", mBaseObject.getBinderId());
        }
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), ForwardBinderFragment.class, rData);
    }

    @Override
    public void showMoveSuccessMessage() {
        Toast.makeText(getActivity(), R.string.Move_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showCopySuccessMessage() {
        Toast.makeText(getActivity(), R.string.Forwarded_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    protected BinderFeed getOriginalFeed() {
        // mBaseObject must already be set; there is no null check here.
        return mBaseObject.getOriginalFeed();
    }

    @Override
    protected void otherMenuHandler(MenuItem item, DecoratedFeed feed) {
        BinderComment todoComment = feed.getOriginalFeed().getTodoComment();
        switch (item.getItemId()) {
            // Copies the comment's text, as BinderCommentUtil formats it, to the clipboard.
            case 1020: {
                String str = BinderCommentUtil.getComment(todoComment);
                ClipboardUtil.copyToClipboard(getActivity(), str);
                break;
            }
            case 1021: {
                // Records the feed and comment being edited and sets edit type 5 before starting
                // the editor. sendEditText later uses mEditFeed to update that same comment.
                mEditFeed = feed.getOriginalFeed();
                mEditComment = todoComment;
                mType = 5;
                startEditMessage();
                break;
            }
            case 1022: {
                mPresenter.deleteTodoComment(feed.getOriginalFeed());
                break;
            }
            case 1013: {
                if (feed != null)
                    showDeleteTodoAttachmentDialog(feed.getOriginalFeed().getTodoReference());
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void sendEditText() {
        // Without an editor, nothing is sent and the edit state stays as it is.
        if (mEditor == null)
            return;
        String str = mEditor.getText().toString();
        updateTodoComment(str);
    }

    public void updateTodoComment(String comment) {
        // Mentioned user ids are taken from the new text so that they are sent with the update.
        List<String> mentionIds = getMentionedUserIds(comment);
        mPresenter.updateTodoComment(mEditFeed, comment, mentionIds);
        // Clearing the edited feed ends the edit, so a later send does not target the old comment.
        mEditFeed = null;
    }

    protected void showDeleteTodoAttachmentDialog(BinderReference attachment) {
        if (attachment != null) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            builder.setMessage(ApplicationDelegate.getString(R.string.Are_you_sure_to_remove_this_attachment));
            builder.setPositiveButton(R.string.Delete, this);
            builder.setNegativeButton(R.string.Cancel, this);
            // Only the object id and item id are stored. onClickPositive rebuilds a
            // BinderReference from them instead of keeping the original object.
            Bundle bundle = new Bundle();
            bundle.putString("objectId", attachment.getObjectId());
            bundle.putString("itemId", attachment.getId());
            builder.setExtras(bundle);
            super.showDialog(builder.create(), "delete_todo_attachment_dlg");
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // The tag tells this dialog apart from the base class's dialogs, which go on to the
        // superclass.
        if ("delete_todo_attachment_dlg".equals(dialog.getTag())) {
            if (mPresenter != null) {
                Bundle bundle = dialog.getArguments();
                String objectId = bundle.getString("objectId");
                String itemId = bundle.getString("itemId");
                BinderReference attachment = new BinderReference();
                attachment.setObjectId(objectId);
                attachment.setId(itemId);
                deleteTodoAttachment(attachment);
            }
        } else {
            super.onClickPositive(dialog);
        }
    }

    @Override
    public void onBinderDataReady(BinderTodo binderTodo) {
        // The loaded to-do replaces the current one. A BinderObject holding only the binder id is
        // created when none exists yet, and an existing one is left unchanged.
        this.mBaseObject = binderTodo;
        if (mBinderObject == null) {
            mBinderObject = new BinderObject();
            mBinderObject.setObjectId(binderTodo.getBinderId());
        }
        // The view holder needs the new object, the write permission and the activity before the
        // header is redrawn by updateHeaderView.
        if (mViewHolder != null) {
            mViewHolder.setBaseObject(this.mBaseObject);
            mViewHolder.setCanWrite(canWrite());
            mViewHolder.setActivity(getActivity());
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        updateHeaderView();
        updateInputBox();
        if (canWrite() && isShowSoftKeyboard()) {
            // The soft keyboard opens after a 1000 ms delay, and only when the user can write and
            // keyboard display is requested.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftKeyBoard(true);
                }
            }, 1000);
        }
    }

    @Override
    protected long getReminderTime() {
        // This assumes the to-do is loaded, because mBaseObject is dereferenced without a check.
        return mBaseObject.getReminderTime();
    }

    @Override
    protected boolean getPriority() {
        return mBaseObject.isMarked();
    }

    @Override
    protected String getBinderId() {
        if (mBaseObject != null) {
            return mBaseObject.getBinderId();
        }
        // An empty binder id is returned when no to-do is loaded. hasAddFile then looks up the
        // controller with that empty id.
        return "";
    }

    public void deleteBinderTodo() {
        if (mPresenter != null) {
            mPresenter.delete();
        }
    }

    @Override
    public void onAttachmentItemClick() {
        TodoAttachmentsFragment fragment = new TodoAttachmentsFragment();
        // Request code 256 marks results coming back from the attachments screen.
        fragment.setTargetFragment(this, 256);

        Bundle rData = new Bundle();
        BinderTodoVO todoVO = new BinderTodoVO();
        // The to-do is copied into a parcelable value object so it can be passed in the fragment
        // arguments.
        todoVO.copyFrom(mBaseObject);
        rData.putParcelable("arg_todo", Parcels.wrap(todoVO));
        UIDevice.pushFragment(getActivity(), fragment, rData, true, TodoAttachmentsFragment.TAG);
    }

    @Override
    protected boolean hasAddFile() {
        ChatControllerImpl chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId(), "ChatController");
        // The flag is true unless a controller and its chat config both exist and the config
        // disables adding files. For example, a missing controller or a null config leaves enabled
        // as true.
        boolean enabled = (chatController != null) ? (chatController.getChatConfig() != null) ? chatController.getChatConfig().isAddFileEnabled() : true : true;
        // Adding files needs both the presenter and the chat config to allow it. Without a
        // presenter, it is always false.
        return (mPresenter != null) ? (mPresenter.hasAddFile() && enabled) : false;
    }
}
