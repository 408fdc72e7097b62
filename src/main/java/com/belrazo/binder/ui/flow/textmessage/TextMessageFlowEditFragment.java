/*
 * Edit screen for the text of a flow comment. The original text and an edit type arrive in the
 * arguments, and the target fragment must be set and must be an AbsFlowDetailsFragment, whose
 * mention adapter feeds suggestions to the text field. On Done, blank text is rejected. Changed
 * text goes to the target-fragment method that the edit type selects, and the screen then hides
 * the keyboard and pops itself; Cancel only pops.
 */
package com.belrazo.binder.ui.flow.textmessage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.flow.page.PageFlowDetailsFragment;
import com.belrazo.binder.ui.flow.position.PositionFlowDetailsFragment;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.sdk.R;

import org.apache.commons.lang3.StringUtils;

/**
 * Edit text message flow feeds
 */
public class TextMessageFlowEditFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory {
    public static final String TAG = "TextMessageFlowEditFragment";

    public static final String ARG_MESSAGE = "flow_text_message";
    public static final String ARG_EDIT_TYPE = "flow_edit_type";

    /**
     * The edit type picks which target method receives the new text. Type 1 is also the default
     * when no type is given, and type 2 reaches the final else branch, which calls
     * TextMessageFlowDetailsFragment.
     */
    public static final int TYPE_EDIT_FLOW_FEED = 1;
    public static final int TYPE_EDIT_BASE_OBJECT_FEED = 2;
    public static final int TYPE_EDIT_POSITIN_COMMENT = 3;
    public static final int TYPE_EDIT_PAGE_COMMENT = 4;
    public static final int TYPE_EDIT_TODO_COMMENT = 5;

    private AutoMentionedTextView editText;
    private MentionedPeopleAdapter mentionedPeopleAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reusing the target's adapter makes mention suggestions match the people of that flow.
        // Both a missing target and one of another class fail here.
        mentionedPeopleAdapter = ((AbsFlowDetailsFragment) getTargetFragment()).getMentionedPeopleAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_message_flow_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editText = (AutoMentionedTextView) view.findViewById(R.id.et_name);
        // The field starts with the original message, which onClick later compares against.
        editText.setText(getMessage());
        editText.setAdapter(mentionedPeopleAdapter);
        editText.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence text) {
                if (mentionedPeopleAdapter != null) {
                    // Each filter pass sends the current text to the adapter as its filter string.
                    mentionedPeopleAdapter.setFilterString(text.toString());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_right_text) {
            final String flowComment = editText.getText().toString();
            // Only spaces and newlines are stripped for the blank check. For example, "  \n "
            // becomes "" and is ignored, while a lone tab still passes.
            if (TextUtils.isEmpty(flowComment) || TextUtils.isEmpty(flowComment.replaceAll(" ", "").replaceAll("\n", ""))) {
                return;
            }
            // Unchanged text sends no update, but the screen still closes.
            if (!StringUtils.equals(flowComment, getMessage())) {
                // Each branch casts the target to the class that matches the edit type, so a
                // mismatched type and target throws ClassCastException.
                if (getEditType() == TYPE_EDIT_FLOW_FEED) {
                    ((AbsFlowDetailsFragment) getTargetFragment()).updateFlowComment(flowComment);
                } else if (getEditType() == TYPE_EDIT_POSITIN_COMMENT) {
                    ((PositionFlowDetailsFragment) getTargetFragment()).updatePositionComment(flowComment);
                } else if (getEditType() == TYPE_EDIT_PAGE_COMMENT) {
                    ((PageFlowDetailsFragment) getTargetFragment()).updatePageComment(flowComment);
                } else if (getEditType() == TYPE_EDIT_TODO_COMMENT) {
                    ((TodoDetailsFragment) getTargetFragment()).updateTodoComment(flowComment);
                } else {
                    ((TextMessageFlowDetailsFragment) getTargetFragment()).updateBaseObjectComment(flowComment);
                }
            }
            // The keyboard is hidden before popping, so it does not stay open over the previous
            // screen.
            UIDevice.hideSoftKeyboard(getActivity(), editText);
            onClose();
        } else if (R.id.btn_left_text == id) {
            onClose();
        }

    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean bCompact) {
        // The bar shows Cancel on the left, Done on the right and the title Edit.
        SimpleBarConfiguration bc = new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView view) {
                view.showLeftButtonAsNormal(R.string.Cancel);
                view.showRightButtonAsNormal(R.string.Done);
                view.setTitle(TextMessageFlowEditFragment.this.getString(R.string.Edit));

            }
        };
        return bc;
    }

    protected void onClose() {
        UIDevice.popFragment(getActivity());
    }

    private String getMessage() {
        Bundle args = getArguments();
        // Missing arguments would throw here. The null check covers a key that is present but
        // holds null, which the default does not replace.
        String msg = args.getString(ARG_MESSAGE, "");
        if (msg == null) {
            msg = "";
        }
        return msg;
    }

    private int getEditType() {
        Bundle args = getArguments();
        // Without the key the type is TYPE_EDIT_FLOW_FEED, so the update goes to
        // updateFlowComment.
        return args.containsKey(ARG_EDIT_TYPE) ? args.getInt(ARG_EDIT_TYPE, TYPE_EDIT_FLOW_FEED) : TYPE_EDIT_FLOW_FEED;
    }
}
