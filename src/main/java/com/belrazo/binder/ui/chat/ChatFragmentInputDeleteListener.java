/*
 * Handles the delete key in the chat input. When chatOption is 0 and the box is already empty, it
 * switches the fragment back to its send-message views.
 */
package com.belrazo.binder.ui.chat;

import android.text.TextUtils;

import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;

final class ChatFragmentInputDeleteListener implements EmojiconAutoMentionedTextView.OnDelKeyEventListener {
    private ChatFragment fragment;

    ChatFragmentInputDeleteListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    public void onDeleteClick() {
        // A delete that still leaves text in the box changes nothing.
        if (this.fragment.chatOption == 0 && TextUtils.isEmpty(this.fragment.inputEditText.getText().toString())) {
            this.fragment.showSendMessageViews();
        }
    }
}
