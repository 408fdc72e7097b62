/*
 * Enables the add-to-do dialog's send button only while the field holds at least one character,
 * and checks again on every text change.
 */
package com.belrazo.binder.ui.chat;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

final class ChatFragmentAddTodoTextWatcher implements TextWatcher {
    private Button sendButton;

    ChatFragmentAddTodoTextWatcher(ChatFragment fragment, Button sendButton) {
        this.sendButton = sendButton;
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Whitespace counts as text here, so a field holding a single space still enables the
        // button.
        if (s.length() > 0) {
            this.sendButton.setEnabled(true);
        } else {
            this.sendButton.setEnabled(false);
        }
    }
}
