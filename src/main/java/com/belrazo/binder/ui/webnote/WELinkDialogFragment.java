package com.belrazo.binder.ui.webnote;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belrazo.sdk.R;

/**
 * Asks for a link and its text, and inserts them into the web note.
 */
public class WELinkDialogFragment extends DialogFragment {
    private WEditorFragment editor;

    public static WELinkDialogFragment newInstance(WEditorFragment editor) {
        WELinkDialogFragment fragment = new WELinkDialogFragment();
        fragment.editor = editor;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText link = new EditText(getActivity());
        link.setHint(R.string.Link);
        link.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        final EditText text = new EditText(getActivity());
        text.setHint(R.string.Text);
        layout.addView(link);
        layout.addView(text);
        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (editor != null && link.getText().length() > 0) {
                            editor.insertLink(link.getText().toString(), text.getText().toString());
                        }
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }
}
