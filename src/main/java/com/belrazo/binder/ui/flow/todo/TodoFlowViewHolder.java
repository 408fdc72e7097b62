/*
 * Binds a to-do item into the details header views it inherits: completion, priority flag, due
 * date, name, assignee, reminder, creation time, creator, note and attachment count. Binding runs
 * from onBindViewHolder into updateTaskInfo. Title edits are committed when the title field loses
 * focus. A changed, non-empty name goes to the action listener, while an empty name posts an alert
 * that returns focus to the field. The mIsEditorMode and mNeedAlert flags are shared between focus
 * handling and binding.
 */
package com.belrazo.binder.ui.flow.todo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public class TodoFlowViewHolder extends BaseFlowDetailsViewHolder<BinderTodo> implements View.OnClickListener {
    private static final String TAG = "TodoFlowViewHolder";

    /**
     * Delegates with reminders disabled.
     */
    public TodoFlowViewHolder(Context context, View view, OnItemClickListener listener) {
        this(context, view, listener, false);
    }

    /**
     * After base setup, initTodoViews looks up the to-do views, and the owner row is shown only
     * when the layout has one.
     */
    public TodoFlowViewHolder(Context context, View v, BaseFlowDetailsViewHolder.OnItemClickListener listener, boolean enableReminder) {
        super(context, v, listener, enableReminder);
        initTodoViews(v);
        if (mTodoOwnerLayout != null) {
            mTodoOwnerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(int position) {
        // While the title field has focus (mIsEditorMode), position 0 is not rebound, so a refresh
        // does not replace the text being typed.
        if (mIsEditorMode && position == 0) {
            //ignore
            return;
        }
        super.onBindViewHolder(position);
        updateTaskInfo(mBaseObject);
    }

    @Override
    protected boolean canEdit() {
        // Editing needs write permission and a loaded to-do that is not completed, so a completed
        // to-do is read-only here.
        return mCanWrite && mBaseObject != null && !mBaseObject.isCompleted();
    }

    @Override
    protected long getDueDate() {
        // A zero from the base class means no date was picked, so the to-do's stored due date is
        // used instead; any non-zero base value wins.
        long time = super.getDueDate();
        if (time == 0 && mBaseObject != null) {
            time = mBaseObject.getDueDate();
        }
        return time;
    }

    @Override
    public void onItemClick(View view, int position) {
    }

    /**
     * A null to-do leaves every view unchanged. The timestamp and creator labels are optional in
     * the layout and are skipped when absent.
     */
    public void updateTaskInfo(BinderTodo todo) {
        if (todo == null) {
            return;
        }
        boolean completed = todo.isCompleted();
        setCompleted(completed);
        setPriority(todo.isMarked());
        setDueDate(todo.getDueDate());
        setTaskName(todo.getName());
        setAssignedTo(todo.getAssignee());
        setRemindMe(todo.getReminderTime());
        Log.i(TAG, "setCreatedTime");
        String ts = DateFormatUtil.formatTime(todo.getCreatedTime());
        if (mTodoTimestampTv != null) {
            // A null or empty formatted time is written as an empty string, clearing any earlier
            // text.
            mTodoTimestampTv.setText(TextUtils.isEmpty(ts) ? "" : ts);
        }
        Log.i(TAG, "setCreatorName");
        BinderMember creator = todo.getCreator();
        // Without a creator the label is cleared; otherwise it shows the creator's full name
        // through the by_whom string resource.
        if (creator == null) {
            if (mTodoActorNameTv != null) {
                mTodoActorNameTv.setText("");
            }
        } else {
            if (mTodoActorNameTv != null) {
                String name = UserNameUtil.getActorFullName(creator);
                mTodoActorNameTv.setText(ApplicationDelegate.getString(R.string.by_whom, name));
            }
        }

        setDescription(todo.getNote());

        // Only the count of references is shown, and the list is dereferenced directly, so
        // getReferences() must not return null here.
        setAttachment(todo.getReferences().size());
        setClickListener();

    }

    @Override
    protected String getTaskName() {
        // Unlike updateTaskInfo, this assumes mBaseObject is non-null.
        return mBaseObject.getName();
    }

    @Override
    protected void performTodoTitleEditTextFocusChange(View v, boolean hasFocus) {
        // Commits only on focus loss and not while the activity is finishing; mContext is cast to
        // Activity, so it must be one.
        if (!hasFocus && !((Activity) mContext).isFinishing()) {
            String name = mTaskNameEd.getText().toString();
            if (TextUtils.isEmpty(name)) {
                // The empty-title alert runs in a posted task after this focus change completes,
                // and only if mNeedAlert is still set then. Dismissing it refocuses the title and
                // opens the soft keyboard.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mNeedAlert) {
                            MXAlertDialog.showAlert(v.getContext(), ApplicationDelegate.getString(R.string.To_Do_title_is_required), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
                                @Override
                                public void onCancelled() {
                                    mTaskNameEd.requestFocus();
                                    final Context context = v.getContext();
                                    AndroidUtils.showSoftKeyboard(context, v);
                                }
                            });
                        }
                        mNeedAlert = true;
                    }
                });
                // Returning here skips the editor-mode update below, so mIsEditorMode keeps its
                // previous value; the posted task sets mNeedAlert instead.
                return;
            } else {
                // An unchanged name is not reported, so leaving the field without editing sends no
                // update.
                if (!TextUtils.equals(name, getTaskName())) {
                    if (mActionListener != null) {
                        mActionListener.onUpdateTodoName(name);
                    }
                }
            }
        }
        // Editor mode follows focus and gates the position-0 skip in onBindViewHolder.
        if (hasFocus) {
            mIsEditorMode = true;
        } else {
            mIsEditorMode = false;
        }
        mNeedAlert = true;
    }
}
