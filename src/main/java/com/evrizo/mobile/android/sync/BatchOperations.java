package com.evrizo.mobile.android.sync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.evrizo.mobile.android.log.Logger2;

import java.util.ArrayList;

/**
 * Collects operations on the phone's contacts and applies them in one batch.
 */
public class BatchOperations {
    private final ContentResolver resolver;
    private ArrayList<ContentProviderOperation> operations = new ArrayList<>();

    public BatchOperations(Context context, ContentResolver resolver) {
        this.resolver = resolver;
    }

    public int size() {
        return operations.size();
    }

    public void add(ContentProviderOperation operation) {
        operations.add(operation);
    }

    public void execute() {
        if (operations.isEmpty()) return;
        try {
            resolver.applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (RemoteException | OperationApplicationException e) {
            Logger2.error("BatchOperations", "applying " + operations.size() + " operations failed: " + e);
        }
        operations = new ArrayList<>(); // the resolver may keep the list it was given
    }
}
