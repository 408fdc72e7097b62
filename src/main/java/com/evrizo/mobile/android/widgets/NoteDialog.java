/*
 * Lets the user edit the personal presence note in a dialog and sends it to PresenceManager only
 * when it differs from the stored one. onCreate shows managed dialog 3, which queries the personal
 * presence rows and prefills an EditText from data1 of the first type-4 row, with an image that
 * clears the text. OK reads the stored note again, compares, and on a change builds an intent with
 * set_note and hands it directly to PresenceManager.updateFromIntent. OK, Cancel and cancelling
 * the dialog all finish the activity.
 */
package com.evrizo.mobile.android.widgets;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.evrizo.mobile.android.PresenceManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.providers.ContactsProvider;

public class NoteDialog extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity shows no title bar of its own; the dialog carries the title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        showDialog(3);
    }

    // Moves the cursor to the first row of the given type, or past the last row if there is none.
    private void moveToType(Cursor cursor, int type) {
        // The type is compared as text, so 4 matches "4" but not "04".
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            if (Integer.toString(type).equals(cursor.getString(cursor.getColumnIndex("type")))) break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 3: {
                // Queried once per dialog creation and kept by the OK handler; the activity
                // manages the cursor's lifecycle.
                final Cursor cursor = getContentResolver().query(ContactsProvider.personalPresenceUri,
                        null, null, null, null);
                startManagingCursor(cursor);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.presence_note_tile));
                LayoutInflater factory = LayoutInflater.from(this);
                final View view = factory.inflate(R.layout.edittext_with_clear_button, null);
                final EditText editText = (EditText) view.findViewById(R.id.NoteEditText);
                // Plain text input that capitalises the start of each sentence.
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                editText.setImeOptions(6);
                moveToType(cursor, 4);
                String note = null;
                // Guards against a missing data1 column and a cursor with no note row.
                if (cursor.getColumnIndex("data1") != -1 && !cursor.isAfterLast()) {
                    note = cursor.getString(cursor.getColumnIndex("data1"));
                }
                ImageView imageViewclearButtonImageView = (ImageView) view.findViewById(R.id.clearButtonImageView);
                imageViewclearButtonImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing leaves an empty note, which OK sends if the stored note was not
                        // empty.
                        editText.setText("");
                    }
                });
                // With no stored note the field keeps its layout default.
                if (note != null) {
                    editText.setText(note);
                }
                builder.setView(view);
                builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored note is read again at click time instead of reusing the
                        // prefill value, so the comparison uses the cursor's current content.
                        moveToType(cursor, 4);
                        String currentNote = null;
                        if (cursor.getColumnIndex("data1") != -1 && !cursor.isAfterLast()) {
                            currentNote = cursor.getString(cursor.getColumnIndex("data1"));
                        }
                        String note = editText.getText().toString();
                        // For example, stored "Away" and typed "Away" sends nothing, while no
                        // stored note and an empty field still sends "".
                        if (currentNote == null || !currentNote.equals(note)) {
                            Intent intent = new Intent(PresenceManager.updatePresenceIntent);
                            intent.putExtra("set_note", note);
                            intent.setPackage(getPackageName());
                            PresenceManager.getInstance().updateFromIntent(intent);
                        }
                        // Finishes whether or not an update was sent.
                        finish();
                    }
                });
                builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                // Cancelling the dialog also finishes the activity.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                return builder.create();
            }
            default: {
                return null;
            }
        }
    }
}
