/*
 * Fetches a contact's vCard and writes it into the contacts provider, sending VCARD_SYNC_STATE
 * broadcasts as each sync starts, fails or finishes. syncVcard records the contact in pendingSyncs
 * and fetches a VcardDTO through ContactService on the io scheduler. The DTO is turned back into
 * JSON for the vCard helper, and the resulting operations are applied as one batch. The
 * singleton's constructor runs recoverPendingSyncs, which checks stored sync times and marks
 * entries older than 48 hours as UPDATING. A failed fetch stores the current time as the contact's
 * sync time.
 */
package com.evrizo.mobile.android;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evrizo.mobile.android.contacts.json.VcardHelperFactory;
import com.evrizo.mobile.android.contacts.json.VcardImportCallback;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.rx.services.contacts.ContactService;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;

public class VcardSyncManager {
    private static VcardSyncManager instance;
    /**
     * Keys are encoded contact ids with a sync under way, and values are the URI built for each. A
     * key blocks duplicate syncs until onError or onComplete removes it. Hashtable's methods are
     * synchronized, and entries are removed from io threads.
     */
    Hashtable<String, String> pendingSyncs = new Hashtable<>();
    private Handler mainHandler;

    private VcardSyncManager() {
        mainHandler = new Handler(Looper.getMainLooper());
        recoverPendingSyncs();
    }

    /**
     * Created lazily on the first call. That first call also runs the provider queries in
     * recoverPendingSyncs on the calling thread.
     */
    public static VcardSyncManager getInstance() {
        if (instance == null) {
            instance = new VcardSyncManager();
        }

        return instance;
    }

    /**
     * Returns at once if the encoded contactId is already a key in pendingSyncs.
     */
    public void syncVcard(final String contactId, String vcardVer) {
        // Only spaces are encoded, e.g. "Ann Lee" becomes "Ann%20Lee". The encoded form is the map
        // key, the path segment, the provider URI suffix and the broadcast contactId.
        final String encodedContactId = contactId.replace(" ", "%20");
        if (pendingSyncs.containsKey(encodedContactId))
            return;

        String domain = Preferences.getInstance().getString(Preferences.SettingKey.UserDomain, "");
        String serverAddress = Preferences.getInstance().getString(Preferences.SettingKey.ServerAddress, "");
        String ticket = Preferences.getInstance().getString(Preferences.SettingKey.Ticket, "");
        // Example: with server S, domain D, id X and version 3, the uri starts
        // S/api/contacts/info/D/X/vcard?ver=3, then adds the stored ticket as t and jsonver=2. The
        // request itself goes through ContactService.getVcard with the same id and version.
        String uri = serverAddress + "/api/contacts/info/" + domain + "/" + encodedContactId + "/vcard?ver=" + vcardVer;
        uri += "&t=" + ticket;
        uri += "&jsonver=2";
        // The entry is added and the started broadcast sent before the request. A second call for
        // the same contact therefore returns early until this one ends.
        pendingSyncs.put(encodedContactId, uri);
        broadcastSyncStarted(encodedContactId);

        ContactService.getInstance(EvrizoApplication.getInstance())
                .getVcard(encodedContactId, vcardVer)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Observer<VcardDTO>() {
                    // Set by applyVcard's failure paths. It is volatile so that onComplete sees a
                    // value set in the helper callbacks.
                    private volatile boolean failed;

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(VcardDTO vcardDTO) {
                        applyVcard(vcardDTO);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        pendingSyncs.remove(encodedContactId);
                        ContentValues values = new ContentValues();
                        // The current time stored as vcardSync makes recoverPendingSyncs treat
                        // this contact as fresh for the next 48 hours, so a failed fetch is not
                        // marked for retry at startup during that time.
                        values.put("vcardSync", System.currentTimeMillis());
                        EvrizoApplication.getInstance().getContentResolver().update(
                                Uri.withAppendedPath(ContactsProvider.contactsUri, encodedContactId),
                                values,
                                null,
                                null
                        );
                        broadcastSyncFailed(encodedContactId);
                    }

                    @Override
                    public void onComplete() {
                        // Finished is broadcast when the stream completes, unless the import or
                        // batch in applyVcard failed.
                        pendingSyncs.remove(encodedContactId);
                        if (!failed)
                            broadcastSyncFinished(encodedContactId);
                    }

                    // Gson serializes the DTO back to JSON for the helper. The helper reports
                    // either the provider operations to apply or a JSONException.
                    public void applyVcard(VcardDTO dto) {
                        Gson gson = new Gson();
                        String json2 = gson.toJson(dto, VcardDTO.class);
                        VcardHelperFactory.create().applyJson(json2, encodedContactId, new VcardImportCallback() {
                            @Override
                            public void onOperations(ArrayList<ContentProviderOperation> operations) {
                                try {
                                    // The operations are applied as one batch to the contacts
                                    // authority. notifyChange on vcardUri then lets observers
                                    // reload vCard data. Batch failures are logged and reported
                                    // as a failed sync.
                                    EvrizoApplication.getInstance().getContentResolver().applyBatch("com.evrizo.mobile.android.uno.contact", operations);
                                    EvrizoApplication.getInstance().getContentResolver().notifyChange(ContactsProvider.vcardUri, null);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    failed = true;
                                    broadcastSyncFailed(encodedContactId);
                                } catch (OperationApplicationException e) {
                                    e.printStackTrace();
                                    failed = true;
                                    broadcastSyncFailed(encodedContactId);
                                }
                            }

                            @Override
                            public void onError(JSONException exeption) {
                                exeption.printStackTrace();
                                failed = true;
                                broadcastSyncFailed(encodedContactId);
                            }

                        });

                    }
                });

    }

    /**
     * The three broadcasts share the VCARD_SYNC_STATE action and differ only in the state extra:
     * 256 here, 258 for failure and 257 for finish. contactId is left out when it is empty.
     */
    private void broadcastSyncStarted(String encodedContactId) {
        Intent intent = new Intent("VCARD_SYNC_STATE");
        intent.putExtra("state", 256);
        if (!TextUtils.isEmpty(encodedContactId))
            intent.putExtra("contactId", encodedContactId);
        EvrizoApplication.getInstance().sendBroadcast(intent);
    }

    private void broadcastSyncFailed(String encodedContactId) {
        Intent intent = new Intent("VCARD_SYNC_STATE");
        intent.putExtra("state", 258);
        if (!TextUtils.isEmpty(encodedContactId))
            intent.putExtra("contactId", encodedContactId);
        EvrizoApplication.getInstance().sendBroadcast(intent);
    }

    private void broadcastSyncFinished(String encodedContactId) {
        Intent intent = new Intent("VCARD_SYNC_STATE");
        intent.putExtra("state", 257);
        if (!TextUtils.isEmpty(encodedContactId))
            intent.putExtra("contactId", encodedContactId);
        EvrizoApplication.getInstance().sendBroadcast(intent);
        onVcardSynced(encodedContactId);
    }

    private void onVcardSynced(String contactId) {
    }

    private void recoverPendingSyncs() {
        String[] PROJECTION = new String[]{"id",
                "vcaver",
                "vcardSync"};

        // Selects only rows whose vcardSync is not already the UPDATING marker, so rows marked on
        // an earlier pass are skipped.
        Cursor cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.rawContactsUri, PROJECTION,
                "vcardSync != ?", new String[]{ContactsProvider.SyncState.UPDATING.name()}, null);
        if (cursor != null) {
            try {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    //if older than 48hrs, do it again
                    try {
                        // A row is fresh while its stored time plus 172800000 ms (48 hours) is
                        // still after now. Example: synced at T and checked at T+49h, T+48h has
                        // passed, so the row is marked UPDATING.
                        if (cursor.getLong(cursor.getColumnIndex("vcardSync")) + 172800000L > System.currentTimeMillis()) {
                            onVcardSynced(cursor.getString(cursor.getColumnIndex("id")));
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("vcardSync", ContactsProvider.SyncState.UPDATING.name());
                            EvrizoApplication.getInstance().getContentResolver().update(
                                    Uri.withAppendedPath(ContactsProvider.contactsUri, cursor.getString(cursor.getColumnIndex("id"))),
                                    values,
                                    null,
                                    null
                            );
                        }

                    } catch (NumberFormatException e) {
                        // A NumberFormatException while reading the row marks it UPDATING in the
                        // same way.
                        ContentValues values = new ContentValues();
                        values.put("vcardSync", ContactsProvider.SyncState.UPDATING.name());
                        EvrizoApplication.getInstance().getContentResolver().update(
                                Uri.withAppendedPath(ContactsProvider.contactsUri, cursor.getString(cursor.getColumnIndex("id"))),
                                values,
                                null,
                                null
                        );
                    }
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        }

        //check my vcard for sync state
        Cursor presence = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.personalPresenceUri, null,
                "type = ?",
                new String[]{"999"}, null);
        // The personal presence row of type 999 gets the same 48-hour check on data1. A
        // NumberFormatException here leaves that row unchanged.
        if (presence != null) {
            try {
                if (presence.getCount() > 0) {
                    presence.moveToFirst();
                    //if older than 48hrs, do it again
                    try {
                        if (presence.getLong(presence.getColumnIndex("data1")) + 172800000L > System.currentTimeMillis()) {
                            onVcardSynced(Preferences.getInstance().getUserIdentity());
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("data1", ContactsProvider.SyncState.UPDATING.name());
                            EvrizoApplication.getInstance().getContentResolver().update(
                                    ContactsProvider.personalPresenceUri,
                                    values,
                                    "type = ?",
                                    new String[]{"999"});
                        }
                    } catch (NumberFormatException ne) {
                    }
                }
            } finally {
                presence.close();
            }
        }
    }

}
