package com.belrazo.binder.ui.chat;

import android.view.View;

final class ChatFragment$16 implements View.OnClickListener {
    private ChatFragment fragment;

    ChatFragment$16(com.belrazo.binder.ui.chat.ChatFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Passes the inverse of isScrollPending, not a toggle of the current state.
     */
    public void onClick(View view) {
        this.fragment.showOrHideVote(!this.fragment.isScrollPending);
    }
}
