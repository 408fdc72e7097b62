/*
 * Confirm action of the add-to-do dialog. It hides the keyboard and then hands the typed text to
 * the fragment's presenter as a to-do attached to the stored feed.
 */
package com.belrazo.binder.ui.chat;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;

final class ChatFragmentAddTodoDoneListener implements DialogInterface.OnClickListener {
    private ChatFragment fragment;
    private EditText inputText;
    private BinderFeed feed;

    ChatFragmentAddTodoDoneListener(ChatFragment fragment, EditText inputText, BinderFeed feed) {
        this.fragment = fragment;
        this.inputText = inputText;
        this.feed = feed;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        UIDevice.hideSoftKeyboard(this.fragment.getActivity(), this.inputText);
        String text = this.inputText.getText().toString();
        // Empty text or a missing presenter ends here and no to-do is created. Otherwise the
        // mentioned user ids are taken from the text by matching it against the mention adapter's
        // original values.
        if ((!TextUtils.isEmpty(text)) && (this.fragment.mPresenter != null)) {
            this.fragment.mPresenter.addToDoWithFeedResource(this.feed, text, MentionedPeopleUtil.getMentionedUserIds(text, this.fragment.mentionedPeopleAdapter.getOriginalValues()));
        }
    }
}
