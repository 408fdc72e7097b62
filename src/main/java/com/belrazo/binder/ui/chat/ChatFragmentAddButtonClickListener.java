/*
 * Handles clicks on the chat add button. When the fragment's controller supplies a 2FA action
 * listener, the panel opens only after ChatFragmentAddButton2FACallback reports success; otherwise
 * it toggles at once.
 */
package com.belrazo.binder.ui.chat;

import android.view.View;

import com.belrazo.util.Log;

final class ChatFragmentAddButtonClickListener implements View.OnClickListener {
    final ChatFragment fragment;

    ChatFragmentAddButtonClickListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View addBtn) {
        // The check is skipped while the button is selected, so closing the open panel never asks
        // for 2FA.
        if ((this.fragment.chatController != null) && (this.fragment.chatController.get2FAActionListener() != null) && (!this.fragment.addButton.isSelected())) {
            this.fragment.chatController.get2FAActionListener().onAction(this.fragment.addButton, new ChatFragmentAddButton2FACallback(this));
        } else {
            Log.i("chat_fragment", "ChatFragment add file 2FA: no 2FA required");
            this.fragment.toggleAddBtn();
            this.fragment.updateAddPanel();
        }
    }
}
