/*
 * Queues ContentProviderOperations into a BatchOperations to write one raw contact. The target is
 * either an existing raw contact named by id, or a new one whose insert is queued by the second
 * constructor and whose batch index later data rows reference. Each with method clears the shared
 * values, fills them for one data row and queues an insert through queueOperation, returning the
 * builder for chaining; nothing is written until the caller applies the batch. The group helpers
 * instead query the provider and apply their own small batches at once. Every URI built here
 * carries the sync adapter flag.
 */
package com.evrizo.mobile.android.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.log.Logger2;

import java.util.ArrayList;

public class RawContactBuilder {

    private final Context context;
    private final com.evrizo.mobile.android.sync.BatchOperations batch;
    /**
     * Reused for every row; each method clears it before filling, so the columns of one row do not
     * leak into the next.
     */
    private final ContentValues values = new ContentValues();
    /**
     * Stays 0 for a builder created for a new contact, whose rows get the id through a back
     * reference instead.
     */
    private long rawContactId;

    /**
     * Index in the batch of this builder's raw contact insert, valid only when useBackReference is
     * true.
     */
    private int batchIndex;
    private boolean useBackReference;

    /**
     * Only the first operation this builder queues may be a yield point; later ones must not
     * yield, so they commit with it.
     */
    private boolean yieldAllowed = true;
    private ContentProviderOperation.Builder operation;

    public RawContactBuilder(Context context, long rawContactId, com.evrizo.mobile.android.sync.BatchOperations batch){
        this.context = context;
        this.rawContactId = rawContactId;
        this.batch = batch;
    }

    public RawContactBuilder(Context context, String key, String account, com.evrizo.mobile.android.sync.BatchOperations batch){

        this(context, 0L, batch);

        // Read before the raw contact insert is added, so it equals that insert's position. With 3
        // operations already queued it is 3, and each data row takes RAW_CONTACT_ID from result 3.
        this.batchIndex = batch.size();
        this.useBackReference = true;
        // The raw contact insert below is itself queued with yield allowed, so the data rows never
        // yield and stay in its transaction.
        this.yieldAllowed = false;

        values.put(RawContacts.SOURCE_ID, key);
        values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.evrizo.mobile.android.uno");
        values.put(ContactsContract.RawContacts.ACCOUNT_NAME, account);
        values.put(ContactsContract.RawContacts.RAW_CONTACT_IS_READ_ONLY, "1");

        operation = newInsertOperation(RawContacts.CONTENT_URI, true).withValues(values);

        batch.add(operation.build());
    }

    public static RawContactBuilder create(Context context,
                                           String key,
                                           String account,
                                           com.evrizo.mobile.android.sync.BatchOperations batch){

        return new RawContactBuilder(context, key, account, batch);
    }

    public RawContactBuilder withName(String fName, String lName){

        // Given and family name go into one StructuredName row. The mime type is set only when at
        // least one part is non-empty, and with both empty nothing is queued.
        values.clear();

        if(!TextUtils.isEmpty(fName)){
            values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, fName);
            values.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        }

        if(!TextUtils.isEmpty(lName)){
            values.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lName);
            values.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        }

        if(values.size() > 0)
            queueOperation();

        return this;
    }

    public RawContactBuilder withEmail(String email, int type){

        values.clear();

        // An empty or null email queues nothing, but the shared values are still cleared.
        if(!TextUtils.isEmpty(email)){
            values.put(ContactsContract.CommonDataKinds.Email.DATA, email);
            values.put(ContactsContract.CommonDataKinds.Email.TYPE, type);
            values.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);

            queueOperation();
        }

        return this;
    }

    public RawContactBuilder withPhone(String number, int type){

        values.clear();

        if(!TextUtils.isEmpty(number)){
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, type);
            values.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);

            queueOperation();
        }

        return this;
    }

    public RawContactBuilder withPhoto(byte[] imageData){

        // imageData must not be null. An empty array queues nothing and leaves values untouched.
        if(imageData.length > 0){

            values.clear();

            // In back-reference mode rawContactId is 0 here, and the back reference added in
            // queueOperation replaces it when the batch is applied.
            values.put(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.CommonDataKinds.Photo.IS_SUPER_PRIMARY, 1);
            values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, imageData);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);

            queueOperation();
        }

        return this;
    }

    public RawContactBuilder addToGroup(long contactId, String groupName){

        // createGroup applies its own batch immediately, so the group exists before the second
        // lookup. If that insert fails it is only logged, and the membership row then refers to
        // group id 0.
        if(getGroupId() == 0L)
            createGroup(groupName);

        final long groupId = getGroupId();

        values.clear();

        values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
        // For a group membership row, DATA1 is the group row id.
        values.put(ContactsContract.Data.DATA1, groupId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);

        queueOperation();

        return this;
    }

    /**
     * Returns the id of the first group titled with the app name, or 0 when no such group exists
     * or the query returns null.
     */
    private long getGroupId(){

        long groupId = 0L;
        final String[] GROUP_ID_PROJECTION = new String[] { ContactsContract.Groups._ID };

        Cursor c = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, GROUP_ID_PROJECTION, "title =?", new String[]{context.getString(R.string.app_name)}, "title");
        if(c != null){
            try{
                if(c.moveToFirst()){

                    groupId = c.getLong(0);

                }
            } finally {
                c.close();
            }
        }

        return groupId;
    }

    /**
     * Inserts a visible, read-only group titled with the app name under this app's account type,
     * with groupName as the account name. Failures are logged, not thrown.
     */
    private void createGroup(String groupName){

        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        operations.add(ContentProviderOperation.newInsert(ContactsContract.Groups.CONTENT_URI)
                .withValue(ContactsContract.Groups.TITLE, context.getString(R.string.app_name))
                .withValue(ContactsContract.Groups.ACCOUNT_TYPE, "com.evrizo.mobile.android.uno")
                .withValue(ContactsContract.Groups.GROUP_VISIBLE, 1)
                .withValue(ContactsContract.Groups.NOTES, "this group was created by " + context.getString(R.string.app_name))
                .withValue(ContactsContract.Groups.GROUP_IS_READ_ONLY, 1)
                .withValue(ContactsContract.Groups.ACCOUNT_NAME, groupName)
                .build());

        try{

            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
        } catch(Exception e){
            Logger2.error("Error", e.toString());
        }
    }

    /**
     * Finds the app-named group, queues a delete for every raw contact that is a member of it and
     * then for the group itself, and applies them all as one batch. Failures are only logged.
     */
    public static void deleteGroup(Context context){

        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        long groupId = 0L;
        final String[] GROUP_ID_PROJECTION = new String[] { ContactsContract.Groups._ID };

        Cursor c = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, GROUP_ID_PROJECTION, "title =?", new String[]{context.getString(R.string.app_name)}, "title");
        if(c != null){
            try{
                if(c.moveToFirst()){

                    groupId = c.getLong(0);
                }
            } finally {
                c.close();
            }
        }

        // Raw contacts with a group membership row whose DATA1 equals the group id are deleted
        // together with the group, in one batch. With no group found, the id is 0.
        final String SELECTION = String.format("%s = ? AND %s = ?", Data.DATA1, Data.MIMETYPE);
        final String[] SELECTION_ARGS = { Long.toString(groupId), ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE };

        final String[] PROJECTION = new String[] { ContactsContract.Data.RAW_CONTACT_ID };

        c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, PROJECTION, SELECTION, SELECTION_ARGS, null);
        if(c != null){
            try {
                while (c.moveToNext()) {

                    operations.add(newDeleteOperation(ContentUris.withAppendedId(RawContacts.CONTENT_URI, c.getLong(0)), true).build());
                }
            } finally {
                c.close();
            }
        }

        //Cleanup
        Uri groupUri = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, groupId);
        // The group delete carries the sync adapter flag, so the row is removed rather than only
        // marked deleted.
        operations.add(ContentProviderOperation.newDelete(groupUri.buildUpon().appendQueryParameter(
                ContactsContract.CALLER_IS_SYNCADAPTER, "true").build()).build());

        try{

            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
        } catch(Exception e){
            Logger2.error("Error", e.toString());
        }
    }

    private void queueOperation(){

        // With an existing raw contact the id goes in directly. In back-reference mode it is
        // filled in from the raw contact insert's result at apply time.
        if(!useBackReference)
            values.put(Data.RAW_CONTACT_ID, rawContactId);

        operation = newInsertOperation(withSyncAdapterFlag(Data.CONTENT_URI), yieldAllowed);
        operation.withValues(values);

        if(useBackReference)
            operation.withValueBackReference(Data.RAW_CONTACT_ID, batchIndex);

        // Only the first data row queued by a builder without its own raw contact insert may
        // yield. Rows stay in the same transaction as their raw contact.
        yieldAllowed = false;
        batch.add(operation.build());
    }

    /**
     * Builds an insert on the flagged URI with the given yield setting; the constructor and
     * queueOperation use it, and deleteGroup uses the matching delete helper below.
     */
    public static ContentProviderOperation.Builder newInsertOperation(Uri uri, boolean yield){

        return ContentProviderOperation.newInsert(withSyncAdapterFlag(uri))
                .withYieldAllowed(yield);
    }

    public static ContentProviderOperation.Builder newDeleteOperation(Uri uri, boolean yield){

        return ContentProviderOperation.newDelete(withSyncAdapterFlag(uri))
                .withYieldAllowed(yield);
    }

    /**
     * Appends caller_is_syncadapter=true, which tells the contacts provider the change comes from
     * a sync adapter, so it does not mark the rows dirty for upload.
     */
    private static Uri withSyncAdapterFlag(Uri uri){

        return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
    }
}
