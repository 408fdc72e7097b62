/*
 * Passes each filtering string from the input's auto-mention callback to the mentioned-people
 * adapter. Until that adapter exists, the string is dropped.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;

final class ChatFragmentMentionFilter implements EmojiconAutoMentionedTextView.OnAutoMentionedListener {
    private ChatFragment fragment;

    ChatFragmentMentionFilter(ChatFragment fragment) {
        this.fragment = fragment;
    }

    public void onPerformFiltering(CharSequence charSequence) {
        if (this.fragment.mentionedPeopleAdapter != null) {
            this.fragment.mentionedPeopleAdapter.setFilterString(charSequence.toString());
        }
    }
}
