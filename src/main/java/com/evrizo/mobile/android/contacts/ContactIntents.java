package com.evrizo.mobile.android.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;

/**
 * Access to the phone's own contacts; getInstance gives the implementation for this platform.
 */
public abstract class ContactIntents {
    private static ContactIntents instance;

    public static synchronized ContactIntents getInstance() {
        if (instance == null) {
            instance = new ContactAPISdk5();
        }
        return instance;
    }

    public abstract Cursor searchPhoneContacts(String searchString);

    public abstract Cursor searchContactsByName(String searchString);

    public abstract void setContentResolver(ContentResolver resolver);

    public abstract Bitmap loadContactPhoto(Context context, String photoUriString);

    public abstract Intent buildViewIntent(String id, String lookupKey);

    public abstract Cursor lookupByPhone(Context context, String phoneNumber, String lookupKey);

    public abstract Cursor lookupById(Context context, String id, String lookupkey);

    public abstract Cursor queryPhoneNumbers(String contactId);
}
