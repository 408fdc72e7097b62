/*
 * Cancel action of the add-to-do dialog. It only hides the soft keyboard opened for the dialog's
 * input field, so the keyboard does not stay up after the dialog closes, and the typed text is
 * dropped.
 */
package com.belrazo.binder.ui.chat;

import android.content.DialogInterface;
import android.widget.EditText;

import com.belrazo.binder.ui.util.UIDevice;

final class ChatFragmentAddTodoCancelListener implements DialogInterface.OnClickListener {
    private ChatFragment fragment;
    private EditText inputText;

    ChatFragmentAddTodoCancelListener(ChatFragment fragment, EditText inputText) {
        this.fragment = fragment;
        this.inputText = inputText;
    }

    public void onClick(DialogInterface dialog, int which) {
        UIDevice.hideSoftKeyboard(this.fragment.getActivity(), this.inputText);
    }
}
