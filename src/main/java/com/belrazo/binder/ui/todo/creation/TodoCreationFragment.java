/*
 * Input box for adding to-dos to one binder, with @-mention suggestions and a sort icon whose
 * click listener is injected by the parent. onCreate builds the binder from the arguments and
 * initializes the presenter. onViewCreated wires the views and then attaches the view to the
 * presenter. The presenter calls back to fill the mention adapter with members and bots, and to
 * show or hide the input depending on write permission. Send passes the trimmed text and the
 * mentioned user ids to the presenter, then clears the box.
 */
package com.belrazo.binder.ui.todo.creation;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class TodoCreationFragment extends MvpFragment<TodoCreationPresenter> implements TodoCreationView {
    public static final String TAG = TodoCreationFragment.class.getSimpleName();

    private AutoMentionedTextView inputText;
    private BrandingImageButton sendButton;
    private ImageView sortImageView;

    private UserBinder userBinder;

    private MentionedPeopleAdapter mentionedPeopleAdapter;

    private View.OnClickListener sortOnClickListener;

    /**
     * Must be called before onViewCreated, because the listener is applied to the sort icon only
     * there; a later call does not reach the view.
     */
    public void setIvSortOnClickListener(View.OnClickListener onClickListener) {
        sortOnClickListener = onClickListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Parcelable parcelable = getArguments().getParcelable("UserBinderVO");
        UserBinderVO binderVO = Parcels.unwrap(parcelable);
        userBinder = binderVO.toUserBinder();

        // The adapter starts empty; the presenter's member and bot callbacks fill it later.
        mentionedPeopleAdapter = new MentionedPeopleAdapter(getActivity(), new ArrayList<>());
        // The presenter is created and initialized before any view exists, and receives the view
        // only in onViewCreate.
        mPresenter = new TodoCreationPresenterImpl();
        mPresenter.initialize(userBinder);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_todo, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View rootLayout = view.findViewById(R.id.layout_todo_creation_root);
        sortImageView = (ImageView) view.findViewById(R.id.iv_sort);
        inputText = (AutoMentionedTextView) view.findViewById(R.id.et_input);
        inputText.setAdapter(mentionedPeopleAdapter);
        // The constraint reported by the text view becomes the adapter's filter string, narrowing
        // the suggestions.
        inputText.setOnAutoMentionedListener(constraint -> {
            if (mentionedPeopleAdapter != null) {
                mentionedPeopleAdapter.setFilterString(constraint.toString());
            }
        });
        sendButton = (BrandingImageButton) view.findViewById(R.id.btn_send);

        sortImageView.setOnClickListener(sortOnClickListener);

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (sendButton != null) {
                    // Send is visible whenever the box has any text, including whitespace only,
                    // which the click handler rejects after trimming.
                    sendButton.setVisibility(!TextUtils.isEmpty(s) ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(inputText.getText())) {
                    return;
                }
                // Example: "  buy milk @Ann " becomes "buy milk @Ann", while whitespace-only input
                // trims to empty and is dropped. Mentioned ids are resolved against the adapter's
                // original values, not the filtered list.
                String name = inputText.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                mPresenter.addTodo(name, MentionedPeopleUtil.getMentionedUserIds(name, mentionedPeopleAdapter.getOriginalValues()));
                // The box is cleared as soon as the request is sent, before any result. A failure
                // is reported through the presenter's showError, and the text is not restored.
                inputText.setText("");
                AndroidUtils.hideSoftKeyboard(getContext(), inputText);
            }
        });

        // Called last so that every view the presenter's callbacks touch already exists.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void updateViewsAfterRoleChange() {
        updateViews();
    }

    @Override
    public void updateViews() {
        // With a null presenter or without write permission, both the input and the send button
        // are hidden.
        boolean enabled = mPresenter != null && mPresenter.canWrite();
        inputText.setVisibility(enabled ? View.VISIBLE : View.GONE);
        sendButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void reloadBinderMembers(List<BinderMember> memberList) {
        MentionedPeopleUtil.addBinderMembers(mentionedPeopleAdapter, memberList);
    }

    @Override
    public void reloadBots(List<Bot> bots) {
        MentionedPeopleUtil.addBots(mentionedPeopleAdapter, bots);
    }
}
