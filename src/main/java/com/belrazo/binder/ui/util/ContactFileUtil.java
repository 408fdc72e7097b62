package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ezvcard.VCard;
import ezvcard.property.Email;
import ezvcard.property.Telephone;

/**
 * Contact cards (vCard) to and from the phone's contacts.
 */
public class ContactFileUtil {

    /**
     * Opens the phone's new-contact screen filled from the card.
     */
    public static void saveContact(Context context, VCard vCard) {
        if (context == null || vCard == null) {
            return;
        }
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        if (vCard.getFormattedName() != null) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, vCard.getFormattedName().getValue());
        }
        if (!vCard.getTelephoneNumbers().isEmpty()) {
            Telephone tel = vCard.getTelephoneNumbers().get(0);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, tel.getText());
        }
        if (!vCard.getEmails().isEmpty()) {
            Email email = vCard.getEmails().get(0);
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email.getValue());
        }
        context.startActivity(intent);
    }

    /**
     * Writes the picked contact's vCard to a .vcf file in the cache; its path, or null.
     */
    public static String getContactFilePath(Context context, Uri contactUri) {
        if (contactUri == null) {
            return null;
        }
        String lookupKey = null;
        String name = null;
        Cursor cursor = context.getContentResolver().query(contactUri,
                new String[]{ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    lookupKey = cursor.getString(0);
                    name = cursor.getString(1);
                }
            } finally {
                cursor.close();
            }
        }
        if (lookupKey == null) {
            return null;
        }
        Uri vcardUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
        File out = new File(context.getCacheDir(), FileNameCleaner.cleanFileName(name == null ? lookupKey : name) + ".vcf");
        try (InputStream in = context.getContentResolver().openInputStream(vcardUri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                os.write(buf, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return out.getAbsolutePath();
    }
}
