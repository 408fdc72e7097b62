/*
 * Long-pressing the chat input brings up the soft keyboard for it. Returning false leaves the
 * event unconsumed, so the view's own long-click handling still runs.
 */
package com.belrazo.binder.ui.chat;

import android.view.View;

import com.belrazo.binder.ui.util.UIDevice;

final class ChatFragmentInputLongClickListener implements View.OnLongClickListener {
    private ChatFragment fragment;

    ChatFragmentInputLongClickListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onLongClick(View view) {
        UIDevice.showSoftKeyboard(this.fragment.inputEditText.getContext(), this.fragment.inputEditText);
        return false;
    }
}
