/*
 * Binds the header of the to-do details screen. After the base class binds, it shows the to-do
 * detail and owner sections and fills in the creation time and creator name. It also handles the
 * title field losing focus. An empty title posts a required-title alert, and a new or changed
 * title is passed to the action listener. mIsEditorMode follows the title field's focus and makes
 * onBindViewHolder skip position 0 while the field is being edited.
 */
package com.belrazo.binder.ui.flow.puretodo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.BinderFlow;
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

public class PureTodoViewHolder extends BaseFlowDetailsViewHolder<BinderTodo> implements View.OnClickListener {
    private static final String logTag = "PureTodoViewHolder";

    public PureTodoViewHolder(Context context, View itemView, OnItemClickListener l) {
        this(context, itemView, l, false);
    }

    public PureTodoViewHolder(Context context, View itemView, OnItemClickListener l, boolean showKeyboard) {
        // Passes showKeyboard and its negation to the base class, so the shorter constructor sends
        // false and true.
        super(context, itemView, l, showKeyboard, !showKeyboard);
    }

    @Override
    public void onBindViewHolder(int position) {
        // While the title field has focus, position 0 is not rebound at all.
        if(mIsEditorMode && position == 0) {
            return;
        }

        super.onBindViewHolder(position);

        if(mFlowTodoDetailLayout != null) {
            mFlowTodoDetailLayout.setVisibility(View.VISIBLE);
        }

        if(mTodoOwnerLayout != null) {
            mTodoOwnerLayout.setVisibility(View.VISIBLE);
        }

        if(mFlow != null) {
            // Set CreatedTime
            setCreatedTime(mFlow);

            // Set Actor Name
            setCreatorName(mFlow);
        }
    }

    private void setCreatedTime(BinderFlow flow) {
        Log.i(logTag, "setCreatedTime");
        String time = DateFormatUtil.formatTime(flow.getCreatedTime());
        if (mTodoTimestampTv != null) {
            // A null or empty formatted time is shown as an empty string.
            mTodoTimestampTv.setText(TextUtils.isEmpty(time) ? "" : time);
        }
    }

    private void setCreatorName(BinderFlow flow) {
        Log.i(logTag, "setCreatorName");
        BinderMember creator = flow.getCreator();
        if (creator == null) {
            if (mTodoActorNameTv != null) {
                // Clears the text so a creator name from an earlier bind does not remain.
                mTodoActorNameTv.setText("");
            }
        } else if (mTodoActorNameTv != null) {
            // Fills the by_whom format string with the creator's full name.
            mTodoActorNameTv.setText(ApplicationDelegate.getString(R.string.by_whom,
                    UserNameUtil.getActorFullName(creator)));
        }
    }

    @Override
    protected boolean canEdit() {
        // The same rule as the fragment's canEdit, but it uses the mCanWrite field: write access
        // plus an existing, incomplete flow.
        return mCanWrite && mFlow != null && !mFlow.isCompleted();
    }

    @Override
    protected void performTodoTitleEditTextFocusChange(final View view, boolean hasFocus) {
        // mContext must be an Activity or the cast throws; nothing is validated or sent while the
        // activity is finishing.
        if (!hasFocus && !((Activity) mContext).isFinishing()) {
            String title = mTaskNameEd.getText().toString();
            if(TextUtils.isEmpty(title)) {
                // The Handler uses the current thread's looper, so the alert runs after the
                // current focus change has finished.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The alert is shown only when mNeedAlert is true, and the flag is set
                        // back to true afterwards.
                        if(mNeedAlert) {
                            MXAlertDialog.showAlert(view.getContext(), ApplicationDelegate.getString(R.string.To_Do_title_is_required), R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
                                @Override
                                public void onCancelled() {
                                    // Dismissing the alert returns focus to the title field and
                                    // reopens the keyboard so the user can enter a title.
                                    mTaskNameEd.requestFocus();
                                    AndroidUtils.showSoftKeyboard(view.getContext(), view);
                                }
                            });
                        }
                        mNeedAlert = true;
                    }
                });
                // Returning here leaves mIsEditorMode unchanged for an empty title.
                return;
            } else if((!mFlow.hasTodoFlag() || !TextUtils.equals(title, getTaskName())) && mActionListener != null) {
                mActionListener.onUpdateTodoName(title);
            }
        }

        // Editor mode simply mirrors focus: true while the title field has focus and false once it
        // loses focus with a non-empty title.
        if(hasFocus) {
            mIsEditorMode = true;
        } else {
            mIsEditorMode = false;
        }

        mNeedAlert = true;
    }

    @Override
    public void onItemClick(View v, int position) {

    }
}
