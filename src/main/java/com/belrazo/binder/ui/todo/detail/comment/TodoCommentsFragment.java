package com.belrazo.binder.ui.todo.detail.comment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.todo.detail.TodoDetailSubFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * TodoCommentsFragment
 * Shows the activities and comments of a todo and lets the user add comments
 */
public class TodoCommentsFragment extends TodoDetailSubFragment<TodoCommentsPresenter> implements View.OnClickListener,
        View.OnLongClickListener, SimpleBarConfigurationFactory, TodoCommentsView {
    private static final String TAG = "TodoCommentsFragment";
    public static final String ARG_OPEN_KEYBOARD = "openKeyboard"; // open the keyboard for the comment box
    private ListView listView;
    private EmojiconAutoMentionedTextView commentInput;
    private TodoActivitiesAdapter activitiesAdapter;
    private MentionedPeopleAdapter mentionedPeopleAdapter;
    private View sendCommentLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Created here, before any view exists, so commentInput can attach it in onViewCreated and
        // setMentionedMemberList can fill it.
        mentionedPeopleAdapter = new MentionedPeopleAdapter(getActivity(), new ArrayList<BinderMember>());
        mPresenter = new TodoCommentsPresenterImpl();
        mPresenter.initialize(mBinderTodo);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_task_comments, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setDivider(null);

        // The adapter starts empty; rows appear when the presenter's first load completes and
        // calls showActivities.
        List<BinderFeed> memberList = new ArrayList<>();
        // The fragment itself is passed as the long-click listener that the adapter installs on
        // editable comment rows.
        activitiesAdapter = new TodoActivitiesAdapter(memberList, getActivity(), this);
        listView.setAdapter(activitiesAdapter);
        final Button button = (Button) view.findViewById(R.id.btn_send);
        // The listener reads commentInput at click time, by which point it has been assigned
        // further down.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentInput != null) {
                    String comment = commentInput.getText().toString();
                    if (comment.isEmpty()) {
                        return;
                    }
                    if (mBinderTodo == null) {
                        return;
                    }
                    // The list is not touched here; new rows arrive only through showActivities.
                    // The input is cleared and the keyboard hidden right after the request is
                    // made.
                    mPresenter.createComment(comment);
                    commentInput.setText("");
                    UIDevice.hideSoftKeyboard(commentInput.getContext(), commentInput);
                }
            }
        });
        commentInput = (EmojiconAutoMentionedTextView) view.findViewById(R.id.edt_send_comment);
        commentInput.setAdapter(mentionedPeopleAdapter);
        // Each filtering pass hands the current mention text to the people adapter as its filter
        // string.
        commentInput.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence charSequence) {
                if (mentionedPeopleAdapter != null) {
                    mentionedPeopleAdapter.setFilterString(charSequence.toString());
                }
            }
        });
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (button != null) {
                    // The send button is shown only while the box holds text; until the first
                    // change, its visibility is whatever the layout sets.
                    button.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sendCommentLayout = view.findViewById(R.id.layout_send_comment);
        // Users without write access get no comment box at all; mCanWrite comes from the base
        // fragment.
        sendCommentLayout.setVisibility(mCanWrite ? View.VISIBLE : View.GONE);

        // Called last so the list adapter and the mention adapter exist before the presenter can
        // call back into this view.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The keyboard opens only when the caller set ARG_OPEN_KEYBOARD to true; a missing
        // argument bundle counts as false.
        boolean openKeyboard = false;
        if (getArguments() != null) {
            openKeyboard = getArguments().getBoolean(ARG_OPEN_KEYBOARD, false);
        }
        if (openKeyboard) {
            commentInput.requestFocus();
            AndroidUtils.showSoftKeyboard(getActivity());
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        AndroidUtils.lockScreenRotation(true, getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        AndroidUtils.lockScreenRotation(false, getActivity());
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean showEnd) {
        // The bar shows no left button, a Close button on the right and the Activities title; taps
        // on Close arrive in onClick.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.hideLeftButton();
                actionBarView.showRightButtonAsNormal(R.string.Close);
                actionBarView.setTitle(R.string.Activities);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Only the bar's right text button is handled here, and it calls destroyAdaptiveUI for the
        // activity.
        if (v.getId() == R.id.btn_right_text) { //close button
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void showActivities(List<BinderFeed> todoSummaries) {
        // The adapter copies and re-sorts the list, so the presenter can keep changing its own
        // list afterwards.
        activitiesAdapter.resetWith(todoSummaries);
    }

    @Override
    public void setMentionedMemberList(List<BinderMember> memberList) {
        if (mentionedPeopleAdapter != null) {
            // Notifications are paused so that the many add calls below end in a single refresh at
            // notifyDataSetChanged.
            mentionedPeopleAdapter.setNotifyOnChange(false);
            mentionedPeopleAdapter.clear();
            if (memberList != null) {
                //adapter with the exclusion of the current user and blank members
                Iterator<BinderMember> it = memberList.iterator();
                BinderMember member;
                while (it.hasNext()) {
                    member = it.next();
                    if (member == null) {
                        it.remove();
                        continue;
                    }

                    if (member.isTeam()) {
                        mentionedPeopleAdapter.add(member);
                        UserTeam team = member.getTeam();
                        if (team != null) {
                            List<TeamMember> teamMembers = team.getMembers();
                            if (teamMembers != null) {
                                for (TeamMember member1 : teamMembers) {
                                    if (member1 != null && !member1.isMyself()) {
                                        mentionedPeopleAdapter.add(member1);
                                    }
                                }
                            }
                        }
                    } else {
                        if (!member.isMyself()) {
                            mentionedPeopleAdapter.add(member);
                        }
                    }
                }
            }
            mentionedPeopleAdapter.notifyDataSetChanged();
        }
    }

    // only the commenter may edit or delete a comment, and only within 30 minutes of creation
    private static boolean isEditable(BinderComment comment) {
        if (comment == null) {
            return false;
        }

        // The user ids are compared with TextUtils.equals. Example: a comment by this user created
        // 29 minutes ago is 1740000 ms old, within 1800000, so it is editable; at 31 minutes it is
        // 1860000 ms old and is not.
        if (TextUtils.equals(comment.getCommenter().getUserId(), SdkFactory.getBinderSdk().getUserId())) {
            return System.currentTimeMillis() - comment.getCreatedTime() <= 1800000L;
        }

        return false;
    }

    @Override
    public boolean onLongClick(final View view) {
        // The view is the comment container, whose tag the adapter set to its BinderComment. The
        // check runs again here because time has passed since the row was bound, and the adapter
        // does not check who wrote the comment.
        PopupMenu popup = new PopupMenu(getContext(), view);
        final BinderComment tag = (BinderComment) view.getTag();
        if (isEditable(tag)) {
            // Menu item id 1 means Edit and 2 means Delete; onMenuItemClick below dispatches on
            // these ids.
            popup.getMenu().add(0, 1, 0, R.string.Edit);
        }
        if (isEditable(tag)) {
            popup.getMenu().add(0, 2, 0, R.string.Delete);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
                    builder.setTitle(R.string.Edit);
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    // The edit dialog is prefilled with the comment's current text. Done sends
                    // whatever the box holds to the presenter, and Cancel only hides the keyboard.
                    View layout = inflater.inflate(R.layout.dialog_with_edit, null);
                    final EditText text = (EditText) layout.findViewById(R.id.editText);
                    text.setText(tag.getText());
                    builder.setView(layout);
                    builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UIDevice.hideSoftKeyboard(getActivity(), text);
                            String comment = text.getText().toString();
                            if (mPresenter != null) {
                                mPresenter.updateComment(tag, comment);
                            }
                        }
                    });

                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UIDevice.hideSoftKeyboard(getActivity(), text);
                        }
                    });

                    AlertDialog dialog = builder.create();
                    // Asks for the soft keyboard to be shown with the dialog, so the user can type
                    // at once.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    dialog.show();
                } else if (item.getItemId() == 2) {
                    if (mPresenter != null) {
                        mPresenter.deleteComment(tag);
                    }
                }
                return true;
            }
        });
        popup.show();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
