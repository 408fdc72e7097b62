/*
 * Binds a flow's to-do state (completion, title, description, priority, due date, assignee,
 * reminder, checklist, attachment count) and optionally its binder name into views looked up from
 * the item layout. It forwards taps and focus changes to an OnItemClickListener. The constructor
 * finds the views through initTodoViews, and setFlow, setBaseObject, setCanWrite,
 * setShownBinderName and setActivity store state that onBindViewHolder and the listeners read
 * later. The to-do views are filled only when branding has to-do, the to-do feature flag is on,
 * flow to-do was enabled at construction and a flow is set. mCanWrite, read through canEdit,
 * decides which views are enabled and which click listeners setClickListener attaches. The
 * description switches between a read-only ExpandableTextView and an EditText, and losing focus on
 * either the description or the title commits an edit through the listener.
 */
package com.belrazo.binder.ui.flow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.ExtUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.binder.ui.widget.ExpandableTextView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.sdk.R;

/**
 * T is the type of the optional base object; when that object is a BinderTodo, its binder id and
 * note are used in place of the flow's for the binder name and for detecting description changes.
 */
public class BaseFlowDetailsViewHolder<T extends EntityBase> extends BaseViewHolder implements View.OnClickListener {
    protected final Context mContext;
    public AutoMentionedTextView mTaskNameEd;
    protected EditText mDesEd;
    protected ExpandableTextView mDesTv;
    protected BrandingStateImageView mDesIv;
    protected RelativeLayout mDesLayout;
    protected OnItemClickListener mActionListener;
    protected LinearLayout mFlowTodoDetailLayout;
    protected CheckBox mChkTaskCompleted;
    protected TextView mTodoActorNameTv;
    protected TextView mTodoTimestampTv;
    protected LinearLayout mTodoOwnerLayout;
    protected View mPriorityLayout;
    protected BrandingStateImageView mPriorityIv;
    protected TextView mPriorityTv;
    protected View mDueDateLayout;
    protected BrandingStateImageView mDueDateIv;
    protected TextView mDueDateTv;
    protected View mAssigneeLayout;
    protected BrandingStateImageView mAssigneeIv;
    protected MXAvatarImageView mAssigneeAvatar;
    protected TextView mAssignedToTv;
    protected View mRemindLayout;
    protected BrandingStateImageView mRemindIv;
    protected TextView mRemindMeTv;
    protected ViewGroup mChecklistLayout;
    protected BrandingStateImageView mChecklistIconIv;
    protected TextView mChecklistNameTv;
    protected TextView mChecklistCountTv;
    protected ViewGroup mAttachmentLayout;
    protected TextView mAttachmentCountTv;
    /**
     * Starts as true, so a holder is editable until setCanWrite or updateViewsAfterRoleChange says
     * otherwise; every enabled-state decision reads it through canEdit.
     */
    protected boolean mCanWrite = true;
    /**
     * Set by the expand/shrink callbacks so the same tap that toggled "read more" does not also
     * open the description editor; onClick consumes it and resets it to false.
     */
    protected boolean mIsReadMoreBtnClicked = false;
    protected ViewGroup mBinderNameLayout;
    protected TextView mBinderNameTv;
    private MentionedPeopleAdapter mentionedPeopleAdapter;
    /**
     * Kept so setClickListener can reattach the same listener after clearing it in read-only mode.
     */
    private View.OnFocusChangeListener mTaskNameFocusListener;
    /**
     * Fixed at construction; when true, the completion checkbox stays disabled and
     * setClickListener wires no listeners at all.
     */
    protected final boolean mIsEmbedded;
    protected final boolean mIsFlowTodoEnable;
    protected boolean mIsShownBinderName = false;
    /**
     * When false, the next empty-title alert is suppressed once; the posted alert runnable and the
     * end of the focus handler both reset it to true.
     */
    public boolean mNeedAlert = true;
    /**
     * True while the title or description field holds focus, false once it loses it.
     */
    protected boolean mIsEditorMode = false;
    /**
     * Used only to switch the window to adjust-pan when a text field gains focus; while null that
     * step is skipped.
     */
    protected Activity mActivity;
    protected ImageView mExtIndicator;
    protected T mBaseObject;
    protected NameAndTimeTextView mNameAndTimeTextView;
    protected BinderFlow mFlow;

    public BaseFlowDetailsViewHolder(Context context, View itemView, OnItemClickListener listener) {
        // Delegates with embedded set to false and flow to-do disabled, so onBindViewHolder fills
        // no to-do views for holders built this way.
        this(context, itemView, listener, false);
    }

    public BaseFlowDetailsViewHolder(Context context, View itemView, OnItemClickListener listener, boolean embedded) {
        // Flow to-do defaults to false here as well.
        this(context, itemView, listener, embedded, false);
    }

    public BaseFlowDetailsViewHolder(Context context, View itemView, OnItemClickListener listener, boolean embedded, boolean isFlowTodoEnable) {
        // Passes the negation of embedded to the base holder.
        super(itemView, !embedded);

        mContext = context;
        mIsEmbedded = embedded;
        mIsFlowTodoEnable = isFlowTodoEnable;
        mActionListener = listener;

        mNameAndTimeTextView = itemView.findViewById(R.id.tv_name_and_time);
        mBinderNameLayout = itemView.findViewById(R.id.layout_binder_name);
        mBinderNameTv = itemView.findViewById(R.id.tv_binder_name);
        if (mBinderNameTv != null) {
            mBinderNameTv.setOnClickListener(this);
        }
        mExtIndicator = itemView.findViewById(R.id.external_indicator);

        // Runs inside the constructor, so an override in a subclass executes before that
        // subclass's own field initializers.
        initTodoViews(itemView);

        mFlowTodoDetailLayout = itemView.findViewById(R.id.layout_flow_todo);
        if (mFlowTodoDetailLayout != null) {
            // Returning true marks every long press on the to-do panel as consumed, so it is not
            // handled any further.
            mFlowTodoDetailLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            // Hidden until a bind calls setTodoSwitch(true) for a flow that carries the to-do
            // flag.
            mFlowTodoDetailLayout.setVisibility(View.GONE);
        }
    }

    protected boolean isEmbedded() {
        return mIsEmbedded;
    }

    public void setFlow(BinderFlow flow) {
        mFlow = flow;
    }

    public void setBaseObject(T object) {
        mBaseObject = object;
    }

    @Override
    public void onBindViewHolder(int position) {
        if (Branding.getInstance().hasTodo()) {
            Flaggr flaggr = Flaggr.getInstance();
            if (flaggr.isEnabled(R.bool.enable_todo_option) && mIsFlowTodoEnable) { // feature flag
                if (mFlow != null) {
                    // setPriority runs after setCompleted and sets the priority layout's enabled
                    // state to canEdit(), replacing the state setCompleted derived from
                    // completion.
                    setCompleted(mFlow.isCompleted());
                    setTodoSwitch(mFlow.hasTodoFlag());
                    setPriority(mFlow.isMarked());
                    setDueDate(mFlow.getDueDate());
                    setAssignedTo(mFlow.getAssignee());
                    setRemindMe(mFlow.getReminderTime());
                    setTaskName(mFlow.getName());

                    if (mFlow != null) {
                        // The checklist row is always made visible here; only its icon and texts
                        // depend on whether a last checklist exists.
                        BinderChecklist checklist = mFlow.getLastChecklist();
                        if (mChecklistLayout != null) {
                            mChecklistLayout.setVisibility(View.VISIBLE);
                        }
                        // With no checklist, the icon is disabled and both texts are blanked so
                        // values from a previously bound flow do not remain.
                        if (checklist == null) {
                            mChecklistIconIv.setEnabled(false);
                            if (mChecklistNameTv != null) {
                                mChecklistNameTv.setText("");
                            }
                            if (mChecklistCountTv != null) {
                                mChecklistCountTv.setText("");
                            }
                        } else {
                            mChecklistIconIv.setEnabled(true);
                            if (mFlow != null) {
                                if (mChecklistNameTv != null) {
                                    mChecklistNameTv.setText(mFlow.getLastChecklist().getName());
                                }
                                if (mChecklistCountTv != null) {
                                    // Shows completed over total task counts, e.g. 3 completed of
                                    // 5 gives "3/5".
                                    mChecklistCountTv.setText(mFlow.getTotalCompletedTaskCount() + "/" + mFlow.getTotalTaskCount());
                                }
                            }
                        }
                        // Without a checklist the row is enabled only for editors, who can add
                        // one; with a checklist it stays enabled so read-only users can still open
                        // it.
                        mChecklistLayout.setEnabled(checklist == null ? canEdit() : true);
                    }

                    // The reference count drives the attachment row; zero hides it.
                    setAttachment(mFlow.getReferences().size());
                    setDescription(mFlow.getNote());
                    // Wired last so click listeners and enabled states match the current write
                    // permission after all the setters above.
                    setClickListener();
                }
            }
        }
        // This block runs whether or not the to-do gates above passed.
        if (mIsShownBinderName) {
            if (mBinderNameLayout != null) {
                mBinderNameLayout.setVisibility(View.VISIBLE);
            }
            if (mBinderNameTv != null) {
                // A BinderObject carrying only an object id is built to look up the display title;
                // the BinderTodo's binder id is preferred, then the flow's, and if neither is
                // available the id is left unset.
                BinderObject binder = new BinderObject();
                if (mBaseObject != null && mBaseObject instanceof BinderTodo) {
                    binder.setObjectId(((BinderTodo) mBaseObject).getBinderId());
                } else if (mFlow != null){
                    binder.setObjectId(mFlow.getBinderId());
                }
                mBinderNameTv.setText(BinderUtil.getDisplayTitle(binder));

                if (mExtIndicator != null) {
                    // The external indicator is updated only when the binder name text view
                    // exists.
                    mExtIndicator.setVisibility(ExtUtils.canShowExtIndicator(binder) ? View.VISIBLE : View.GONE);
                }
            }
        } else {
            if (mBinderNameLayout != null) {
                mBinderNameLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setShownBinderName(boolean isShownBinderName) {
        mIsShownBinderName = isShownBinderName;
    }

    @Override
    public void onItemClick(View v, int position) {

    }

    /**
     * Callbacks raised from clicks and focus changes; the holder only reports intents, and the
     * listener is expected to persist changes and rebind.
     */
    public interface OnItemClickListener {
        void onCloseTodo();
        void onBinderClick(View view);
        void onCompleteTodo(boolean value);
        void onMakeTodo(String title);
        void onUpdateTodoName(String title);
        void onUpdateTodoDes(String des);
        void onSetPriority();
        void onSetAssignee();
        void onSetReminderDate();
        void onSetDueDate();
        void onChecklistClick();
        void onAttachmentItemClick();
        void onDeleteAttachment(EntityBase task);
    }

    /**
     * Editing rights come only from mCanWrite; every enabled state and editing listener in this
     * class goes through this check.
     */
    protected boolean canEdit() {
        return mCanWrite;
    }

    protected void setCreatorAndTime(UserObject creator_userObject, long timestamp) {
        // The creator's full name and the formatted timestamp are shown together in the combined
        // name/time view, if the layout has one.
        String from = UserNameUtil.getActorFullName(creator_userObject);
        if (mNameAndTimeTextView != null) {
            mNameAndTimeTextView.setValues(from, DateFormatUtil.formatTime(timestamp));
        }
    }

    /**
     * Returns 0 when no flow is set, which setDueDate also treats as "no due date".
     */
    protected long getDueDate() {
        if (mFlow != null) {
            return mFlow.getDueDate();
        }
        return 0;
    }

    /**
     * The count text is written in both branches, so a hidden row still holds the latest value;
     * e.g. 0 hides the row and sets its text to "0".
     */
    public void setAttachment(int count) {
        if (count <= 0) {
            if (mAttachmentLayout != null) {
                mAttachmentLayout.setVisibility(View.GONE);
            }
            if (mAttachmentCountTv != null) {
                mAttachmentCountTv.setText(String.valueOf(count));
            }
        } else {
            if (mAttachmentLayout != null) {
                mAttachmentLayout.setVisibility(View.VISIBLE);
            }
            if (mAttachmentCountTv != null) {
                mAttachmentCountTv.setText(String.valueOf(count));
            }
        }
    }

    /**
     * Unlike setCanWrite, which only stores the flag for the next bind, this applies it at once to
     * the title, the description editor and the click listeners.
     */
    public void updateViewsAfterRoleChange(boolean canWrite) {
        mCanWrite = canWrite;
        if (mTaskNameEd != null) {
            mTaskNameEd.setEnabled(canEdit());
        }
        if (mDesEd != null) {
            mDesEd.setEnabled(canEdit());
        }
        setClickListener();
    }

    public void setCanWrite(boolean canWrite) {
        mCanWrite = canWrite;
    }

    protected void initTodoViews(View itemView) {
        mChkTaskCompleted = itemView.findViewById(R.id.chk_task_completed);
        if (mChkTaskCompleted != null) {
            // Not clickable until setCompleted runs during a bind.
            mChkTaskCompleted.setClickable(false);
        }
        mTodoOwnerLayout = itemView.findViewById(R.id.layout_todo_owner_info);
        mTodoActorNameTv = itemView.findViewById(R.id.tv_todo_actor_name);
        mTodoTimestampTv = itemView.findViewById(R.id.tv_todo_date_time);

        mDesLayout = itemView.findViewById(R.id.layout_description);
        mDesIv = itemView.findViewById(R.id.iv_des_icon);
        mDesEd = itemView.findViewById(R.id.ed_todo_des);
        mDesTv = itemView.findViewById(R.id.tv_todo_des);
        if (mDesTv != null) {
            mDesTv.setLongClickable(false);
            // Both expand and shrink set the same flag, because either one comes from a tap on the
            // description view that onClick must then ignore.
            mDesTv.setExpandListener(new ExpandableTextView.OnExpandListener() {
                @Override
                public void onExpand(ExpandableTextView view) {
                    mIsReadMoreBtnClicked = true;
                }

                @Override
                public void onShrink(ExpandableTextView view) {
                    mIsReadMoreBtnClicked = true;
                }
            });
        }

        // The description starts in display mode: the text view is visible and the editor is gone.
        if (mDesLayout != null) {
            mDesLayout.setVisibility(View.VISIBLE);
        }
        if (mDesTv != null) {
            mDesTv.setVisibility(View.VISIBLE);
            mDesTv.setOnClickListener(this);
        }
        if (mDesEd != null) {
            mDesEd.setVisibility(View.GONE);
            // On focus loss, changed text is sent to onUpdateTodoDes and the editor stays visible
            // for the listener's rebind; unchanged text switches straight back to display mode,
            // e.g. a null old note and an empty field compare equal and raise no callback.
            mDesEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Losing focus commits the description. A null old note counts as empty
                    // text.
                    if (!hasFocus) {
                        String desStr = mDesEd.getText().toString();
                        String oldDesStr = null;
                        if (mBaseObject != null && mBaseObject instanceof BinderTodo) {
                            oldDesStr = ((BinderTodo) mBaseObject).getNote();
                        } else if (mFlow != null) {
                            oldDesStr = mFlow.getNote();
                        }
                        if (!TextUtils.equals(desStr, oldDesStr == null ? "" : oldDesStr)) {
                            if (mActionListener != null) {
                                mActionListener.onUpdateTodoDes(desStr);
                            }
                        } else {
                            if (mDesTv != null) {
                                mDesTv.setVisibility(View.VISIBLE);
                            }
                            if (mDesEd != null) {
                                mDesEd.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Editor mode follows focus whatever the outcome of the comparison above.
                    if (hasFocus) {
                        mIsEditorMode = true;
                    } else {
                        mIsEditorMode = false;
                    }
                    // Adjust-pan keeps the focused field on screen when the soft keyboard opens,
                    // instead of resizing the window.
                    if (hasFocus && mActivity != null) {
                        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    }
                }
            });
        }

        mTaskNameEd = itemView.findViewById(R.id.tv_todo_title);
        if (mTaskNameEd != null) {
            // The listener is stored as well as attached so setClickListener can restore it after
            // removing it for read-only users.
            mTaskNameEd.setOnFocusChangeListener(mTaskNameFocusListener = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && mActivity != null) {
                        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    }
                    performTodoTitleEditTextFocusChange(v, hasFocus);
                }
            });
        }

        mPriorityLayout = itemView.findViewById(R.id.layout_priority);
        mPriorityIv = itemView.findViewById(R.id.iv_priority_icon);
        mPriorityTv = itemView.findViewById(R.id.tv_priority);

        mDueDateLayout = itemView.findViewById(R.id.layout_due_date);
        mDueDateIv = itemView.findViewById(R.id.iv_due_date_icon);
        mDueDateTv = itemView.findViewById(R.id.tv_due_date);

        mAssigneeLayout = itemView.findViewById(R.id.layout_assign);
        mAssigneeIv = itemView.findViewById(R.id.iv_assignee_icon);
        mAssigneeAvatar = itemView.findViewById(R.id.iv_assign_avatar);
        mAssignedToTv = itemView.findViewById(R.id.tv_assign_name);

        mRemindLayout = itemView.findViewById(R.id.layout_remind_me);
        mRemindIv = itemView.findViewById(R.id.iv_remind_icon);
        mRemindMeTv = itemView.findViewById(R.id.tv_remind);

        mChecklistLayout = itemView.findViewById(R.id.layout_add_checklist);
        mChecklistIconIv = itemView.findViewById(R.id.iv_checklist_icon);
        mChecklistNameTv = itemView.findViewById(R.id.tv_checklist_name);
        mChecklistCountTv = itemView.findViewById(R.id.tv_checklist_count);

        mAttachmentLayout = itemView.findViewById(R.id.layout_attachment);
        mAttachmentCountTv = itemView.findViewById(R.id.tv_attachment_count);
    }

    /**
     * Returns early when the layout has no completion checkbox; past that point the attachment,
     * checklist, priority, due date, assignee, reminder, title and description views are used
     * without null checks, so a layout with the checkbox must provide all of them.
     */
    public void setClickListener() {
        if (mChkTaskCompleted == null) {
            return;
        }
        // The checkbox is enabled only for non-embedded holders with write rights.
        mChkTaskCompleted.setEnabled(!mIsEmbedded && mCanWrite);
        if (!mIsEmbedded) {
            // Attachments and checklist stay clickable for read-only users so they can still be
            // viewed.
            mAttachmentLayout.setOnClickListener(this);
            if (mCanWrite) {
                mChkTaskCompleted.setOnClickListener(this);
            } else {
                mChkTaskCompleted.setOnClickListener(null);
            }
            mChecklistLayout.setOnClickListener(this);
            if (canEdit()) {
                mDueDateLayout.setOnClickListener(this);
                mPriorityLayout.setOnClickListener(this);
                mAssigneeLayout.setOnClickListener(this);
                mRemindLayout.setOnClickListener(this);
                mTaskNameEd.setEnabled(true);
                // Restores the title focus listener that the read-only branch removes, so title
                // edits are committed again.
                mTaskNameEd.setOnFocusChangeListener(mTaskNameFocusListener);
                mDesEd.setEnabled(true);
                mDesTv.setEnabled(true);
            } else {
                mDueDateLayout.setOnClickListener(null);
                mPriorityLayout.setOnClickListener(null);
                mAssigneeLayout.setOnClickListener(null);
                mRemindLayout.setOnClickListener(null);
                mTaskNameEd.setEnabled(false);
                // With no focus listener, focus changes on the title trigger no commit and no
                // empty-title alert.
                mTaskNameEd.setOnFocusChangeListener(null);
                mDesEd.setEnabled(false);
                mDesTv.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id because the holder is the shared click listener for several
        // views.
        int resId = v.getId();
        // Binder-name taps are handled before the to-do check, so they work on flows without the
        // to-do flag.
        if (resId == R.id.tv_binder_name) {
            if (null != mActionListener) {
                mActionListener.onBinderClick(v);
            }
            return;
        }
        // Other taps are ignored on a flow without the to-do flag; with no flow set they still
        // pass through.
        if (mFlow != null && !mFlow.hasTodoFlag()) {
            return;
        }
        if (resId == R.id.chk_task_completed) {
            if (null != mActionListener) {
                // The checkbox has already toggled when the click arrives, so isChecked() reports
                // the new requested state.
                mActionListener.onCompleteTodo(mChkTaskCompleted.isChecked());
            }
        } else if (resId == R.id.layout_priority) {
            if (null != mActionListener) {
                mActionListener.onSetPriority();
            }
        } else if (resId == R.id.layout_assign) {
            if (null != mActionListener) {
                mActionListener.onSetAssignee();
            }
        } else if (resId == R.id.layout_remind_me) {
            if (null != mActionListener) {
                mActionListener.onSetReminderDate();
            }
        } else if (resId == R.id.layout_due_date) {
            if (null != mActionListener) {
                mActionListener.onSetDueDate();
            }
        } else if (resId == R.id.layout_add_checklist) {
            if (null != mActionListener) {
                mActionListener.onChecklistClick();
            }
        } else if (resId == R.id.layout_attachment) {
            if (null != mActionListener) {
                mActionListener.onAttachmentItemClick();
            }
        } else if (resId == R.id.tv_todo_des) {
            // A tap that toggled "read more" is swallowed here once instead of opening the editor.
            if (mIsReadMoreBtnClicked) {
                mIsReadMoreBtnClicked = false;
                return;
            }
            if (mDesTv != null) {
                mDesTv.setVisibility(View.GONE);
            }
            if (mDesEd != null) {
                mDesEd.setVisibility(View.VISIBLE);
                mDesEd.requestFocus();
                // Places the caret after the last character before the keyboard is shown.
                mDesEd.setSelection(mDesEd.getText().length());
                AndroidUtils.showSoftKeyboard(mDesEd.getContext(), mDesEd);
            }
        }
    }

    /**
     * Null and empty notes both display as empty text; the description icon is enabled only when a
     * note exists.
     */
    public void setDescription(String des) {
        if (mDesTv != null) {
            mDesTv.setText(TextUtils.isEmpty(des) ? "" : des);
            mDesTv.setEnabled(canEdit());
        }
        if (mDesEd != null) {
            mDesEd.setText(TextUtils.isEmpty(des) ? "" : des);
            mDesEd.setEnabled(canEdit());
        }
        if (mDesIv != null) {
            mDesIv.setEnabled(!TextUtils.isEmpty(des));
        }
    }

    /**
     * Also makes the checkbox visible and clickable, which initTodoViews had turned off.
     */
    public void setCompleted(boolean completed) {
        if (mChkTaskCompleted != null) {
            mChkTaskCompleted.setVisibility(View.VISIBLE);
            mChkTaskCompleted.setChecked(completed);
            mChkTaskCompleted.setClickable(true);
        }
        if (mTaskNameEd != null) {
            if (completed) {
                // OR-ing in, or masking out, only the strike-through bit keeps the title's other
                // paint flags intact.
                mTaskNameEd.setPaintFlags(mTaskNameEd.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                mTaskNameEd.setPaintFlags(mTaskNameEd.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
        }
        if (mPriorityLayout != null) {
            // A completed to-do disables the priority row; a later setPriority call replaces this
            // with canEdit().
            mPriorityLayout.setEnabled(!completed);
        }
    }

    protected void setTodoSwitch(boolean isTodo) {
        // Shows the to-do detail panel only for flows that carry the to-do flag.
        if (isTodo) {
            if (mFlowTodoDetailLayout != null) {
                mFlowTodoDetailLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mFlowTodoDetailLayout != null) {
                mFlowTodoDetailLayout.setVisibility(View.GONE);
            }
        }
    }

    protected void setPriority(boolean isImportant) {
        // A marked flow shows the "Important" label with an enabled icon; otherwise the label is
        // blanked and the icon disabled.
        if (isImportant) {
            mPriorityIv.setEnabled(true);
            mPriorityTv.setText(mContext.getResources().getString(R.string.Important));
        } else {
            mPriorityIv.setEnabled(false);
            mPriorityTv.setText("");
        }
        mPriorityLayout.setEnabled(canEdit());
    }

    protected void setDueDate(long dueDate) {
        // Only positive values count as a due date; 0 and negative values clear the row.
        if (dueDate > 0) {
            mDueDateIv.setEnabled(true);
            mDueDateTv.setText(mContext.getString(R.string.due_x, AndroidUtils.formatDueDate(dueDate)));
            // DateUtils.isToday takes epoch milliseconds, so the due date is in milliseconds;
            // dates that are today or already past use the danger color.
            if (DateUtils.isToday(dueDate) || DateFormatUtil.isPassed(dueDate)) {
                mDueDateTv.setTextColor(mContext.getResources().getColor(R.color.mxColorDanger));
            } else {
                mDueDateTv.setTextColor(mContext.getResources().getColor(R.color.flow_text_color_1));
            }
        } else {
            mDueDateIv.setEnabled(false);
            mDueDateTv.setText("");
        }
        mDueDateLayout.setEnabled(canEdit());
    }

    protected void setAssignedTo(BinderMember assignee) {
        if (assignee != null) {
            mAssigneeIv.setEnabled(true);
            // INVISIBLE rather than GONE keeps the icon's space in the row while the avatar is
            // shown.
            mAssigneeIv.setVisibility(View.INVISIBLE);
            mAssigneeAvatar.setVisibility(View.VISIBLE);
            // A team assignee shows a fixed team avatar and the team name; a user shows their
            // picture with initials and an "assigned to" label.
            if (assignee.isTeam()) {//show team avatar and name.
                mAssigneeAvatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                mAssignedToTv.setText(assignee.getTeamName());
            } else {
                String imgUrl = null;
                if(assignee != null){
                    imgUrl = assignee.getPicture();
                }
                mAssigneeAvatar.setAvatarPicture(imgUrl, ContactInfo.getInitials(assignee));

                mAssignedToTv.setText(ApplicationDelegate.getString(R.string.Assigned_to_, assignee.getName()));
            }
        } else {
            mAssigneeIv.setEnabled(false);
            mAssigneeIv.setVisibility(View.VISIBLE);
            mAssignedToTv.setText("");
            // Resource 0 clears the previous avatar before the view is hidden, so a recycled
            // holder shows no stale picture.
            mAssigneeAvatar.setAvatarPictureResource(0);
            mAssigneeAvatar.setVisibility(View.GONE);
        }
        mAssigneeLayout.setEnabled(canEdit());
    }

    public void setRemindMe(long remindTime) {
        // Any nonzero time, negative included, is treated as a set reminder.
        if (remindTime != 0) {
            mRemindIv.setEnabled(true);
            mRemindMeTv.setText(mContext.getString(R.string.remind_me_on, AndroidUtils.formatRemindDate(remindTime)));
        } else {
            mRemindIv.setEnabled(false);
            mRemindMeTv.setText("");
        }
        mRemindLayout.setEnabled(canEdit());
    }

    protected void setTaskName(String taskName) {
        if (mTaskNameEd != null) {
            // A null or empty name leaves the current title text in place rather than clearing it.
            if (!TextUtils.isEmpty(taskName)) {
                mTaskNameEd.setText(taskName);
            }
            mTaskNameEd.setEnabled(canEdit());
        }
    }

    protected String getTaskName() {
        // Requires mFlow to be set; there is no null check here.
        return mFlow.getName();
    }

    /**
     * Runs only on focus loss, casts mContext to Activity and does nothing while that activity is
     * finishing; mFlow must be set for non-empty titles.
     */
    protected void performTodoTitleEditTextFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            if (!((Activity) mContext).isFinishing()) {
                final View view = v;
                final String str = mTaskNameEd.getText().toString();
                // An empty title is never committed; instead an alert is posted, and its cancel
                // callback refocuses the title and reopens the keyboard.
                if (TextUtils.isEmpty(str)) {
                    // Posting to a Handler shows the alert after the current focus change
                    // finishes; the early return skips the mode updates and flag reset below,
                    // which the runnable handles for mNeedAlert.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mNeedAlert) {
                                MXAlertDialog.showAlert(view.getContext(), ApplicationDelegate.getString(R.string.To_Do_title_is_required), R.string.OK,
                                        new MXAlertDialog.OnAlertDialogListener() {
                                            @Override
                                            public void onCancelled() {
                                                mTaskNameEd.requestFocus();
                                                AndroidUtils.showSoftKeyboard(view.getContext(), view);
                                            }
                                        });
                            }
                            mNeedAlert = true;
                        }
                    });
                    return;
                }
                // A flow without the to-do flag is turned into a to-do using the typed title; an
                // existing to-do is renamed only when the text differs from the flow's name.
                if (!mFlow.hasTodoFlag()) {
                    if (mActionListener != null) {
                        mActionListener.onMakeTodo(str);
                    }
                } else if (!TextUtils.equals(str, getTaskName())) {
                    if (mActionListener != null) {
                        mActionListener.onUpdateTodoName(str);
                    }
                }
            }
        }
        if (hasFocus) {
            mIsEditorMode = true;
        } else {
            mIsEditorMode = false;
        }
        // Resets the one-shot suppression so the next empty title shows the alert again.
        mNeedAlert = true;
    }

    /**
     * Attaches the adapter to the title field and forwards each filtering constraint typed there
     * to the adapter, if one is set.
     */
    public void setMentionedPeopleAdapter(MentionedPeopleAdapter mentionedPeopleAdapter) {
        this.mentionedPeopleAdapter = mentionedPeopleAdapter;
        if (mTaskNameEd != null) {
            mTaskNameEd.setAdapter(this.mentionedPeopleAdapter);
            mTaskNameEd.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onPerformFiltering(CharSequence constraint) {
                    if (BaseFlowDetailsViewHolder.this.mentionedPeopleAdapter != null) {
                        BaseFlowDetailsViewHolder.this.mentionedPeopleAdapter.setFilterString(constraint.toString());
                    }
                }
            });
        }
    }

    /**
     * Stored only for switching the soft-input mode when the title or description gains focus.
     */
    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }
}
