/*
 * Implements ContactIntents on top of ContactsContract. The name searches and queryPhoneNumbers go
 * through the resolver set with setContentResolver, so that call must come first; the photo and
 * lookup methods take their resolver from the given Context. Lookups by phone or id, and the phone
 * number query, copy provider rows into MatrixCursors with their own column names and close the
 * provider cursor before returning. Callers therefore read columns such as id, fname and cid, or
 * data1 and data2.
 */
package com.evrizo.mobile.android.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

public class ContactAPISdk5 extends ContactIntents {

    /**
     * Null until setContentResolver is called.
     */
    private ContentResolver resolver;

    /**
     * Projection shared by both name searches.
     */
    private String[] contactColumns = new String[] {
            android.provider.ContactsContract.Contacts._ID,
            android.provider.ContactsContract.Contacts.DISPLAY_NAME,
            android.provider.ContactsContract.Contacts.LOOKUP_KEY,
            android.provider.ContactsContract.Contacts.HAS_PHONE_NUMBER,
            android.provider.ContactsContract.Contacts.PHOTO_ID
    };

    private String[] contactIdColumns = new String[] {
        android.provider.ContactsContract.Data.CONTACT_ID
    };

    @Override
    public Cursor searchPhoneContacts(String searchString) {

        // Matches contacts that have at least one phone number and whose display name contains the
        // search text. sqlEscapeString quotes each pattern and doubles single quotes, so O'Neil
        // becomes '%O''Neil%'.
        String select =  "(" + ContactsContract.Contacts.HAS_PHONE_NUMBER + " = 1) AND (("
                + android.provider.ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME
                + " LIKE " + DatabaseUtils.sqlEscapeString("%" + searchString + "%")
                + ") OR (" + android.provider.ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME
                + " LIKE " + DatabaseUtils.sqlEscapeString(searchString + "%") + "))";

        // Results are sorted by display name using the device locale's collation.
        return resolver.query(
                android.provider.ContactsContract.Contacts.CONTENT_URI,
                contactColumns,
                select,
                null,
                android.provider.ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
    }

    @Override
    public Cursor searchContactsByName(String searchString) {

        // Uses the same name match as searchPhoneContacts but without the phone number condition,
        // so contacts without numbers are included.
        String selectSql = "(" + android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                + " LIKE " + DatabaseUtils.sqlEscapeString("%" + searchString + "%")
                + ") OR (" + android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                + " LIKE " + DatabaseUtils.sqlEscapeString(searchString + "%") + ")";

        return resolver.query(android.provider.ContactsContract.Contacts.CONTENT_URI,
                contactColumns,
                selectSql,
                null,
                android.provider.ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
    }

    @Override
    public void setContentResolver(ContentResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public Bitmap loadContactPhoto(Context context, String photoUriString) {

        // photoUriString is parsed as a numeric contact id, not as a URI; a non-numeric value is
        // caught below and gives null.
        if (context == null)
            return null;

        Bitmap photoBitmap = null;

        try {

            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(photoUriString));
            final InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
            // A null stream means the contact has no photo, and null is returned.
            if (photoDataStream == null)
                return null;

            try {
                // decodeStream returns null for data it cannot decode. The stream is closed
                // afterwards in every case, and close errors are ignored.
                photoBitmap = BitmapFactory.decodeStream(photoDataStream);
            } finally {
                try {
                    photoDataStream.close();
                } catch (IOException ioe) {
                }
            }

        } catch(NumberFormatException nfe) {
            //Invalid contact Id
        } catch(NullPointerException npe) {

        }
        return photoBitmap;
    }

    @Override
    public Intent buildViewIntent(String id, String lookupKey){

        // NEW_TASK lets the intent be started from a non-activity context.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A non-numeric id leaves the intent without data, so a bare ACTION_VIEW intent is
        // returned.
        try{

            long contactId = Long.parseLong(id);
            Uri person = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
            intent.setData(person);

        } catch(NumberFormatException ne){

        }

        return intent;
    }

    @Override
    public Cursor lookupByPhone(Context context, String phoneNumber, String lookupKey){

        final String[] DATA_PROJECTION = { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.LOOKUP_KEY};

        // The phone number is URL-encoded and appended to the PhoneLookup filter URI, which
        // matches stored numbers against it.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

        Cursor olderApiData = context.getContentResolver().query(uri, DATA_PROJECTION, null, null, null);

        // Rows are copied as id, fname and cid, where cid holds the lookup key. The result is
        // never null; it is empty when nothing matches or the query returns null.
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"id", "fname", "cid"});
        if(olderApiData != null) {
            try {
                while (olderApiData.moveToNext()) {
                    matrixCursor.addRow(new Object[]{olderApiData.getString(
                            olderApiData.getColumnIndex(ContactsContract.PhoneLookup._ID)),
                            olderApiData.getString(
                                    olderApiData.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)),
                            olderApiData.getString(
                                    olderApiData.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY))
                    });
                }
            } finally {
                olderApiData.close();
            }
        }

        return matrixCursor;
    }

    @Override
    public Cursor lookupById(Context context, String id, String lookupkey){

        final String[] DATA_PROJECTION = { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY};
        Cursor olderApiData = null;
        String contactId = id;
        // Zero marks an id that did not parse, so a non-numeric id or "0" makes the method return
        // null rather than an empty cursor.
        long contactLong = 0l;

        try{
            contactLong = Long.parseLong(contactId);

        } catch(NumberFormatException ne){

        }

        if(contactLong != 0) {

            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactLong);
            olderApiData = context.getContentResolver().query(uri, DATA_PROJECTION, null, null, null);
            // Uses the same id, fname, cid layout as lookupByPhone, with at most the one row for
            // that contact URI.
            MatrixCursor matrixCursor = new MatrixCursor(new String[]{"id", "fname", "cid"});
            if (olderApiData != null) {
                try {
                    while (olderApiData.moveToNext()) {
                        matrixCursor.addRow(new Object[]{olderApiData.getString(
                                olderApiData.getColumnIndex(ContactsContract.Contacts._ID)),
                                olderApiData.getString(
                                        olderApiData.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)), olderApiData.getString(
                                olderApiData.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY))
                        });
                    }
                } finally {
                    olderApiData.close();
                }
            }

            return matrixCursor;
        }

        return null;
    }

    @Override
    public Cursor queryPhoneNumbers(String contactId){

        // Fetches every phone row of the given contact with all columns, then rewrites each one
        // into a MatrixCursor row.
        Cursor c = resolver.query(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                new String[] { contactId },
                null);

        // data1 and data2 are the column names behind Phone.NUMBER and Phone.TYPE, so callers can
        // still look them up with those constants. _id is a running counter from 0, not the
        // provider row id.
        MatrixCursor matrixCursor = new MatrixCursor(new String[] { "_id", "data1", "data2" });
        if(c != null) {
            int idCounter = 0;
            try {
                while (c.moveToNext()) {

                    String type = "";
                    //Translate the type id to a string type
                    final int typeValue = c.getInt(c.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE));
                    // Maps the type code to a label: a TYPE_MOBILE number becomes "[home,cell]"
                    // and a TYPE_WORK_MOBILE one "[work,cell]". Types not listed here, such as
                    // custom ones, keep the empty label.
                    switch (typeValue) {
                        case android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                            type = "[home]";
                            break;
                        case android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            type = "[home,cell]";
                            break;
                        case android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                            type = "[work,cell]";
                            break;
                        case android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                            type = "[home,fax]";
                            break;
                        case android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                            type = "[work,fax]";
                            break;
                        case android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
                            type = "[pager]";
                            break;
                        case android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                            type = "[other]";
                            break;
                        case android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                            type = "[work]";
                            break;
                        case android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                            type = "[pref]";
                            break;
                    }

                    matrixCursor.addRow(new Object[]{
                            idCounter,
                            c.getString(c.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER)),
                            type
                    });

                    idCounter++;
                }
            } finally {
                c.close();
            }
        }

        return matrixCursor;
    }
}
