/*
 * Focuses the chat input and then opens the soft keyboard on it. Focus is requested first so that
 * the keyboard attaches to that field.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.ui.util.UIDevice;

final class ChatFragmentShowKeyboardTask implements Runnable {
    private ChatFragment fragment;

    ChatFragmentShowKeyboardTask(ChatFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        this.fragment.inputEditText.requestFocus();
        UIDevice.showSoftKeyboard(this.fragment.inputEditText.getContext(), this.fragment.inputEditText);
    }
}
