package com.belrazo.binder.ui.flow.todo;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.todo.detail.assignee.SelectAssigneeFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.TeamMemberVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.parceler.Parcels;

/**
 * Serves as the presenter's view and as listener for the attachments screen and the date picker's
 * custom button; onClick treats btn_right_text as Done and btn_left_text as Cancel, matching the
 * labels set in getBarConfiguration.
 */
public class TodoFlowEditorFragment extends MvpFragment<TodoFlowEditorPresenterImpl> implements View.OnClickListener, SimpleBarConfigurationFactory, TodoAttachmentsFragment.TodoAttachmentsListener, TodoDatePickerDialog.OnCustomButtonListener,
        TodoFlowEditorView {
    public static final String TAG = "TodoFlowEditorFragment";
    /**
     * The three tags name the picker dialogs in the activity's FragmentManager, so onViewCreated
     * can find open ones again and onCustomButtonClick can tell which picker's custom button
     * fired; the time-picker tag is only used when showing.
     */
    public static final String DUE_DATE_PICKER_DLG = "DUE_DATE_PICKER_DLG";
    public static final String REMIND_DATE_PICKER_DLG = "REMIND_DATE_PICKER";
    public static final String REMIND_TIME_PICKER_DLG = "REMIND_TIME_PICKER_DLG";

    private RelativeLayout dueDateLayout;
    /**
     * Its tag holds the pending due date in epoch millis, or null when none is set; Done reads it
     * back instead of parsing the text.
     */
    private TextView dueDateText;
    private RelativeLayout remindLayout;
    /**
     * Its tag holds the pending reminder time in epoch millis, or null; handled the same way as
     * the due-date text.
     */
    TextView remindText;
    private RelativeLayout attachmentLayout;
    private TextView attachmentsCountText;
    private View assignLayout;
    /**
     * Its tag holds the pending assignee as a UserObject (or null); Done casts and saves it, so
     * anything stored there must be a UserObject.
     */
    private TextView assigneeText;

    private AutoMentionedTextView titleText;
    private EditText descriptionText;
    private BrandingSwitch prioritySwitch;
    private View copyToView;
    private View moveView;
    private View deleteView;

    // attachments
    private List<EntityBase> addedAttachments;
    /**
     * Both lists are replaced by onTodoAttachmentsChanged, stay null until the attachments screen
     * first reports, and are emptied after Done hands them to the presenter.
     */
    private List<EntityBase> removedAttachments;

    /**
     * Borrowed from the target fragment rather than built here, so filtering it also affects that
     * fragment; may be null, which every use checks.
     */
    private MentionedPeopleAdapter mentionedPeopleAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The target fragment must be set and must be an AbsFlowDetailsFragment, or this cast
        // fails before the presenter exists.
        mentionedPeopleAdapter = ((AbsFlowDetailsFragment)getTargetFragment()).getMentionedPeopleAdapter();
        mPresenter = new TodoFlowEditorPresenterImpl();
        EntityBase baseObject = null;

        if (getArguments() != null) {
            // Only the object id and item id are copied out of the parceled EntityVO, so the
            // presenter receives a stub entity of the matching class and not a full copy.
            EntityVO entityVO = org.parceler.Parcels.unwrap(getArguments().getParcelable("arg_base_object"));
            int objectType = getArguments().getInt("arg_base_object_type");
            if (entityVO != null) {
                // object types: 10 comment, 20 page, 70 file, 40 to-do
                if (objectType == 10) {
                    baseObject = new BinderComment();
                } else if (objectType == 20) {
                    baseObject = new BinderPage();
                } else if (objectType == 70) {
                    baseObject = new BinderFile();
                } else if (objectType == 40) {
                    baseObject = new BinderTodo();
                }
                baseObject.setObjectId(entityVO.getObjectId());
                baseObject.setId(entityVO.getItemId());
            }
        }
        // Runs even without arguments, in which case the presenter is initialized with null.
        mPresenter.initialize(baseObject);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_todo_flow_edit, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleText = (AutoMentionedTextView) view.findViewById(R.id.et_todo_title);
        titleText.setAdapter(mentionedPeopleAdapter);
        // Each typed fragment after a mention trigger narrows the shared adapter through its
        // filter string; the drop-down then shows only matching people.
        titleText.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence charactersTyped) {
                if (mentionedPeopleAdapter != null)
                    mentionedPeopleAdapter.setFilterString(charactersTyped.toString());
            }
        });

        descriptionText = (EditText) view.findViewById(R.id.et_todo_des);

        dueDateLayout = (RelativeLayout)view.findViewById(R.id.layout_due_date);
        dueDateLayout.setOnClickListener(this);
        dueDateLayout.setVisibility(View.VISIBLE);
        dueDateLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                PopupMenu popupMenu = new PopupMenu(getContext(), dueDateLayout);
                popupMenu.getMenu().add(R.string.Remove);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        return true;
                    }
                });

                popupMenu.show();
                return true;
            }
        });
        dueDateLayout.setLongClickable(false);
        dueDateText = (TextView)view.findViewById(R.id.tv_due_date);

        prioritySwitch = (BrandingSwitch)view.findViewById(R.id.swt_priority);
        prioritySwitch.setOnClickListener(this);

        assignLayout = view.findViewById(R.id.layout_assign);
        assignLayout.setOnClickListener(this);
        assigneeText = (TextView)view.findViewById(R.id.tv_assignee);
        // Seeding the tag with the stored assignee means Done writes the same assignee back unless
        // the chooser replaces or clears it.
        BinderTodo todo = currentTodo();
        if(todo != null) {
            assigneeText.setTag(todo.getAssignee());
        } else {
            assigneeText.setTag(null);
        }

        remindLayout = (RelativeLayout)view.findViewById(R.id.layout_remind_me);
        remindLayout.setOnClickListener(this);
        remindText = (TextView)view.findViewById(R.id.tv_remind_me);

        attachmentLayout = (RelativeLayout)view.findViewById(R.id.layout_attachment);
        attachmentLayout.setOnClickListener(this);
        attachmentsCountText = (TextView)view.findViewById(R.id.tv_attachments_count);

        copyToView = view.findViewById(R.id.tv_copy_to);
        copyToView.setOnClickListener(this);
        moveView = view.findViewById(R.id.tv_move);
        moveView.setOnClickListener(this);
        deleteView = view.findViewById(R.id.tv_delete);
        deleteView.setOnClickListener(this);

        // Picker dialogs that are still open are found again by tag and given this fragment as
        // their custom-button listener, so the clear action keeps working after the fragment is
        // recreated.
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getFragmentManager();
            if(fm != null) {
                TodoDatePickerDialog remindDateDialog = (TodoDatePickerDialog)fm.findFragmentByTag(REMIND_DATE_PICKER_DLG);
                if (remindDateDialog != null)
                    remindDateDialog.setOnCustomButtonListener(TodoFlowEditorFragment.this);

                TodoDatePickerDialog duaDateDialog = (TodoDatePickerDialog)fm.findFragmentByTag(DUE_DATE_PICKER_DLG);
                if (duaDateDialog != null)
                    duaDateDialog.setOnCustomButtonListener(TodoFlowEditorFragment.this);
            }
        }
        // Attached only after every widget is bound, so the presenter's first pushes land on
        // non-null views.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UIDevice.hideSoftKeyboard(getActivity());
    }

    /**
     * The custom button clears a value: setRemindOn(0) or setDueDate(0) empties the text and nulls
     * the tag, so Done then sends 0 for that field.
     */
    @Override
    public void onCustomButtonClick(String tag, View v) {
        if (REMIND_DATE_PICKER_DLG.equals(tag)) {
            setRemindOn(0);
        } else if (DUE_DATE_PICKER_DLG.equals(tag)) {
            setDueDate(0);
        }
    }

    @Override
    public void onClick(View v) {
        int vID = v.getId();
        // Done requires write access. All fields are sent in one pass: text first, then priority,
        // dates, assignee and attachment changes, and the screen pops. Without access an alert
        // naming the binder is shown and the screen stays open.
        if (R.id.btn_right_text == vID) {
            Log.i(TAG, "clickOnDone");
            if(mPresenter != null) {
                if (mPresenter.canWrite()) {
                    if (mPresenter != null) {
                        // Mention ids are taken from the same title string that is saved, so they
                        // always match the text sent.
                        String title = titleText.getText().toString();
                        mPresenter.save(title,
                                getMentionedUserIds(title),
                                descriptionText.getText().toString());
                        mPresenter.savePriority(prioritySwitch.isChecked());
                        // A null tag, either never set or cleared by the custom button, becomes 0;
                        // e.g. after clearing the due date, saveDueDate(0) is called.
                        Long dueDate = dueDateText.getTag() != null ? (Long) dueDateText.getTag() : 0l;
                        mPresenter.saveDueDate(dueDate);
                        Long remindTime = remindText.getTag() != null ? (Long) remindText.getTag() : 0l;
                        mPresenter.saveRemindOn(remindTime);
                        if (assigneeText != null) {
                            // May be null after the chooser returned no data; null is passed on
                            // as-is.
                            UserObject assignee = (UserObject) assigneeText.getTag();
                            mPresenter.saveAssignee(assignee);
                        }
                        // Empty or missing lists are skipped; after being sent each list is
                        // cleared, so a second Done cannot send the same changes again.
                        if (addedAttachments != null && !addedAttachments.isEmpty()) {
                            mPresenter.addAttachments(addedAttachments);
                            addedAttachments.clear();
                        }
                        if (removedAttachments != null && !removedAttachments.isEmpty()) {
                            mPresenter.removeAttachments(removedAttachments);
                            removedAttachments.clear();
                        }
                    }
                    onClose();
                } else {
                    MXAlertDialog.showAlert(getActivity(), getString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder, mPresenter.getBinderName()), null);
                }
            }
        } else if (R.id.btn_left_text == vID) {
            onClose();
        } else if (R.id.layout_due_date == vID) {
            taskDueDateClicked();
        } else if (R.id.layout_remind_me == vID) {
            taskReminderClicked();
        } else if (R.id.layout_attachment == vID) {
            Log.i(TAG, "clickOnAttachments");
            // The attachments screen gets a BinderTodoVO copy of the to-do under the same
            // "arg_base_object" key that onCreate reads; nothing happens when no to-do is loaded.
            BinderTodo todo = currentTodo();
            if (todo != null) {
                TodoAttachmentsFragment frag = new TodoAttachmentsFragment();
                frag.setTargetFragment(this, 256);
                Bundle args = new Bundle();
                BinderTodoVO vo = new BinderTodoVO();
                vo.copyFrom(todo);
                args.putParcelable("arg_base_object", Parcels.wrap(vo));
                UIDevice.pushFragment(getActivity(), frag, args, true, TodoAttachmentsFragment.TAG);
            }
        } else if (R.id.layout_assign == vID) {
            Log.i(TAG, "clickOnAssignee");

            BinderTodo todo = currentTodo();
            if (todo == null) {
                Log.w(TAG, "clickOnAssignee: no to-do object!");
                return;
            }
            Bundle extras = new Bundle();
            extras.putString("todo_id", todo.getId());
            extras.putString("todo_object_id", todo.getObjectId());
            extras.putString("binder_id", todo.getBinderId());
            UIDevice.showAdaptiveUIForResult(getActivity(), this, 100, Navigator.getActivity(8), SelectAssigneeFragment.class.getName(), extras);
        } else if (vID == R.id.tv_copy_to) {
            Log.i(TAG, "clickOnCopyTo");
            if (mPresenter != null) {
                // copyOrMoveTo(false) copies and copyOrMoveTo(true) moves; both act at once rather
                // than on Done.
                mPresenter.copyOrMoveTo(false);
            }
        } else if (vID == R.id.tv_move) {
            Log.i(TAG, "clickOnMove");
            if (mPresenter != null) {
                mPresenter.copyOrMoveTo(true);
            }
        } else if (vID == R.id.tv_delete) {
            Log.i(TAG, "clickOnDelete");
            // Deletion only happens from onConfirmed, and cancelling does nothing; the dialog is
            // built on the application context rather than this fragment's activity.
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
                    }
            );
        }
    }

    // ==============================================================================
    // TodoAttachmentsFragment.TodoAttachmentsListener
    // ==============================================================================
    @Override
    public void onTodoAttachmentsChanged(List<EntityBase> attachments, List<EntityBase> addedAttachments, List<EntityBase> removedAttachments) {
        // The count comes from the full attachment list, while the added and removed lists are
        // only held until Done; a null full list leaves the count shown as before.
        if (attachments != null) {
            setTotalAttachmentCount(attachments.size());
        }
        this.addedAttachments = addedAttachments;
        this.removedAttachments = removedAttachments;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 is handled here. An OK result with no data clears the assignee,
        // showing an empty name and a null tag. A BinderMemberVO or TeamMemberVO result is stored
        // as the tag and passed to the presenter. Other payload types and non-OK results leave the
        // assignee unchanged.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    if (assigneeText != null) {
                        assigneeText.setTag(null);
                    }
                    setAssigneeName("");
                    return;
                }
                Parcelable objVO = data.getParcelableExtra("vo");
                Object object = Parcels.unwrap(objVO);
                if (object instanceof BinderMemberVO) {
                    BinderMember binderMember = ((BinderMemberVO) object).toBinderMember();
                    if (assigneeText != null) {
                        assigneeText.setTag(binderMember);
                    }
                    if (mPresenter != null) {
                        mPresenter.selectAssignee(binderMember);
                    }
                } else if (object instanceof TeamMemberVO) {
                    TeamMember teamMember = ((TeamMemberVO) object).toTeamMember();
                    if (assigneeText != null) {
                        assigneeText.setTag(teamMember);
                    }
                    if (mPresenter != null) {
                        mPresenter.selectAssignee(teamMember);
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean popped) {
        // Cancel and Done labels go on the bar's left and right buttons, and the title reads as
        // Edit plus the to-do label.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.showLeftButtonAsNormal(R.string.Cancel);
                actionBarView.showRightButtonAsNormal(R.string.Done);
                actionBarView.setRightImageButtonPadding(UIDevice.dip2px(getContext(), 10.0F));
                actionBarView.setTitle(getString(R.string.Edit_x, getString(R.string.To_Do_)));
            }
        };
    }

    @Override
    public void setTitle(String title) {
        Log.i(TAG, "setTitle: title={}", title);
        if (titleText != null)
            titleText.setText(title);
    }

    @Override
    public void setDescription(String description) {
        if (descriptionText != null)
            descriptionText.setText(description);
    }

    /**
     * Positive millis are shown formatted and kept as the tag; 0 or less clears both, which is how
     * the custom button removes a due date.
     */
    @Override
    public void setDueDate(long dueDate) {
        if (dueDateText != null) {
            if (dueDate > 0) {
                String dateStr = AndroidUtils.formatDueDate(dueDate);
                dueDateText.setText(dateStr);
                dueDateText.setTag(dueDate);
            } else {
                dueDateText.setText("");
                dueDateText.setTag(null);
            }
        }
    }

    @Override
    public void setMarked(boolean isMark) {
        if (prioritySwitch != null)
            prioritySwitch.setChecked(isMark);
    }

    @Override
    public void setAssigneeName(String assigneeName) {
        Log.i(TAG, "setAssigneeName: name={}", assigneeName);
        if (assigneeText != null)
            assigneeText.setText(assigneeName);
    }

    /**
     * Same contract as setDueDate, but with reminder formatting: positive millis are shown and
     * tagged, and 0 or less clears.
     */
    @Override
    public void setRemindOn(long remindOn) {
        if (remindText != null) {
            if (remindOn > 0) {
                String dateStr = AndroidUtils.formatRemindDate(remindOn);
                remindText.setText(dateStr);
                remindText.setTag(remindOn);
            } else {
                remindText.setText("");
                remindText.setTag(null);
            }
        }
    }

    @Override
    public void setTotalAttachmentCount(int totalCount) {
        Log.i(TAG, "setTotalAttachmentCount: count={}", totalCount);
        if (attachmentsCountText != null)
            attachmentsCountText.setText(String.valueOf(totalCount));
    }

    @Override
    public void showCopySuccessMessage() {
        Toast.makeText(getActivity(), R.string.Forwarded_successfully, Toast.LENGTH_LONG).show();
    }

    /**
     * Starts the binder chooser for copy or move; the source binder id is added only when a to-do
     * is loaded.
     */
    @Override
    public void selectTargetBinder(boolean showCurrentBinder) {
        Bundle extras = new Bundle();
        extras.putInt("action_id", 180);
        extras.putInt("arg_start_from_tag", 3);
        extras.putBoolean("show_current_binder", !showCurrentBinder);

        BinderTodo todo = currentTodo();
        if (todo != null) {
            extras.putString("sourceBoardId", todo.getBinderId());
        }

        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), ForwardBinderFragment.class, extras);
    }

    @Override
    public void showMoveSuccessMessage() {
        Toast.makeText(getActivity(), R.string.Move_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void closeView() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    /**
     * Covers the editable fields and the picker/chooser rows; copy, move and delete are not
     * affected here.
     */
    @Override
    public void enableEditing(boolean editable) {
        if(titleText != null) {
            titleText.setEnabled(editable);
        }
        if(descriptionText != null) {
            descriptionText.setEnabled(editable);
        }
        if(prioritySwitch != null) {
            prioritySwitch.setEnabled(editable);
        }
        if(dueDateLayout != null) {
            dueDateLayout.setEnabled(editable);
        }
        if(assignLayout != null) {
            assignLayout.setEnabled(editable);
        }
        if(remindLayout != null) {
            remindLayout.setEnabled(editable);
        }
        if(attachmentLayout != null) {
            attachmentLayout.setEnabled(editable);
        }
    }

    /**
     * Editing needs both write and manage rights. Move and delete are hidden without manage
     * rights, while copy stays visible, e.g. writable but not manageable leaves copy visible and
     * all fields disabled.
     */
    @Override
    public void updateViewsAfterRoleChange(boolean writable, boolean manageable) {
        enableEditing(writable && manageable);
        if (moveView != null) {
            moveView.setVisibility(manageable ? View.VISIBLE : View.GONE);
        }
        if (deleteView != null) {
            deleteView.setVisibility(manageable ? View.VISIBLE : View.GONE);
        }
    }

    protected void onClose() {
        UIDevice.popFragment(getActivity());
    }

    /**
     * The picker opens on the pending tag value if one exists, otherwise on the stored due date,
     * otherwise on today. The custom (clear) button is requested only when a date exists, and no
     * earlier day than today can be picked.
     */
    public void taskDueDateClicked() {
        final TodoDatePickerDialog startDatePickerDialog = new TodoDatePickerDialog();
        final Calendar calendar = Calendar.getInstance();
        BinderTodo todo = currentTodo();
        if(todo != null) {
            long dueDate = todo.getDueDate();
            if(dueDateText != null && dueDateText.getTag() != null){
                dueDate = (Long)dueDateText.getTag();
            }
            if(dueDate > 0) {
                calendar.setTimeInMillis(dueDate);
                Bundle args = new Bundle();
                args.putBoolean("showCustomButton", true);
                startDatePickerDialog.setArguments(args);
            }
        }
        startDatePickerDialog.setOnCustomButtonListener(this);
        startDatePickerDialog.initialize(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // set(year, month, day) keeps the time of day the calendar already held,
                        // either from the existing due date or from the moment the picker opened.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        if(dueDateText != null) {
                            long dueDate = calendar.getTimeInMillis();
                            // The tag is written here and again inside setDueDate; both store the
                            // same millis.
                            dueDateText.setTag(dueDate);
                            setDueDate(dueDate);
                        }
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE)
        );
        // The minimum is the current moment, so days before today cannot be chosen.
        Calendar minDateCalendar = Calendar.getInstance();
        minDateCalendar.setTime(new Date());
        startDatePickerDialog.setMinDate(minDateCalendar);
        startDatePickerDialog.show(getActivity().getFragmentManager(), DUE_DATE_PICKER_DLG);
    }

    /**
     * The reminder is picked in two steps, a date dialog and then a time dialog, both writing into
     * one shared Calendar. Its starting value follows the same rule as the due date: pending tag,
     * then stored reminder, then now.
     */
    public void taskReminderClicked() {
        final TodoDatePickerDialog remindDatePickerDialog = new TodoDatePickerDialog();
        final Calendar calendar = Calendar.getInstance();
        BinderTodo todo = currentTodo();
        if(todo != null) {
            long reminderTime = todo.getReminderTime();
            if(remindText != null && remindText.getTag() != null){
                reminderTime = (Long)remindText.getTag();
            }

            if(reminderTime > 0) {
                calendar.setTimeInMillis(reminderTime);
                Bundle args = new Bundle();
                args.putBoolean("showCustomButton", true);
                remindDatePickerDialog.setArguments(args);
            }
        }
        remindDatePickerDialog.setOnCustomButtonListener(this);
        remindDatePickerDialog.initialize(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, final int year, final int monthOfYear, final int dayOfMonth) {
                        calendar.set(year, monthOfYear, dayOfMonth);
                        // The time dialog opens on the hour and minute already in the shared
                        // calendar and uses 12-hour mode, since the last argument is false.
                        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                                        // Only hour and minute are replaced; seconds and millis
                                        // stay as the calendar held them. E.g. picking 14 and 30
                                        // gives 14:30 on the chosen day with the earlier seconds
                                        // kept.
                                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                        calendar.set(Calendar.MINUTE, minute);
                                        if(remindText != null){
                                            long remindOn = calendar.getTimeInMillis();
                                            setRemindOn(remindOn);
                                            remindText.setTag(remindOn);
                                        }
                                    }
                                },
                                calendar.get(Calendar.HOUR_OF_DAY),
                                calendar.get(Calendar.MINUTE),
                                false
                        );
                        timePickerDialog.setThemeDark(false);
                        // Hours step by 1 and minutes by 5 in the time dialog.
                        timePickerDialog.setTimeInterval(1, 5);
                        timePickerDialog.show(getActivity().getFragmentManager(), REMIND_TIME_PICKER_DLG);
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE)
        );
        Calendar minDateCalendar = Calendar.getInstance();
        minDateCalendar.setTime(new Date());
        remindDatePickerDialog.setMinDate(minDateCalendar);
        remindDatePickerDialog.show(getActivity().getFragmentManager(), REMIND_DATE_PICKER_DLG);
    }

    /**
     * Returns null when no presenter exists, and callers treat null as no to-do loaded.
     */
    private BinderTodo currentTodo() {
        if(mPresenter != null) {
            return mPresenter.getTodo();
        }
        return null;
    }

    /**
     * Mentions are matched against the adapter's getOriginalValues list; with no adapter, no
     * user ids are returned.
     */
    public List<String> getMentionedUserIds(String text){
        return MentionedPeopleUtil.getMentionedUserIds(text, mentionedPeopleAdapter == null ? null : mentionedPeopleAdapter.getOriginalValues());
    }
}
