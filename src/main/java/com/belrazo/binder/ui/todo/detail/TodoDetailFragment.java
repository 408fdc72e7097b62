package com.belrazo.binder.ui.todo.detail;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.actionsheet.widget.ActionSheet;
import com.bumptech.glide.Glide;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.todo.detail.assignee.TodoAssigneeListFragment;
import com.belrazo.binder.ui.todo.detail.comment.TodoCommentsFragment;
import com.belrazo.binder.ui.todo.detail.description.TodoDescriptionEditFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.DateTimePicker;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.util.Log;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.londatiga.android.ActionItem;

public class TodoDetailFragment extends MvpFragment<TodoDetailPresenter> implements View.OnClickListener, TextView.OnEditorActionListener, ActionSheet.ActionSheetListener, SimpleBarConfigurationFactory, TodoAttachmentAdapter.OnActionsListener, TodoDetailView {
    /**
     * Passed as the footer's data object when the footer is added to the list.
     */
    public static final String FOOTER = "FOOTER";
    private static final String logTag = "TodoDetailFragment";
    @icepick.State
    String mTodoId;
    @icepick.State
    String mTodoObjectId;
    @icepick.State
    String mBinderId;
    /**
     * Dismissed in `onStop` if it is showing.
     */
    protected DateTimePicker builder;
    private ListView contentList;
    private View headerView;
    private View footerView;
    private View addCommentView;

    /**
     * Rebuilt from `mBinderId` whenever the binder is needed. Its `canWrite` result sets
     * `editable`.
     */
    private BinderObject binderObject;

    private BinderTodo todo;
    private TextView noteView;
    private MXAvatarImageView senderAvatar;
    private TextView senderNameView;
    private EmojiconTextView descriptionView;
    private TextView activitiesView;
    private TextView createDateView;

    private EditText titleEdit;
    private TextView createdByView;
    private TextView deleteTopicView;
    private TextView assigneeText;
    private MXAvatarImageView assigneeAvatar;
    private TextView titleText;
    private OnAnimationActionCallback animationCallback;
    private CheckBox completedCheck;
    private CheckBox favoriteCheck;
    private View deleteItemView;
    private TextView copyOrMoveView;
    TextView dueDateView;
    TextView reminderView;

    /**
     * Created once and kept across view recreation, so `onViewCreated` and `showTaskDetails` reuse
     * it rather than replace it.
     */
    private TodoAttachmentAdapter attachmentAdapter;

    /**
     * Told `onClose` when the presenter calls `hideTodoDetails`.
     */
    private TodoController.TodoDetailActionListener todoDetailActionListener;

    /**
     * Starts as true and is replaced by `canWrite` once the binder id is known.
     */
    private boolean editable = true;

    public TodoDetailFragment() {
        super();
    }

    public void setTodoDetailActionListener(TodoController.TodoDetailActionListener listener) {
        this.todoDetailActionListener = listener;
    }

    private void updateViewsEnabled() {
        if (titleText != null) {
            titleText.setEnabled(editable && !todo.isCompleted());
        }
        if (titleEdit != null) {
            titleEdit.setEnabled(editable && !todo.isCompleted());
        }
        if (assigneeAvatar != null) {
            assigneeAvatar.setEnabled(editable && !todo.isCompleted());
        }
        if (assigneeText != null) {
            assigneeText.setEnabled(editable && !todo.isCompleted());
        }
        if (reminderView != null) {
            reminderView.setEnabled(editable && !todo.isCompleted());
        }
        if (completedCheck != null) {
            completedCheck.setEnabled(editable);
        }
        if (favoriteCheck != null) {
            favoriteCheck.setEnabled(editable && !todo.isCompleted());
        }
        if (dueDateView != null) {
            dueDateView.setEnabled(editable && !todo.isCompleted());
        }
        // Redraws the rows so the new read-only state shows at once.
        if (attachmentAdapter != null) {
            attachmentAdapter.setReadOnly(!editable);
            attachmentAdapter.notifyDataSetChanged();
        }
        if (deleteItemView != null) {
            deleteItemView.setEnabled(editable);
        }
        if (deleteTopicView != null) {
            deleteTopicView.setEnabled(editable);
        }
        if (createdByView != null) {
            createdByView.setEnabled(editable);
        }
        if (addCommentView != null) {
            // Readers cannot comment, so the add-comment entry is removed from the layout instead
            // of only being disabled.
            addCommentView.setVisibility(editable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * State is restored before the arguments are read, so ids saved across recreation take
     * priority. The presenter is created here, before `onViewCreated` attaches the view to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        icepick.Icepick.restoreInstanceState(this, savedInstanceState);
        Log.d(logTag, "onCreate");
        // The arguments are read only on a fresh creation. After recreation the restored ids are
        // kept even if they were cleared by `onViewClosed`.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                mTodoId = getArguments().getString("todo_id", null);
                mBinderId = getArguments().getString("binder_id", null);
                mTodoObjectId = getArguments().getString("todo_object_id", null);
            }
        }
        if (!TextUtils.isEmpty(mTodoId) && mBinderId != null) {
            todo = new BinderTodo();
            todo.setId(mTodoId);
            todo.setObjectId(mTodoObjectId);

            binderObject = new BinderObject();
            binderObject.setObjectId(mBinderId);
            editable = binderObject.canWrite();
        }
        mPresenter = new TodoDetailPresenterImpl();
        mPresenter.initialize(todo);
        // `getStartFromTag` reads the arguments, so this fragment needs arguments to be set.
        mPresenter.setStartFromTag(getStartFromTag());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the current three ids, which may be null after `onViewClosed`.
        icepick.Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onStop() {
        // Closes a picker that is still showing before the fragment stops.
        if (builder != null && builder.isShown()) {
            builder.dismiss();
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (todo != null) {
            updateViewsEnabled();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_task_details, container, false);
        return mRootView;
    }

    public void setOnAnimationActionCallback(OnAnimationActionCallback callback) {
        animationCallback = callback;
    }

    /**
     * Returns null when there is no animation resource, which lets the default transition apply.
     * Otherwise it loads the animation and reports the start of an enter animation and the end of
     * an exit animation to `animationCallback`, if one is set.
     */
    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        if (nextAnim <= 0) {
            return null;
        }

        Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);

        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (enter && animationCallback != null) {
                    animationCallback.onEnterAnimationStarted();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!enter && animationCallback != null) {
                    animationCallback.onExitAnimationEnded();
                }
            }

        });
        return anim;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(logTag, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // The header and footer are added before `setAdapter`, which older `ListView` versions
        // require.
        contentList = (ListView) view.findViewById(R.id.details_content);
        // When a row is scrapped for reuse, its Glide thumbnail request is cleared, so a late
        // image load cannot land in the recycled row.
        contentList.setRecyclerListener(new AbsListView.RecyclerListener() {

            @Override
            public void onMovedToScrapHeap(View view) {
                Object v = view.getTag();
                if (v instanceof TodoAttachmentAdapter.FileViewHolder) {
                    TodoAttachmentAdapter.FileViewHolder holder = (TodoAttachmentAdapter.FileViewHolder) v;
                    Glide.with(ApplicationDelegate.getContext()).clear(holder.fileThumbImageView);
                }
            }
        });
        contentList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                if (!todo.isCompleted() && editable) {
                    menu.add(2, 0, 0, R.string.Delete);
                }
            }
        });

        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.task_detailview_header, null);

        assigneeText = (TextView) headerView.findViewById(R.id.tv_set_assignee);
        assigneeAvatar = (MXAvatarImageView) headerView.findViewById(R.id.riv_assignee_avatar);
        assigneeAvatar.setBorder(1, 0xffdddddd);
        assigneeText.setOnClickListener(this);

        dueDateView = (TextView) headerView.findViewById(R.id.tv_task_due_date);
        dueDateView.setOnClickListener(this);
        dueDateView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                PopupMenu popup = new PopupMenu(getContext(), dueDateView);
                popup.getMenu().add(R.string.Remove);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mPresenter.setDueDate(0L);
                        return true;
                    }
                });
                popup.show();
                return true;
            }
        });

        reminderView = (TextView) headerView.findViewById(R.id.tv_reminder_me);
        reminderView.setOnClickListener(this);
        // Same as for the due date: Remove sets the reminder to 0, which shows as unset. The long
        // press is enabled only while a reminder exists.
        reminderView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                PopupMenu popup = new PopupMenu(getContext(), reminderView);
                popup.getMenu().add(R.string.Remove);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        mPresenter.setRemindMe(0L);
                        return true;
                    }
                });
                popup.show();
                return true;
            }
        });
        // The header takes list position 0, which moves every adapter position up by one.
        contentList.addHeaderView(headerView);

        addCommentView = view.findViewById(R.id.tv_add_comment);
        addCommentView.setOnClickListener(this);

        // The last-comment area opens the comments screen with `openKeyboard` set to false.
        view.findViewById(R.id.last_comment_container).setOnClickListener(this);

        titleText = (TextView) view.findViewById(R.id.title_text);
        titleText.setOnClickListener(this);
        titleEdit = (EditText) view.findViewById(R.id.title_edit);
        titleEdit.setOnEditorActionListener(this);

        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.task_detailview_footer, null);
        // Added with the `FOOTER` data object and marked selectable.
        contentList.addFooterView(footerView, FOOTER, true);

        createdByView = (TextView) footerView.findViewById(R.id.tv_delete_description);
        deleteTopicView = (TextView) footerView.findViewById(R.id.tv_delete_topic);
        deleteItemView = footerView.findViewById(R.id.delete_item);
        deleteItemView.setOnClickListener(this);

        noteView = (TextView) footerView.findViewById(R.id.tv_task_note);
        noteView.setOnClickListener(this);

        copyOrMoveView = (TextView) footerView.findViewById(R.id.tv_task_copy_or_move);
        copyOrMoveView.setOnClickListener(this);

        completedCheck = (CheckBox) view.findViewById(R.id.chk_task_completed);
        favoriteCheck = (CheckBox) view.findViewById(R.id.chk_task_favorite);
        favoriteCheck.setOnClickListener(this);
        completedCheck.setOnClickListener(this);
        senderAvatar = (MXAvatarImageView) view.findViewById(R.id.iv_sender_avatar);
        senderNameView = (TextView) view.findViewById(R.id.tv_sender_name);
        descriptionView = (EmojiconTextView) view.findViewById(R.id.tv_activity_description);
        createDateView = (TextView) view.findViewById(R.id.tv_create_date);
        activitiesView = (TextView) view.findViewById(R.id.tv_activities_number);

        if (attachmentAdapter == null) {
            attachmentAdapter = new TodoAttachmentAdapter(this);
        }
        if (contentList != null) {
            contentList.setAdapter(attachmentAdapter);
        }

        // Called after every view is found, so presenter callbacks can fill them.
        mPresenter.onViewCreate(this);

        if (todo != null) {
            showTaskDetails();
        }

        // An action sheet tagged `action_sheet` that remains from before recreation is dismissed
        // rather than shown again.
        Fragment fragment = getFragmentManager().findFragmentByTag("action_sheet");
        if (fragment instanceof ActionSheet) {
            ((ActionSheet) fragment).dismiss();
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isLandscape) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                // The button's click (id `btn_right_text`) is handled in `onClick` by closing the
                // adaptive UI.
                actionBarView.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    public void taskDueDateClicked() {
        if (todo == null || todo.isCompleted()) {
            return;
        }
        resetNameView();
        final Calendar c = Calendar.getInstance();
        if (todo.getDueDate() > 0) {
            c.setTimeInMillis(todo.getDueDate());
        }

        DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                c.set(year, monthOfYear, dayOfMonth);
                mPresenter.setDueDate(c.getTimeInMillis());
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    public void taskReminderClicked() {
        if (todo.isCompleted()) {
            return;
        }
        resetNameView();
        final Calendar c = Calendar.getInstance();
        if (todo.getReminderTime() > 0) {
            c.setTimeInMillis(todo.getReminderTime());
        }

        DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                c.set(year, monthOfYear, dayOfMonth);
                TimePickerDialog dialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, minute);
                        mPresenter.setRemindMe(c.getTimeInMillis());
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
                dialog.setThemeDark(false);
                dialog.setTimeInterval(1, 5);
                dialog.show(getActivity().getFragmentManager(), "Timepickerdialog");
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only the Delete item added by the context menu listener is handled here. Other items go
        // straight to `super`.
        if (item.getGroupId() == 2 && item.getItemId() == 0) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // Subtracts one for the header. For example, a long press at list position 1 gives
            // data index 0, the first attachment. The header gives -1 and the footer gives the
            // count, and the bounds check rejects both.
            int dataPosition = info.position - 1;
            Log.d(logTag, "onContextItemSelected try to delete dataPostion=" + dataPosition);
            if (dataPosition >= 0 && dataPosition < attachmentAdapter.getCount()) {
                BinderReference ref = (BinderReference) attachmentAdapter.getItem(dataPosition);
                mPresenter.deleteAttachment(ref);
            }
        }

        return super.onContextItemSelected(item);
    }


    private Bundle buildTodoArguments() {
        Bundle args = new Bundle();
        args.putString("todo_id", todo.getId());
        args.putString("todo_object_id", todo.getObjectId());
        args.putString("binder_id", todo.getBinderId());
        return args;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        resetNameView();
        if (R.id.btn_right_text == id) {
            UIDevice.destroyAdaptiveUI(getActivity(), this);
            return;
        }
        if (R.id.tv_add_comment == id || R.id.last_comment_container == id) {
            Bundle args = buildTodoArguments();
            // Only the add-comment entry opens the keyboard.
            if (R.id.tv_add_comment == id) {
                args.putBoolean("openKeyboard", true);
            } else {
                args.putBoolean("openKeyboard", false);
            }
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), TodoCommentsFragment.class.getName(), args);
        } else if (R.id.tv_set_assignee == id) {
            if (todo.isCompleted()) {
                return;
            }
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), TodoAssigneeListFragment.class.getName(), buildTodoArguments());
        } else if (R.id.chk_task_completed == id) {
            // The click has already toggled the box, so `isChecked` is the requested new state.
            mPresenter.completeTodo(completedCheck.isChecked());
        } else if (R.id.chk_task_favorite == id) {
            mPresenter.flagTodo(favoriteCheck.isChecked());
        } else if (R.id.delete_item == id) {
            mPresenter.onDeleteClick();
            return;
        } else if (R.id.tv_reminder_me == id) {
            taskReminderClicked();
        } else if (R.id.tv_task_due_date == id) {
            taskDueDateClicked();
        } else if (R.id.title_text == id) {
            enableTaskNameEdit();


        } else if (R.id.tv_task_note == id) {
            UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), TodoDescriptionEditFragment.class.getName(), buildTodoArguments());
        } else if (R.id.tv_task_copy_or_move == id) {
            // Copy (action id 0) is always offered. Move (action id 1) is offered only to writers.
            // Both the popup id and the sheet index reach `handleCopyOrMove`, which reads 1 as
            // move.
            ArrayList<ActionItem> actionList = new ArrayList<ActionItem>();
            actionList.add(new ActionItem(0, R.string.Copy_to));
            if (editable) {
                actionList.add(new ActionItem(1, R.string.Move_to));
            }
            // Tablets, or builds with the action-sheet flag off, get an anchored popup menu.
            // Everything else gets a bottom action sheet.
            if (AndroidUtils.isTablet(ApplicationDelegate.getContext()) || !Flaggr.getInstance().isEnabled(R.bool.enable_action_sheet)) {
                PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                for (int i = 0; i < actionList.size(); i++) {
                    ActionItem item = actionList.get(i);

                    popupMenu.getMenu().add(0, item.getActionId(), 0, item.getTitle());
                }
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        handleCopyOrMove(item.getItemId());
                        return false;
                    }
                });
                popupMenu.show();
            } else {
                ActionSheet.Builder builder = ActionSheet.createBuilder(getActivity(), getFragmentManager());
                builder.setCancelButtonTitle(ApplicationDelegate.getString(R.string.Cancel));
                builder.setCancelableOnTouchOutside(true);
                builder.setListener(this);
                builder.setActionItems(actionList);
                // The tag lets `onViewCreated` find and dismiss this sheet after recreation.
                builder.setTag("action_sheet");
                builder.show();
            }
        }
    }

    private void showTaskDetails() {
        Log.d(logTag, "showTaskDetails");
        if (todo == null) {
            return;
        }
        if (todo != null) {
            String titleString = todo.getName();
            if (titleText != null) {
                // An empty name leaves the previous title text in place, while the edit field
                // falls back to Unknown.
                if (!TextUtils.isEmpty(titleString)) {
                    titleText.setText(titleString);
                }
                if (todo.isCompleted()) {
                    // Only the strike-through bit is set or cleared, so other paint flags are
                    // kept.
                    titleText.setPaintFlags(titleText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    titleText.setPaintFlags(titleText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }
            if (titleEdit != null) {
                if (TextUtils.isEmpty(titleString)) {
                    titleEdit.setText(R.string.Unknown);
                } else {
                    titleEdit.setText(titleString);
                }
            }
            if (null == attachmentAdapter) {
                attachmentAdapter = new TodoAttachmentAdapter(this);
            }

            if (contentList != null) {
                contentList.setAdapter(attachmentAdapter);
            }

            attachmentAdapter.addAll(todo.getReferences());

            String createDate = AndroidUtils.formatTimeStampString(ApplicationDelegate.getContext(), todo.getCreatedTime(), false);
            // The creator line gets text only when a creator exists, but it is made visible either
            // way.
            if (todo.getCreator() != null) {
                createdByView.setText(ApplicationDelegate.getString(R.string.Created_by, UserNameUtil.getActorFirstName(todo.getCreator()), createDate));
            }
            createdByView.setVisibility(View.VISIBLE);
            if (dueDateView != null) {
                // A due date of 0 means none is set, so the prompt text is shown instead.
                if (todo.getDueDate() != 0) {
                    String dueDateString = AndroidUtils.formatDueDate(todo.getDueDate());
                    dueDateView.setText(dueDateString);
                } else {
                    dueDateView.setText(R.string.Set_due_date);
                }
                dueDateView.setVisibility(View.GONE);
                dueDateView.setVisibility(View.VISIBLE);
                dueDateView.setEnabled(!todo.isCompleted());
                dueDateView.setLongClickable(!todo.isCompleted() && todo.getDueDate() != 0);
            }
            long reminderTime = todo.getReminderTime();
            if (reminderView != null) {
                if (reminderTime != 0) {
                    String lastTimeString = AndroidUtils.formatRelativeTimeStampString(ApplicationDelegate.getContext(), reminderTime);
                    reminderView.setText(lastTimeString);
                } else {
                    reminderView.setText(R.string.Remind_me);
                }
                reminderView.setVisibility(View.GONE);
                reminderView.setVisibility(View.VISIBLE);
                reminderView.setEnabled(!todo.isCompleted());
                reminderView.setLongClickable(reminderTime != 0);
            }
            if (todo != null) {
                String note = todo.getNote();
                if (noteView != null) {
                    noteView.setText(note);
                }
            }
            assigneeText.setVisibility(View.GONE);
            BinderMember assignee = todo.getAssignee();
            // A null assignee or one with an empty id counts as unassigned: the placeholder text
            // is shown and the avatar is hidden.
            if (assignee == null || TextUtils.isEmpty(assignee.getId())) {
                assigneeText.setText(R.string.Assign_to);
                assigneeAvatar.setAvatarPictureResource(0);
                assigneeAvatar.setVisibility(View.GONE);
            } else {
                assigneeAvatar.setVisibility(View.GONE);
                // A team shows the team avatar and the team name. A user shows their picture, with
                // initials as the fallback.
                if (assignee.isTeam()) {
                    assigneeAvatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                    assigneeText.setText(assignee.getTeamName());
                } else {
                    String imageId = assignee != null ? assignee.getPicture() : null;
                    assigneeAvatar.setAvatarPicture(imageId, ContactInfo.getInitials(assignee));
                    assigneeText.setText(assignee.getName());
                }
                assigneeAvatar.setVisibility(View.VISIBLE);
            }
            assigneeText.setVisibility(View.VISIBLE);
            assigneeText.setEnabled(!todo.isCompleted());

            completedCheck.setChecked(todo.isCompleted());
            Log.d(logTag, "task.isCompleted()=" + todo.isCompleted());
            favoriteCheck.setChecked(todo.isMarked());
            favoriteCheck.setEnabled(!todo.isCompleted());
            updateViewsEnabled();
        }
    }

    @Override
    public void onAddFileClick(View view) {
        if (todo == null || todo.isCompleted()) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt("action_id", 113);
        args.putString("binder_id", mBinderId);
        args.putInt("arg_start_from_tag", getStartFromTag());
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectFilesFragment.class, args);
    }

    @Override
    public boolean isCompleted() {
        if (todo != null) {
            return todo.isCompleted();
        }
        return false;
    }

    @Override
    public void onItemClicked(BinderPage page) {
        Log.d(logTag, "onItemClicked: page = {}", page);
        // The binder object is rebuilt from the current binder id before it is handed to the page
        // viewer.
        binderObject = new BinderObject();
        binderObject.setObjectId(mBinderId);
        Navigator.navigateToPageView(getActivity(), binderObject, page);
    }

    @Override
    public void onItemClicked(BinderFile file) {
        Log.d(logTag, "onItemClicked: file = {}", file);
        binderObject = new BinderObject();
        binderObject.setObjectId(mBinderId);
        Navigator.navigateToPageView(getActivity(), binderObject, file);
    }

    /**
     * A hidden title text means the title is being edited. In that case the edit field is hidden
     * and its text saved before the title text comes back. With no edit in progress, only the
     * adapter is refreshed.
     */
    private void resetNameView() {
        if (attachmentAdapter != null) {
            attachmentAdapter.notifyDataSetChanged();
        }
        if (titleText != null && titleText.getVisibility() == View.GONE) {
            if (titleEdit != null) {
                titleEdit.setVisibility(View.GONE);
                saveTaskName();
            }
            titleText.setVisibility(View.VISIBLE);
        }
    }

    public void enableTaskNameEdit() {
        if (todo.isCompleted()) {
            return;
        }
        if (attachmentAdapter != null) {
            attachmentAdapter.notifyDataSetChanged();
        }
        if (titleText != null) {
            titleText.setVisibility(View.GONE);
        }
        if (titleEdit != null) {
            titleEdit.setVisibility(View.VISIBLE);
            titleEdit.requestFocus();
            // Move cursor to the end of line.
            titleEdit.setSelection(titleEdit.getText().length());
            UIDevice.showSoftKeyboard(getActivity().getBaseContext(), titleEdit);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        if (UIDevice.isActionDone(actionId, event)) {
            saveTaskName();
        }
        return false;
    }

    private void saveTaskName() {
        if (titleEdit == null) {
            return;
        }
        String newName = titleEdit.getText().toString().trim();
        String taskName = todo.getName();
        if (TextUtils.isEmpty(newName)) {
            return;
        }
        if (!TextUtils.equals(taskName, newName)) {
            mPresenter.updateName(newName);
        }
        titleEdit.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        UIDevice.hideSoftKeyboard(titleEdit.getContext(), titleEdit);
    }

    @Override
    public void showDeleteConfirmDialog() {
        // ask user again before deleting the task
        MXAlertDialog.showConfirmDialog(ApplicationDelegate.getContext(), null, ApplicationDelegate.getString(R.string.Do_you_want_to_delete_the_to_do_item), R.string.Delete, new MXAlertDialog.OnConfirmDialogListener() {

            @Override
            public void onConfirmed() {
                // Guards against the presenter being gone by the time the user confirms.
                if (mPresenter != null) {
                    mPresenter.deleteTodo();
                }
            }

            @Override
            public void onCancelled() {
            }
        });
    }

    @Override
    public void showTodoDetails(BinderTodo todo) {
        this.todo = todo;
        mTodoId = this.todo.getId();
        mTodoObjectId = this.todo.getObjectId();
        mBinderId = this.todo.getBinderId();

        binderObject = new BinderObject();
        binderObject.setObjectId(mBinderId);
        editable = binderObject.canWrite();
        showTaskDetails();
    }

    @Override
    public void showReferences(List<BinderReference> references) {
        // Relies on the adapter created in `onViewCreated`, so the presenter must call this after
        // the view exists.
        attachmentAdapter.addAll(references);
    }

    /**
     * Fills the latest-activity row from `feed` and always updates the activity count. With a null
     * feed, only the count changes. Empty names or descriptions leave the previous text in place.
     */
    @Override
    public void showActivities(BinderFeed feed, int count) {
        if (feed != null) {
            BinderMember actor = feed.getActor();
            String pictureId = null;
            if (actor != null) {
                pictureId = actor.getPicture();
            }

            if (senderAvatar != null) {
                senderAvatar.setAvatarPicture(pictureId, ContactInfo.getInitials(actor));
            }

            String actorFirstName = UserNameUtil.getActorFirstName(actor);
            if (!TextUtils.isEmpty(actorFirstName) && senderNameView != null) {
                senderNameView.setText(actorFirstName);
            }

            // Feeds of type 605 show the comment's own text. Every other type uses the description
            // built by `BinderUtil`.
            if (feed.getType() == 605) {
                BinderComment binderComment = feed.getTodoComment();
                if (binderComment != null) {
                    String description = binderComment.getText();
                    if (!TextUtils.isEmpty(description) && descriptionView != null) {
                        descriptionView.setText(description);
                    }
                }
            } else {
                String description = BinderUtil.getTodoActivityDescription(feed);
                if (!TextUtils.isEmpty(description) && descriptionView != null) {
                    descriptionView.setText(description);
                }
            }

            if (createDateView != null) {
                createDateView.setText(AndroidUtils.formatRelativeTimeStampString(ApplicationDelegate.getContext(), feed.getTimestamp()));
            }
        }
        // `count` picks the plural form and also fills the number, so a count of 3 uses the plural
        // form with 3 inserted.
        activitiesView.setText(ApplicationDelegate.getQuantityString(R.plurals.activities, count, count));
    }

    @Override
    public void hideTodoDetails() {
        // Commits any unsaved title before the listener closes the screen.
        resetNameView();
        if (todoDetailActionListener != null) {
            todoDetailActionListener.onClose();
        }
    }

    @Override
    public void showBinderSelectView() {
        Bundle args = new Bundle();
        // Opens the binder chooser with action 110 and hides the current binder from the list.
        args.putInt("action_id", 110);
        args.putInt("arg_start_from_tag", getStartFromTag());
        args.putBoolean("show_current_binder", false);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), ForwardBinderFragment.class, args);
    }

    @Override
    public void showCopySuccessMessage() {
        Toast.makeText(getActivity(), R.string.Forwarded_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showMoveSuccessMessage() {
        Toast.makeText(getActivity(), R.string.Move_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onViewClosed() {
        mTodoId = null;
        mTodoObjectId = null;
        mBinderId = null;
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean cancelled) {

    }

    /**
     * `index` is the position in the sheet's action list. 0 is Copy, and 1 is Move, which is
     * present only for writers.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        handleCopyOrMove(index);
    }

    /**
     * Index 1 means move. Any other value is treated as copy.
     */
    void handleCopyOrMove(int index) {
        boolean isMove = index == 1;
        mPresenter.onCopyOrMove(isMove);
    }

    /**
     * Needs non-null arguments and returns 0 when the key is absent.
     */
    private int getStartFromTag() {
        return getArguments().getInt("arg_start_from_tag");
    }

    /**
     * Notified by `onCreateAnimation` when an enter animation starts and when an exit animation
     * ends.
     */
    public interface OnAnimationActionCallback {
        void onEnterAnimationStarted();

        void onExitAnimationEnded();
    }

    public interface OnOpenTodoListener {
        void openTodo(AbsTodo todo, boolean enableAnimation);
    }
}
