package com.belrazo.binder.ui.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.belrazo.sdk.R;

/**
 * Edits the description of a chat; Done saves it through the chat's presenter.
 */
public class BinderDescriptionEditorFragment extends DialogFragment {
    private ChatPresenter chatPresenter;

    public static BinderDescriptionEditorFragment newInstance(String description) {
        BinderDescriptionEditorFragment fragment = new BinderDescriptionEditorFragment();
        Bundle args = new Bundle();
        args.putString("description", description);
        fragment.setArguments(args);
        return fragment;
    }

    public void setChatPresenter(ChatPresenter presenter) {
        this.chatPresenter = presenter;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
        final EditText editText = (EditText) view.findViewById(R.id.editText);
        editText.setText(getArguments().getString("description"));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.Add_description)
                .setView(view)
                .setPositiveButton(R.string.Done, (dialog, which) -> {
                    if (chatPresenter != null) {
                        chatPresenter.updateBinderDescription(editText.getText().toString());
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }
}
