package com.belrazo.binder.ui.todo.detail.description;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.todo.detail.TodoDetailSubFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

public class TodoDescriptionEditFragment extends TodoDetailSubFragment<TodoDescriptionEditPresenter>
        implements View.OnClickListener, SimpleBarConfigurationFactory, TodoDescriptionEditView {
    private EditText commentEditText;
    private TextView commentTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new TodoDescriptionEditPresenterImpl();
        mPresenter.initialize(mBinderTodo);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated unattached, and onViewCreated casts it to ViewSwitcher, so the
        // layout's root element must be one.
        mRootView = inflater.inflate(R.layout.fragment_task_comment_edit, container, false);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        commentEditText = (EditText) view.findViewById(R.id.et_comment);
        commentTextView = (TextView) view.findViewById(R.id.tv_comment);

        if (!mCanWrite || mBinderTodo.isCompleted()) {
            commentTextView.setText(mBinderTodo.getNote());
            ViewSwitcher viewSwitcher = (ViewSwitcher) view;
            viewSwitcher.setDisplayedChild(0);
        } else {
            if (commentEditText != null) {
                String note = mBinderTodo.getNote();
                if (TextUtils.isEmpty(note)) {
                    commentEditText.requestFocus();
                } else {
                    commentEditText.setText(note);
                    // Puts the cursor after the existing text, e.g. note "abc" gives selection
                    // index 3.
                    commentEditText.setSelection(note.length());
                    mRootView.requestFocus();
                    commentEditText.requestFocus();
                }
            }
            ViewSwitcher viewSwitcher = (ViewSwitcher) view;
            viewSwitcher.setDisplayedChild(1);
        }

        // Attached last so the presenter sees a view whose fields are already filled.
        mPresenter.onViewCreate(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isSubFragment) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Add_description);
                actionBarView.showLeftButtonAsNormal(R.string.Close);
                actionBarView.showRightButtonAsBold(R.string.Done);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            // Same read-only test as onViewCreated, so Done only closes when the editor was never
            // shown.
            if (!mCanWrite || mBinderTodo.isCompleted()) {
                closeView();
            } else {

                // Trimming means whitespace-only edits count as no change, e.g. stored "buy milk"
                // and typed "buy milk  " close without a request.
                String noteText = commentEditText.getText().toString().trim();
                if (TextUtils.equals(noteText, mBinderTodo.getNote())) {
                    //nothing changed
                    closeView();
                    return;
                }
                // The view is not closed here; it closes from the presenter's success callback,
                // and on error it stays open with the message shown.
                mPresenter.updateNote(noteText);
            }

        } else if (id == R.id.btn_left_text) {
            closeView();
        }
    }

    @Override
    public void closeView() {
        // Used both for Close and, via the presenter, after a successful save.
        UIDevice.destroyAdaptiveUI(getActivity());
    }
}
