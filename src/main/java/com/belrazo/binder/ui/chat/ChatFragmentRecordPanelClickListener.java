/*
 * Clicking the record panel calls showOrHideRecordPanel with true, or with false while a scroll is
 * pending.
 */
package com.belrazo.binder.ui.chat;

import android.view.View;

final class ChatFragmentRecordPanelClickListener implements View.OnClickListener {
    private ChatFragment fragment;

    ChatFragmentRecordPanelClickListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        this.fragment.showOrHideRecordPanel(!this.fragment.isScrollPending);
    }
}
