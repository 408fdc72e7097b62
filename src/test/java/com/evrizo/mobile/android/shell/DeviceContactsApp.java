package com.evrizo.mobile.android.shell;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * The device's contacts app, its contact picker (ACTION_PICK on the address book's contacts): it lists the contacts by
 * name, and the one that the user taps is its answer (the contact's lookup URI).
 */
public class DeviceContactsApp extends Activity {

    private Cursor contacts;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        contacts = getContentResolver().query(Contacts.CONTENT_URI, new String[]{Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME}, null, null, Contacts.DISPLAY_NAME);
        ListView list = new ListView(this);
        list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, contacts, new String[]{Contacts.DISPLAY_NAME}, new int[]{android.R.id.text1}, 0));
        list.setOnItemClickListener((parent, row, position, id) -> {
            contacts.moveToPosition(position);
            setResult(RESULT_OK, new Intent().setData(Contacts.getLookupUri(contacts.getLong(0), contacts.getString(1))));
            finish();
        });
        setContentView(list);
    }

    @Override
    protected void onDestroy() {
        contacts.close();
        super.onDestroy();
    }
}
