/*
 * Keeps the local contacts provider in step with a contacts server and sends the user's
 * contact-list changes to it. Sync requests are posted as messages to a main-looper handler, which
 * picks a handler method by the current SyncState; full and search syncs both end in
 * fetchContacts, which builds a list URL from stored preferences and runs the HTTP GET in an
 * AsyncTask. parseContacts writes each returned contact into ContactsProvider, flags image and
 * vCard refreshes and deletes stale rows, and each outcome is broadcast as a CONTACT_SYNC_STATE
 * intent. The add, status and updateBuddyList calls each send one request in an AsyncTask and pass
 * the status code to handleContactResponse, which updates the row, broadcasts the result and posts
 * failure toasts to the main thread.
 */
package com.evrizo.mobile.android;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrizo.mobile.android.Preferences.SettingKey;
import com.evrizo.mobile.android.contacts.json.ContactJsonCallback;
import com.evrizo.mobile.android.contacts.json.ContactJsonParser;
import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.rx.services.contacts.ContactsManager2;
import com.evrizo.mobile.android.sync.SyncResult;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ContactsManager {
    /**
     * Projection of the stored image and vCard version columns. prepareValues reads it to spot
     * version changes, and handleContactResponse reads it to pick the vCard version to fetch.
     */
    private static final String[] VERSION_COLUMNS = new String[] {"imgver", "vcaver"};
    /**
     * Created lazily by getInstance. The handler holds the manager only through a weak reference,
     * so this static field is what keeps the manager reachable.
     */
    private static ContactsManager instance;
    /**
     * Decides which handler method a message reaches. It is volatile because the main-thread
     * handler reads it while AsyncTask background threads write it. Because it starts in
     * SYNC_NEXT, the first requestSync call leads straight to a fetch, whether or not it is
     * forced.
     */
    private volatile SyncState syncState = SyncState.SYNC_NEXT;
    /**
     * Sync requests, timeouts and toast runnables all go through this handler, so they all run on
     * the main looper.
     */
    private Handler handler = new ContactHandler(this);

    private ContactsManager() {
    }

    public static ContactsManager getInstance() {
        if (instance == null) {
            instance = new ContactsManager();
        }
        return instance;
    }

    public void resetStatus() {
        // First pass, with no where clause: every contact row loses its presence fields and has
        // its image marked for refresh.
        ContentValues values = new ContentValues();
        values.put("incall", false);
        values.put("idle", false);
        values.put("avail", "-1");
        values.put("role", "null");
        values.put("act_exp", "never");
        values.put("act_id", "null");
        values.put("note", "");
        values.put("imgSync", ContactsProvider.SyncState.UPDATING.name());
        EvrizoApplication.getInstance().getContentResolver()
                .update(ContactsProvider.contactsUri, values, null, null);

        // The two caps passes must run in this order. A row with caps "SMS,MESSAGE" first becomes
        // "SMS" and then no longer matches '%MESSAGE%', so it keeps SMS. A row with only "MESSAGE"
        // ends as an empty string. If the passes were swapped, the first row would also end empty.
        ContentValues smsValues = new ContentValues();
        smsValues.put("caps", "SMS");
        EvrizoApplication.getInstance().getContentResolver()
                .update(ContactsProvider.contactsUri, smsValues,
                        "caps like '%SMS%'", null);

        values = new ContentValues();
        values.put("caps", "");
        EvrizoApplication.getInstance().getContentResolver()
                .update(ContactsProvider.contactsUri, values,
                        "caps like '%MESSAGE%'",
                        null);

        // A NullPointerException from the notify is swallowed, so the row updates above stand even
        // when observers are not told.
        try {
            EvrizoApplication.getInstance().getContentResolver()
                    .notifyChange(ContactsProvider.contactsUri, null);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Runs the exit action of the current state and then switches to the requested state. Leaving
     * SYNC_NEXT writes a personal-presence row of type 999 with data1 UPDATING. If the current
     * state is SYNC_NEXT and IDLE is requested, the method returns after that write and the state
     * stays SYNC_NEXT. In the code shown, only SYNC_IN_PROGRESS is moved to IDLE.
     */
    private synchronized void setSyncState(SyncState state) {
        // do finish state action here
        switch (syncState) {
        case SYNC_NEXT:
            ContentValues status = new ContentValues();
            status.put("type", 999);
            status.put("data1", ContactsProvider.SyncState.UPDATING.name());

            // update returns the number of rows it changed. Zero means no type-999 row exists yet,
            // so one is inserted; once such a row exists, repeated calls do not add more.
            if (EvrizoApplication
                    .getInstance()
                    .getContentResolver()
                    .update(ContactsProvider.personalPresenceUri, status,
                            "type = ?",
                            new String[] {"999"}) <= 0) {
                EvrizoApplication.getInstance().getContentResolver()
                        .insert(ContactsProvider.personalPresenceUri, status);
            }
            // no state transition
            if (state == SyncState.IDLE) {
                return;
            }
        }

        // The state is written under the instance lock, so callers on the background thread and
        // the main-thread handler see each transition and exit action exactly once.
        syncState = state;
        // do next state action here
        switch (syncState) {
        }
    }

    /**
     * While IDLE, a full request restarts syncing only when arg2 is 1, which requestSync(true)
     * sets. The method then moves to SYNC_NEXT and reposts a fresh full request, which
     * handleSyncNextMessage turns into a fetch. A requestSync(false) is dropped here, so an
     * unforced sync waits until the timeout reopens SYNC_NEXT.
     */
    private void handleIdleMessage(Message msg) {
        switch (msg.arg1) {
        case 0: // full sync request
            if (msg.arg2 == 1) {
                setSyncState(SyncState.SYNC_NEXT);
                // The reposted message leaves arg2 at 0. That does not matter, because in
                // SYNC_NEXT a full request is handled without checking arg2.
                Message next = Message.obtain();
                next.arg1 = 0; // full sync
                next.what = 0;
                handler.sendMessageDelayed(next, 100);
            }
            break;
        case 1: // search sync request
            // A search runs in every state without changing the state, so it neither blocks nor
            // starts a full sync.
            fetchContacts((String) msg.obj);
            break;
        case 2: // sync timeout
            // The timeout reopens SYNC_NEXT, so the next full request fetches again, forced or
            // not.
            setSyncState(SyncState.SYNC_NEXT);
            break;
        }
    }

    /**
     * In SYNC_NEXT, any full request fetches whatever arg2 holds. A timeout arriving in this state
     * is ignored, because arg1 2 has no case here.
     */
    private void handleSyncNextMessage(Message msg) {
        switch (msg.arg1) {
        case 0: // full sync request
            // The state is set before fetchContacts. A second full request that arrives while the
            // fetch runs therefore reaches handleSyncInProgressMessage, which has no full-sync
            // case and drops it.
            setSyncState(SyncState.SYNC_IN_PROGRESS);
            fetchContacts(null);
            break;
        case 1: // search sync request
            fetchContacts((String) msg.obj);
            break;
        }
    }

    /**
     * While a full sync runs, only searches and the timeout are acted on; further full requests
     * are dropped.
     */
    private void handleSyncInProgressMessage(Message msg) {
        switch (msg.arg1) {
        case 1: // search sync request
            fetchContacts((String) msg.obj);
            break;
        case 2: // sync timeout
            setSyncState(SyncState.SYNC_NEXT);
            break;
        }
    }

    /**
     * Keeps at most one timeout pending. Removing earlier what=2 messages first means each
     * successful sync restarts the countdown instead of stacking timeouts. The delay is the
     * TimeoutUpdateFromServer preference in milliseconds, 30000 by default. When it expires, the
     * handler moves IDLE or SYNC_IN_PROGRESS back to SYNC_NEXT.
     */
    private void scheduleTimeout() {
        handler.removeMessages(2);
        Message timeoutMsg = Message.obtain();
        timeoutMsg.arg1 = 2;
        timeoutMsg.what = 2;
        timeoutMsg.obj = "list too old";
        String timeoutString = Preferences.getInstance().getString(
                SettingKey.TimeoutUpdateFromServer, "30000");
        int timeout = Integer.parseInt(timeoutString);
        handler.sendMessageDelayed(timeoutMsg, timeout);
    }

    /**
     * Posts a full-sync request 100 ms later. arg2 1 marks the request as forced, which changes
     * the outcome only when the manager is IDLE. Example: requestSync(false) while IDLE is
     * dropped, but requestSync(false) in SYNC_NEXT starts a fetch.
     */
    public void requestSync(boolean full) {
        Message next = Message.obtain();
        next.arg1 = 0; // full sync
        next.what = 0;
        int isFull = (full == true) ? 1 : 0;
        next.arg2 = isFull;
        handler.sendMessageDelayed(next, 100);
    }

    /**
     * A null or empty query is ignored. Any other query is posted with arg1 1 and the text in obj,
     * and every state hands it to fetchContacts.
     */
    public void requestSyncQuery(String search) {
        if (!TextUtils.isEmpty(search)) {
            Message msg = Message.obtain();
            msg.arg1 = 1; // search sync
            msg.what = 1;
            msg.obj = search;
            handler.sendMessageDelayed(msg, 100);
        }
    }

    /**
     * Runs on the main-looper handler: it reads the server settings, broadcasts the start and then
     * performs the GET in an AsyncTask. A null or empty query means a full sync, and only a full
     * sync changes syncState when the request completes.
     */
    private void fetchContacts(final String query) {

        String domain = Preferences.getInstance().getString(SettingKey.UserDomain, "");
        String server = Preferences.getInstance().getString(SettingKey.ServerAddress, "");
        String ticket = Preferences.getInstance().getString(SettingKey.Ticket, "");
        String user = Preferences.getInstance().getString(SettingKey.UserName, "");

        // Without a server or a user name, no request and no broadcast is made. The state is
        // written straight to SYNC_NEXT, bypassing setSyncState and its presence-row exit action,
        // so a later full request can try again.
        if (server == null || "".equals(server) || "".equals(user)) {
            syncState = SyncState.SYNC_NEXT;
            return;
        }

        // register sync start
        broadcastSyncStarted(query);

        // Example: server S, domain d, user u, ticket T and query "a b" give
        // S/api/contacts/list/d/u?query=a%20b&t=T; with no query the result is
        // S/api/contacts/list/d/u?t=T. Only the query is encoded; domain, user and ticket are
        // appended exactly as stored.
        StringBuilder urlBuilder = new StringBuilder(server).append("/api/contacts/list/")
                .append(domain).append("/").append(user);

        final String url;
        if (TextUtils.isEmpty(query)) {
            urlBuilder.append("?t=").append(ticket);
            url = urlBuilder.toString();
        } else {
            urlBuilder.append("?query=").append(Uri.encode(query)).append("&t=").append(ticket);
            url = urlBuilder.toString();
        }

        new AsyncTask<String, Void, Void>() {
            int statusCode = 0;
            String errorBody = null;

            @Override
            protected Void doInBackground(String... resourceURL) {
                // All handling of the result, including the provider writes in parseContacts,
                // happens here on the background thread; onPostExecute has nothing left to do.
                String parameterUrl = resourceURL[0];
                try {
                    HttpResponse response = HttpClient.getInstance().get(parameterUrl);
                    statusCode = response.getStatusCode();
                    // Only status 200 counts as success. Any other code, like an IOException, is
                    // broadcast as a failed sync, and for a full sync it reopens SYNC_NEXT so that
                    // the next full request retries at once.
                    if (statusCode == 200) {
                        final String body = response.readBody();
                        try {
                            SyncResult syncResult = parseContacts(body, query);
                            broadcastSyncDone(query, syncResult);
                            // Only a full sync moves to IDLE; a search leaves the state unchanged.
                            if (TextUtils.isEmpty(query)) {
                                setSyncState(SyncState.IDLE);
                            }
                            // The timeout is restarted after searches too, so a successful search
                            // also delays the point at which the list is treated as old.
                            scheduleTimeout();
                        } catch (JSONException e) {
                            // register sync failed
                            broadcastSyncFailed(query);
                            if (TextUtils.isEmpty(query)) {
                                setSyncState(SyncState.SYNC_NEXT);
                            }
                        }
                    } else {
                        errorBody = response.readBody();
                        broadcastSyncFailed(query);
                        if (TextUtils.isEmpty(query)) {
                            setSyncState(SyncState.SYNC_NEXT);
                        }
                    }
                } catch (IOException e) {
                    broadcastSyncFailed(query);
                    if (TextUtils.isEmpty(query)) {
                        setSyncState(SyncState.SYNC_NEXT);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                handleResult(result);
            }

            protected void handleResult(Void result) {
            }
        }.execute(url);
    }

    /**
     * The three broadcast helpers share the CONTACT_SYNC_STATE action and differ only in the state
     * extra: 256 here, 257 in broadcastSyncDone and 258 in broadcastSyncFailed. The QUERY extra is
     * added only for searches, so receivers can recognise a full sync by its absence.
     */
    private void broadcastSyncStarted(final String query) {
        Intent intent = new Intent("CONTACT_SYNC_STATE");
        intent.putExtra("state", 256);
        if (!TextUtils.isEmpty(query)) {
            intent.putExtra("QUERY", query);
        }
        try {
            EvrizoApplication.getInstance().sendBroadcast(intent);
        } catch (NullPointerException e) {
        }
    }

    private void broadcastSyncFailed(final String query) {
        Intent intent = new Intent("CONTACT_SYNC_STATE");
        intent.putExtra("state", 258);
        if (!TextUtils.isEmpty(query)) {
            intent.putExtra("QUERY", query);
        }
        try {
            EvrizoApplication.getInstance().sendBroadcast(intent);
        } catch (NullPointerException e) {
        }
    }

    private void broadcastSyncDone(final String query, SyncResult result) {
        Intent intent = new Intent("CONTACT_SYNC_STATE");
        intent.putExtra("state", 257);
        // contact_count is inserts plus updates; deletes and errors are not counted. Example: 3
        // inserts and 5 updates are broadcast as 8.
        intent.putExtra("contact_count", result.stats.numInserts + result.stats.numUpdates);
        if (!TextUtils.isEmpty(query)) {
            intent.putExtra("QUERY", query);
        }
        try {
            EvrizoApplication.getInstance().sendBroadcast(intent);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Writes one server response into the provider and returns the counts used by the broadcast.
     * It is public and can be called on its own; with a null or empty query it treats the response
     * as the complete list.
     */
    public SyncResult parseContacts(String jsonResponse, final String query) throws JSONException {
        // For a full sync, every row with inlist 1 is reset to 0 before the list is written. The
        // stale-row delete below skips rows with inlist 1, so this reset decides which rows that
        // delete may remove.
        if (TextUtils.isEmpty(query)) {
            ContentValues inlist = new ContentValues();
            inlist.put("inlist", "0");
            try {
                EvrizoApplication.getInstance().getContentResolver()
                        .update(ContactsProvider.contactsUri, inlist, "inlist = ?",
                                new String[] {"1"});
            } catch (NullPointerException e) {
            }
        }

        SyncResult syncResult = new SyncResult();
        // The whole response must be a JSON object. The contacts key only decides whether the
        // parser runs, and the parser is given the raw string again and reports each contact
        // through the callback. Without a contacts key no rows are written, but the stale-row
        // delete below still runs.
        JSONObject contactsJsonResponse = (JSONObject) new JSONTokener(jsonResponse).nextValue();
        if (contactsJsonResponse.has("contacts")) {
            ContactJsonParser.parseContacts(jsonResponse, new ContactJsonCallback() {
                @Override
                public void onContact(ContentValues contentValues) {
                    try {
                        // lastMatch records the query that returned the contact. For a full sync
                        // it is null.
                        contentValues.put("lastMatch", query);
                        String id = contentValues.getAsString("id");
                        // timestamp and lastSeen both get the current time. lastSeen is what the
                        // 24-hour stale-row delete after parsing checks.
                        contentValues.put("timestamp", System.currentTimeMillis());
                        contentValues.put("lastSeen", System.currentTimeMillis());
                        // prepareValues runs before the update, so a version change on an existing
                        // row is flagged in the same write.
                        prepareValues(id, contentValues);
                        // The update by id decides between insert and update: zero rows changed
                        // means the contact is new. A new row with a vcaver has its vCard sync
                        // started here, while an existing row only gets vcardSync set to UPDATING
                        // by prepareValues.
                        if (EvrizoApplication.getInstance().getContentResolver()
                                .update(Uri.withAppendedPath(ContactsProvider.contactsUri, id),
                                        contentValues, null, null) <= 0) {
                            if (contentValues.containsKey("imgver")) {
                                contentValues
                                        .put("imgSync", ContactsProvider.SyncState.UPDATING.name());
                            }
                            if (contentValues.containsKey("vcaver")) {
                                contentValues.put("vcardSync",
                                        ContactsProvider.SyncState.UPDATING.name());
                                VcardSyncManager.getInstance().syncVcard(id,
                                        contentValues.getAsString("vcaver"));
                            }
                            EvrizoApplication.getInstance().getContentResolver()
                                    .insert(ContactsProvider.contactsUri, contentValues);
                            syncResult.stats.numInserts++;
                        } else {
                            syncResult.stats.numUpdates++;
                        }
                    } catch (RemoteException e) {
                        // RemoteException can only come from prepareValues. It is counted, and the
                        // remaining contacts still load.
                        syncResult.stats.numRemoteExceptions++;
                    } catch (NullPointerException e) {
                    }
                }

                @Override
                public void onParseError(JSONException e) {
                    syncResult.stats.numParseExceptions++;
                }
            });
        }

        // Removes rows whose lastSeen is at least 86400000 ms (24 hours) before now and whose
        // inlist is not 1. Example: at now = 100000000 the cutoff is 13600000, so a row last seen
        // at 13600000 with inlist 0 is deleted. This delete runs for searches too, and it targets
        // rawContactsUri, not contactsUri.
        syncResult.stats.numDeletes = EvrizoApplication
                .getInstance()
                .getContentResolver()
                .delete(ContactsProvider.rawContactsUri,
                        "lastSeen <= "
                                + (System.currentTimeMillis() - 86400000L)
                                + " AND inlist != 1", null);

        // Only a full sync removes rows whose contactSync is DELETING. Their count is added to the
        // stale-row deletes.
        if (TextUtils.isEmpty(query)) {
            try {
                syncResult.stats.numDeletes += EvrizoApplication.getInstance().getContentResolver()
                        .delete(ContactsProvider.contactsUri,
                                "contactSync = ?",
                                new String[] {ContactsProvider.SyncState.DELETING.name()});
            } catch (NullPointerException e1) {
            }
        }

        // Observers are notified only when something was inserted or updated; deletions alone do
        // not trigger this notify.
        if (syncResult.stats.numInserts > 0 || syncResult.stats.numUpdates > 0) {
            try {
                EvrizoApplication.getInstance().getContentResolver()
                        .notifyChange(ContactsProvider.contactsUri, null);
            } catch (NullPointerException e) {
            }
        }

        return syncResult;
    }

    /**
     * Compares the incoming imgver and vcaver with the stored ones. It sets imgSync or vcardSync
     * to UPDATING when they differ or when no stored row exists. Example: a stored imgver "3" with
     * an incoming "4" sets imgSync, while an incoming "3" does not; a stored null never equals an
     * incoming value, so it also sets the flag. Values without a version key are left alone, and a
     * null cursor changes nothing.
     */
    private void prepareValues(String id, ContentValues contentValues) throws RemoteException {
        Cursor c = EvrizoApplication
                .getInstance()
                .getContentResolver()
                .query(ContactsProvider.rawContactsUri, VERSION_COLUMNS,
                        "id = ?", new String[] {id}, null);
        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    // image available check version. if version differs
                    // trigger image update
                    if (contentValues.containsKey("imgver")
                            && !contentValues.getAsString("imgver")
                                    .equals(c.getString(c
                                            .getColumnIndex("imgver")))) {
                        contentValues.put("imgSync", ContactsProvider.SyncState.UPDATING.name());
                    }
                    // vcard available check version. if version differs
                    // trigger vcard update
                    if (contentValues.containsKey("vcaver")
                            && !contentValues.getAsString("vcaver")
                                    .equals(c.getString(c
                                            .getColumnIndex("vcaver")))) {
                        contentValues.put("vcardSync", ContactsProvider.SyncState.UPDATING.name());
                    }
                } else {
                    if (contentValues.containsKey("imgver")) {
                        contentValues.put("imgSync", ContactsProvider.SyncState.UPDATING.name());
                    }
                    if (contentValues.containsKey("vcaver")) {
                        contentValues.put("vcardSync", ContactsProvider.SyncState.UPDATING.name());
                    }
                }
            } finally {
                // The cursor is closed in finally, so it is released even when reading a column
                // throws.
                c.close();
            }
        }
    }

    /**
     * Broadcasts CONTACT_ADD_STATE 256 at once, then sends a PUT with no body to the contact's
     * list entry. The response goes to handleContactResponse with inlist 1, so on success the row
     * gets inlist 1 and a vCard sync starts. Unlike fetchContacts, this method does not check for
     * an empty server or user.
     */
    public void addContact(final String id) {
        String domain = Preferences.getInstance().getString(SettingKey.UserDomain, "");
        String server = Preferences.getInstance().getString(SettingKey.ServerAddress, "");
        String ticket = Preferences.getInstance().getString(SettingKey.Ticket, "");
        String user = Preferences.getInstance().getString(SettingKey.UserName, "");

        Intent intent = new Intent("CONTACT_ADD_STATE");
        intent.putExtra("contact_id", id);
        intent.putExtra("state", 256);
        try {
            EvrizoApplication.getInstance().sendBroadcast(intent);
        } catch (NullPointerException e) {
        }

        // Example: server S, domain d, user u, id 42 and ticket T give
        // S/api/contacts/list/d/u/42?t=T. The id is appended without encoding.
        final String url = new StringBuilder(server).append("/api/contacts/list/").append(domain)
                .append("/").append(user).append("/").append(id).append("?t=").append(ticket)
                .toString();

        new AsyncTask<String, Void, Void>() {
            int statusCode = 0;
            String errorBody = null;

            @Override
            protected Void doInBackground(String... resourceURL) {
                String parameterUrl = resourceURL[0];
                try {
                    HttpResponse response = HttpClient.getInstance().put(parameterUrl, null, null);
                    statusCode = response.getStatusCode();
                    handleContactResponse(statusCode, id, null, 1);
                } catch (IOException e) {
                    // An IOException skips handleContactResponse, so this branch broadcasts 258
                    // and shows the add-failed toast itself. showToast posts the toast to the main
                    // thread.
                    Intent addFailedIntent = new Intent("CONTACT_ADD_STATE");
                    addFailedIntent.putExtra("contact_id", id);
                    addFailedIntent.putExtra("state", 258);
                    EvrizoApplication.getInstance().sendBroadcast(addFailedIntent);
                    showToast(258, id, false);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                handleResult(result);
            }

            protected void handleResult(Void result) {
            }
        }.execute(url);
    }

    /**
     * Broadcasts CONTACT_DELETE_STATE 256, then sends DELETE to the same list-entry URL that
     * addContact uses. On 200 the local row is kept: inlist is set to 0, contactSync is cleared,
     * and 257 is broadcast.
     */
    public void deleteContact(final String id) {
        String domain = Preferences.getInstance().getString(SettingKey.UserDomain, "");
        String server = Preferences.getInstance().getString(SettingKey.ServerAddress, "");
        String ticket = Preferences.getInstance().getString(SettingKey.Ticket, "");
        String user = Preferences.getInstance().getString(SettingKey.UserName, "");

        Intent intent = new Intent("CONTACT_DELETE_STATE");
        intent.putExtra("contact_id", id);
        intent.putExtra("state", 256);
        try {
            EvrizoApplication.getInstance().sendBroadcast(intent);
        } catch (NullPointerException e) {
        }

        final String url = new StringBuilder(server).append("/api/contacts/list/").append(domain)
                .append("/").append(user).append("/").append(id).append("?t=").append(ticket)
                .toString();

        new AsyncTask<String, Void, Void>() {
            int statusCode = 0;
            String errorBody = null;

            @Override
            protected Void doInBackground(String... resourceURL) {
                String parameterUrl = resourceURL[0];
                try {
                    HttpResponse response = HttpClient.getInstance().delete(parameterUrl);
                    statusCode = response.getStatusCode();
                    if (statusCode == 200) {
                        ContentValues values = new ContentValues();
                        values.put("inlist", 0);
                        values.put("contactSync", "");
                        EvrizoApplication.getInstance().getContentResolver()
                                .update(Uri.withAppendedPath(ContactsProvider.contactsUri, id), values,
                                        null, null);
                        EvrizoApplication.getInstance().getContentResolver()
                                .notifyChange(Uri.withAppendedPath(ContactsProvider.contactsUri, id), null);

                        Intent deleteSuccess = new Intent("CONTACT_DELETE_STATE");
                        deleteSuccess.putExtra("contact_id", id);
                        deleteSuccess
                                .putExtra("state", 257);
                        EvrizoApplication.getInstance().sendBroadcast(deleteSuccess);
                    } else {
                        // A 4xx response only raises HTTP_ERROR, carrying the code and this task's
                        // class name, and shows no toast. Any other failure, including 5xx,
                        // broadcasts 258 and shows the remove-failed toast.
                        if (statusCode >= 400 && statusCode < 500) {
                            Intent intentError = new Intent("HTTP_ERROR");
                            intentError.putExtra("HTTP_ERROR", this.getClass().getName());
                            intentError.putExtra("HTTP_ERROR_CODE", statusCode);
                            EvrizoApplication.getInstance().sendBroadcast(intentError);
                        } else {
                            Intent deleteFailedIntent = new Intent("CONTACT_DELETE_STATE");
                            deleteFailedIntent.putExtra("contact_id", id);
                            deleteFailedIntent.putExtra("state", 258);
                            EvrizoApplication.getInstance().sendBroadcast(deleteFailedIntent);
                            showToast(258, id, true);
                        }
                    }
                } catch (IOException e) {
                    // A NullPointerException while reporting the I/O failure is swallowed, so the
                    // task still ends normally.
                    try {
                        Intent deleteFailedIntent = new Intent("CONTACT_DELETE_STATE");
                        deleteFailedIntent.putExtra("contact_id", id);
                        deleteFailedIntent.putExtra("state", 258);
                        EvrizoApplication.getInstance().sendBroadcast(deleteFailedIntent);
                        showToast(258, id, true);
                    } catch (NullPointerException ex) {
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                handleResult(result);
            }

            protected void handleResult(Void result) {
            }
        }.execute(url);
    }

    /**
     * Static, so it works without the singleton; it uses the given application for the resolver.
     * It POSTs payload as JSON to the personal-contacts URL. On 200 it invalidates the
     * ContactsManager2 cache, stores each returned contact and links call-history rows whose
     * number matches one of that contact's phones. Any other status, and any IOException, is
     * dropped without a broadcast.
     */
    public static void addPrivateContact(final EvrizoApplication app, final String payload) {
        String domain = Preferences.getInstance().getString(SettingKey.UserDomain, "");
        String server = Preferences.getInstance().getString(SettingKey.ServerAddress, "");
        String ticket = Preferences.getInstance().getString(SettingKey.Ticket, "");
        String user = Preferences.getInstance().getString(SettingKey.UserName, "");

        final String url = new StringBuilder(server).append("/api/personal_contacts/user/")
                .append(domain).append("/").append(user).append("?t=").append(ticket).toString();

        new AsyncTask<String, Void, Void>() {
            int statusCode = 0;
            String errorBody = null;

            @Override
            protected Void doInBackground(String... resourceURL) {
                String parameterUrl = resourceURL[0];
                try {
                    HttpResponse response = HttpClient.getInstance().post(parameterUrl,
                            payload.toString(), "application/json");
                    statusCode = response.getStatusCode();
                    if (statusCode == 200) {
                        try {

                            ContactsManager2.getInstance(app).invalidateCache((String) null);

                            ContactJsonParser.parseContactWithPhones(response.readBody(),
                                    new ContactJsonCallback() {
                                        @Override
                                        public void onContact(ContentValues contentValues) {
                                            try {
                                                JSONArray phonesJson = null;
                                                // phoneNumbers arrives as a JSON array string inside
                                                // the values. It is removed before the insert, so
                                                // only the remaining fields reach the contact row.
                                                if (contentValues
                                                        .containsKey("phoneNumbers")) {
                                                    phonesJson = new JSONArray(
                                                            contentValues
                                                                    .getAsString("phoneNumbers"));
                                                    contentValues
                                                            .remove("phoneNumbers");
                                                }

                                                // Every inserted private contact gets vcardSync
                                                // UPDATING, with no version comparison as in
                                                // prepareValues.
                                                contentValues.put("vcardSync",
                                                        ContactsProvider.SyncState.UPDATING.name());

                                                // The insert targets the id-specific URI, not the
                                                // plain contacts URI that parseContacts inserts
                                                // into.
                                                app.getContentResolver()
                                                        .insert(Uri.withAppendedPath(
                                                                ContactsProvider.contactsUri,
                                                                contentValues.getAsString("id")),
                                                                contentValues);

                                                // History rows are updated only when at least one
                                                // phone came back. For phones "111" and "222" the
                                                // where clause is "number = ? OR number = ?" with
                                                // those two numbers as arguments, and the matching
                                                // rows get this contact's id and display name.
                                                if (phonesJson != null && phonesJson.length() > 0) {
                                                    ContentValues values = new ContentValues();
                                                    values.put("contactId",
                                                            contentValues.getAsString("id"));
                                                    // The display name is fname, then a space and lname
                                                    // when lname is present and non-empty. Example: Ann
                                                    // and Lee give "Ann Lee"; Ann with an empty lname
                                                    // gives "Ann".
                                                    String name = contentValues
                                                            .getAsString("fname");
                                                    if (contentValues
                                                            .containsKey("lname")) {
                                                        String lastName = contentValues
                                                                .getAsString("lname");
                                                        if (!TextUtils.isEmpty(lastName)) {
                                                            name += " " + lastName;
                                                        }
                                                    }
                                                    values.put("displayName", name);
                                                    String[] numbers = new String[phonesJson
                                                            .length()];
                                                    StringBuilder whereNumberBuilder = new StringBuilder();
                                                    for (int i = 0; i < phonesJson.length(); i++) {
                                                        JSONObject phoneJson = phonesJson
                                                                .getJSONObject(i);
                                                        String phoneNo = phoneJson
                                                                .getString("phoneNumber");
                                                        numbers[i] = phoneNo;
                                                        whereNumberBuilder
                                                                .append("number = ?");
                                                        if (i + 1 < phonesJson.length()) {
                                                            whereNumberBuilder.append(" OR ");
                                                        }
                                                    }
                                                    app.getContentResolver()
                                                            .update(ContactsProvider.historyUri,
                                                                    values,
                                                                    whereNumberBuilder.toString(),
                                                                    numbers);
                                                    app.getContentResolver().notifyChange(
                                                            ContactsProvider.historyUri, null);
                                                }
                                            } catch (JSONException e) {
                                                // A malformed phoneNumbers string fails before the
                                                // insert, so nothing is written for this contact. A
                                                // malformed phone entry fails after the insert,
                                                // leaving the row without history links.
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onParseError(JSONException e) {
                                            Logger2.error("addPrivateContact", "parse error");
                                        }
                                    });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                handleResult(result);
            }

            protected void handleResult(Void result) {
            }
        }.execute(url);
    }

    /**
     * Sends DELETE for the personal contact. The status and any IOException are ignored, and no
     * local row or broadcast changes.
     */
    public static void deletePrivateContact(final String id) {
        String domain = Preferences.getInstance().getString(SettingKey.UserDomain, "");
        String server = Preferences.getInstance().getString(SettingKey.ServerAddress, "");
        String ticket = Preferences.getInstance().getString(SettingKey.Ticket, "");
        String user = Preferences.getInstance().getString(SettingKey.UserName, "");

        final String url = new StringBuilder(server).append("/api/personal_contacts/user/")
                .append(domain).append("/").append(user).append("/").append(id).append("?t=")
                .append(ticket).toString();

        new AsyncTask<String, Void, Void>() {
            int statusCode = 0;
            String errorBody = null;

            @Override
            protected Void doInBackground(String... resourceURL) {
                String parameterUrl = resourceURL[0];
                try {
                    HttpResponse response = HttpClient.getInstance().delete(parameterUrl);
                    statusCode = response.getStatusCode();
                } catch (IOException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                handleResult(result);
            }

            protected void handleResult(Void result) {
            }
        }.execute(url);
    }

    /**
     * Sends DELETE to the buddy-list entry for id. For a non-private contact the result goes to
     * handleContactResponse with inlist 0 and no status: success stores inlist 0, broadcasts
     * CONTACT_ADD_STATE 257 and starts a vCard sync, and a generic failure shows the remove-failed
     * toast. A private contact gets no local update or feedback.
     */
    public void updateBuddyList(final String id, final boolean isPrivate) {
        String domain = Preferences.getInstance().getString(SettingKey.UserDomain, "");
        String server = Preferences.getInstance().getString(SettingKey.ServerAddress, "");
        String ticket = Preferences.getInstance().getString(SettingKey.Ticket, "");
        String user = Preferences.getInstance().getString(SettingKey.UserName, "");

        final String url = new StringBuilder(server).append("/api/buddy_list/").append(domain)
                .append("/").append(user).append("/").append(id).append("?t=").append(ticket)
                .toString();

        new AsyncTask<String, Void, Void>() {
            int statusCode = 0;
            String errorBody = null;

            @Override
            protected Void doInBackground(String... resourceURL) {
                String parameterUrl = resourceURL[0];
                try {
                    HttpResponse response = HttpClient.getInstance().delete(parameterUrl);
                    statusCode = response.getStatusCode();

                    if (!isPrivate) {
                        handleContactResponse(statusCode, id, null, 0);
                    }
                } catch (IOException e) {
                    if (!isPrivate) {
                        // An IOException is passed on as status 0, which lies outside 400 to 499
                        // and takes the generic failure branch.
                        handleContactResponse(0, id, null, 0);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                handleResult(result);
            }

            protected void handleResult(Void result) {
            }
        }.execute(url);
    }

    /**
     * Sends a POST with no body to the same buddy-list URL that updateBuddyList sends DELETE to.
     * The status and any IOException are ignored.
     */
    public static void removeBuddy(final String id) {
        String domain = Preferences.getInstance().getString(SettingKey.UserDomain, "");
        String server = Preferences.getInstance().getString(SettingKey.ServerAddress, "");
        String ticket = Preferences.getInstance().getString(SettingKey.Ticket, "");
        String user = Preferences.getInstance().getString(SettingKey.UserName, "");

        final String url = new StringBuilder(server).append("/api/buddy_list/").append(domain)
                .append("/").append(user).append("/").append(id).append("?t=").append(ticket)
                .toString();

        new AsyncTask<String, Void, Void>() {
            int statusCode = 0;
            String errorBody = null;

            @Override
            protected Void doInBackground(String... resourceURL) {
                String parameterUrl = resourceURL[0];
                try {
                    HttpResponse response = HttpClient.getInstance().post(parameterUrl, null, null);
                    statusCode = response.getStatusCode();
                } catch (IOException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                handleResult(result);
            }

            protected void handleResult(Void result) {
            }
        }.execute(url);
    }

    /**
     * The four status methods share one shape: POST {"contactStatus": NAME} as JSON to the
     * contact-update URL, then pass the code to handleContactResponse. They differ in the inlist
     * stored on success: 0 for CONTACT, 1 for FAVORITE, VIP and BLOCKED.
     */
    public void markAsContact(final String id) {
        String domain = Preferences.getInstance().getString(SettingKey.UserDomain, "");
        String server = Preferences.getInstance().getString(SettingKey.ServerAddress, "");
        String ticket = Preferences.getInstance().getString(SettingKey.Ticket, "");
        String user = Preferences.getInstance().getString(SettingKey.UserName, "");

        final String url = new StringBuilder(server).append("/api/contacts/update/").append(domain)
                .append("/").append(user).append("/").append(id).append("?t=").append(ticket)
                .toString();

        new AsyncTask<String, Void, Void>() {
            int statusCode = 0;
            String errorBody = null;

            @Override
            protected Void doInBackground(String... resourceURL) {
                String parameterUrl = resourceURL[0];
                try {
                    JSONObject jsonObject = new JSONObject();
                    // put with a fixed non-null key and a string value does not throw here; the
                    // catch only satisfies the checked exception.
                    try {
                        jsonObject.put("contactStatus", ContactStatus2.CONTACT.name());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    HttpResponse response = HttpClient.getInstance().post(parameterUrl, jsonObject.toString(),
                            "application/json");
                    statusCode = response.getStatusCode();

                    // With inlist 0, a successful call leaves the row off the list, and a generic
                    // failure shows the remove-failed toast.
                    handleContactResponse(statusCode, id, ContactStatus2.CONTACT, 0);
                } catch (IOException e) {
                    handleContactResponse(0, id, ContactStatus2.CONTACT, 0);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                handleResult(result);
            }

            protected void handleResult(Void result) {
            }
        }.execute(url);
    }

    /**
     * Same request as markAsContact, but with FAVORITE. Success stores inlist 1, and a generic
     * failure shows the add-failed toast.
     */
    public void markAsFavorite(final String id) {
        String domain = Preferences.getInstance().getString(SettingKey.UserDomain, "");
        String server = Preferences.getInstance().getString(SettingKey.ServerAddress, "");
        String ticket = Preferences.getInstance().getString(SettingKey.Ticket, "");
        String user = Preferences.getInstance().getString(SettingKey.UserName, "");

        final String url = new StringBuilder(server).append("/api/contacts/update/").append(domain)
                .append("/").append(user).append("/").append(id).append("?t=").append(ticket)
                .toString();

        new AsyncTask<String, Void, Void>() {
            int statusCode = 0;
            String errorBody = null;

            @Override
            protected Void doInBackground(String... resourceURL) {
                String parameterUrl = resourceURL[0];
                try {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("contactStatus", ContactStatus2.FAVORITE.name());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    HttpResponse response = HttpClient.getInstance().post(parameterUrl, jsonObject.toString(),
                            "application/json");
                    statusCode = response.getStatusCode();

                    handleContactResponse(statusCode, id, ContactStatus2.FAVORITE, 1);
                } catch (IOException e) {
                    handleContactResponse(0, id, ContactStatus2.FAVORITE, 1);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                handleResult(result);
            }

            protected void handleResult(Void result) {
            }
        }.execute(url);
    }

    /**
     * Same request with VIP and inlist 1. A generic failure broadcasts 258 but shows no toast,
     * because handleContactResponse toasts only when there is no status or the status is FAVORITE
     * or CONTACT.
     */
    public void markAsVip(final String id) {
        String domain = Preferences.getInstance().getString(SettingKey.UserDomain, "");
        String server = Preferences.getInstance().getString(SettingKey.ServerAddress, "");
        String ticket = Preferences.getInstance().getString(SettingKey.Ticket, "");
        String user = Preferences.getInstance().getString(SettingKey.UserName, "");

        final String url = new StringBuilder(server).append("/api/contacts/update/").append(domain)
                .append("/").append(user).append("/").append(id).append("?t=").append(ticket)
                .toString();

        new AsyncTask<String, Void, Void>() {
            int statusCode = 0;
            String errorBody = null;

            @Override
            protected Void doInBackground(String... resourceURL) {
                String parameterUrl = resourceURL[0];
                try {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("contactStatus", ContactStatus2.VIP.name());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    HttpResponse response = HttpClient.getInstance().post(parameterUrl, jsonObject.toString(),
                            "application/json");
                    statusCode = response.getStatusCode();

                    handleContactResponse(statusCode, id, ContactStatus2.VIP, 1);
                } catch (IOException e) {
                    handleContactResponse(0, id, ContactStatus2.VIP, 1);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                handleResult(result);
            }

            protected void handleResult(Void result) {
            }
        }.execute(url);
    }

    /**
     * Same request with BLOCKED and inlist 1. As with VIP, a generic failure broadcasts 258
     * without a toast.
     */
    public void markAsBlocked(final String id) {
        String domain = Preferences.getInstance().getString(SettingKey.UserDomain, "");
        String server = Preferences.getInstance().getString(SettingKey.ServerAddress, "");
        String ticket = Preferences.getInstance().getString(SettingKey.Ticket, "");
        String user = Preferences.getInstance().getString(SettingKey.UserName, "");

        final String url = new StringBuilder(server).append("/api/contacts/update/").append(domain)
                .append("/").append(user).append("/").append(id).append("?t=").append(ticket)
                .toString();

        new AsyncTask<String, Void, Void>() {
            int statusCode = 0;
            String errorBody = null;

            @Override
            protected Void doInBackground(String... resourceURL) {
                String parameterUrl = resourceURL[0];
                try {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("contactStatus", ContactStatus2.BLOCKED.name());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    HttpResponse response = HttpClient.getInstance().post(parameterUrl, jsonObject.toString(),
                            "application/json");
                    statusCode = response.getStatusCode();

                    handleContactResponse(statusCode, id, ContactStatus2.BLOCKED, 1);
                } catch (IOException e) {
                    handleContactResponse(0, id, ContactStatus2.BLOCKED, 1);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                handleResult(result);
            }

            protected void handleResult(Void result) {
            }
        }.execute(url);
    }

    /**
     * Posts the work to the main-looper handler, because a toast must be built on a looper thread
     * and every caller here runs on an AsyncTask background thread.
     */
    private void showToast(final int state, final String id, final boolean remove) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The name starts empty and is built from the stored fname and lname. Ann and
                    // Lee give "Ann Lee", an empty fname with Lee gives " Lee", and a missing row
                    // leaves the name empty, yet the message is still shown.
                    String user = "";
                    if (id != null) {
                        Cursor cursor = EvrizoApplication
                                .getInstance()
                                .getContentResolver()
                                .query(ContactsProvider.rawContactsUri,
                                        new String[] {
                                                "fname",
                                                "lname"
                                        }, "id = ?",
                                        new String[] {id}, null);
                        if (cursor != null) {
                            try {
                                if (cursor.moveToFirst()) {
                                    String lastName = cursor.getString(cursor
                                            .getColumnIndex("lname"));
                                    String firstName = cursor.getString(cursor
                                            .getColumnIndex("fname"));
                                    if (!TextUtils.isEmpty(firstName)) {
                                        user = firstName;
                                    }
                                    if (!TextUtils.isEmpty(lastName)) {
                                        user += " " + lastName;
                                    }
                                }
                            } finally {
                                cursor.close();
                            }
                        }
                    }

                    // remove selects the removed wording and otherwise the added wording. Any
                    // state other than 257 switches to the failed variant of that wording. Every
                    // caller in this class passes 258.
                    String msg;
                    if (remove) {
                        msg = EvrizoApplication.getInstance().getString(
                                R.string.toast_contact_removed, user);
                        if (state != 257) {
                            msg = EvrizoApplication.getInstance().getString(
                                    R.string.toast_contact_remove_failed, user);
                        }
                    } else {
                        msg = EvrizoApplication.getInstance().getString(
                                R.string.toast_contact_added, user);
                        if (state != 257) {
                            msg = EvrizoApplication.getInstance().getString(
                                    R.string.toast_contact_add_failed, user);
                        }
                    }

                    // A failure uses the inflated toast_warning layout with the text placed in
                    // warningText; a success uses a plain toast. Both use Toast.LENGTH_LONG.
                    if (state != 257) {
                        LayoutInflater inflater = (LayoutInflater) EvrizoApplication.getInstance()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View warningToast = inflater.inflate(R.layout.toast_warning, null);
                        TextView text = (TextView) warningToast.findViewById(R.id.warningText);
                        text.setText(msg);

                        Toast toast = new Toast(EvrizoApplication.getInstance());
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setView(warningToast);
                        toast.show();
                    } else {
                        Toast
                                .makeText(EvrizoApplication.getInstance(), msg, Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (NullPointerException e) {
                }
            }
        });
    }

    /**
     * Shared outcome handler for addContact, updateBuddyList and the four markAs methods, run on
     * their background threads. On 200 it writes inlist, and contactStatus when one is given, then
     * notifies observers, broadcasts CONTACT_ADD_STATE 257 for every operation and starts a vCard
     * sync. Other codes split into 4xx, which only raises HTTP_ERROR, and everything else, which
     * broadcasts 258 and may show a toast.
     */
    private void handleContactResponse(int statusCode, String id, ContactStatus2 newStatus,
            int inlist) {
        if (statusCode == 200) {
            ContentValues values = new ContentValues();
            values.put("inlist", inlist);
            // Each case stores the same name it matched. A null status leaves the contactStatus
            // column untouched.
            if (newStatus != null) {
                switch (newStatus) {
                case BLOCKED:
                    values.put("contactStatus", ContactStatus2.BLOCKED.name());
                    break;
                case VIP:
                    values.put("contactStatus", ContactStatus2.VIP.name());
                    break;
                case CONTACT:
                    values.put("contactStatus", ContactStatus2.CONTACT.name());
                    break;
                case FAVORITE:
                    values.put("contactStatus", ContactStatus2.FAVORITE.name());
                    break;
                }
            }
            EvrizoApplication
                    .getInstance()
                    .getContentResolver()
                    .update(Uri.withAppendedPath(ContactsProvider.contactsUri, id), values, null,
                            null);
            EvrizoApplication
                    .getInstance()
                    .getContentResolver()
                    .notifyChange(Uri.withAppendedPath(ContactsProvider.contactsUri, id), null);

            Intent addSuccessIntent = new Intent("CONTACT_ADD_STATE");
            addSuccessIntent.putExtra("contact_id", id);
            addSuccessIntent.putExtra("state", 257);
            EvrizoApplication.getInstance().sendBroadcast(addSuccessIntent);

            // The vCard version defaults to "1" and is replaced by the stored vcaver when the row
            // exists and that value is non-empty. The sync starts even when no row is found.
            String vcard = "1";
            Cursor c = EvrizoApplication
                    .getInstance()
                    .getContentResolver()
                    .query(ContactsProvider.rawContactsUri, VERSION_COLUMNS,
                            "id = ?", new String[] {id}, null);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        if (!TextUtils.isEmpty(c.getString(c
                                .getColumnIndex("vcaver")))) {
                            vcard = c.getString(c
                                    .getColumnIndex("vcaver"));
                        }
                    }
                } finally {
                    c.close();
                }
            }

            VcardSyncManager.getInstance().syncVcard(id, vcard);
        } else {
            // Status 0, which the callers use for I/O failures, lands in the else branch together
            // with 5xx.
            if (statusCode >= 400 && statusCode < 500) {
                Intent intentError = new Intent("HTTP_ERROR");
                intentError.putExtra("HTTP_ERROR", getClass().getName());
                intentError.putExtra("HTTP_ERROR_CODE", statusCode);
                EvrizoApplication.getInstance().sendBroadcast(intentError);
            } else {
                Intent addFailedIntent = new Intent("CONTACT_ADD_STATE");
                addFailedIntent.putExtra("contact_id", id);
                addFailedIntent.putExtra("state", 258);
                EvrizoApplication.getInstance().sendBroadcast(addFailedIntent);
                // Toast on a generic failure: no status with inlist 1 (addContact) shows
                // add-failed, and no status with inlist 0 (updateBuddyList) shows remove-failed.
                // FAVORITE shows add-failed, CONTACT shows remove-failed, and VIP or BLOCKED show
                // nothing.
                if (newStatus == null) {
                    if (inlist == 1) {
                        showToast(258, id, false);
                    } else if (inlist == 0) {
                        showToast(258, id, true);
                    }
                } else if (newStatus == ContactStatus2.FAVORITE) {
                    showToast(258, id, false);
                } else if (newStatus == ContactStatus2.CONTACT) {
                    showToast(258, id, true);
                }
            }
        }
        EvrizoApplication.getInstance();
    }

    /**
     * Holds the manager only through a WeakReference, so queued messages keep the handler alive
     * but not the manager. It is bound to the main looper, so every state-machine step runs on the
     * main thread.
     */
    private static class ContactHandler extends Handler {
        private final WeakReference<ContactsManager> owner;

        ContactHandler(ContactsManager owner) {
            super(Looper.getMainLooper());
            this.owner = new WeakReference<ContactsManager>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            // A message that arrives after the manager has been collected is dropped.
            final ContactsManager o = owner.get();
            if (o == null) {
                return;
            }

            // The current syncState alone picks the handler method, so the same arg1 code can be
            // acted on in one state and dropped in another. For example, a full request is dropped
            // in SYNC_IN_PROGRESS.
            switch (o.syncState) {
            case IDLE:
                o.handleIdleMessage(msg);
                break;
            case SYNC_NEXT:
                o.handleSyncNextMessage(msg);
                break;
            case SYNC_IN_PROGRESS:
                o.handleSyncInProgressMessage(msg);
                break;
            }
        }
    }

    /**
     * The markAs requests send these names as the contactStatus value, and on success the same
     * name is stored in the contactStatus column.
     */
    public enum ContactStatus2 {
        FAVORITE, CONTACT, VIP, BLOCKED
    }

    /**
     * IDLE is set after a completed full sync, SYNC_NEXT after a failure, a timeout or a missing
     * server, and SYNC_IN_PROGRESS just before a full fetch starts.
     */
    private enum SyncState {
        IDLE, SYNC_NEXT, SYNC_IN_PROGRESS
    }

    /**
     * Parcelable enum whose constants also carry a data string. A parcel holds the ordinal
     * followed by that string.
     */
    public static enum PresenceAccesRight implements Parcelable {
        NONE, READ, WRITE;

        /**
         * Matches exact, case-sensitive names only. Anything else, including null or "read",
         * returns null instead of throwing as valueOf would.
         */
        public static PresenceAccesRight fromString(String access) {
            if (TextUtils.equals(access, "NONE")) {
                return NONE;
            } else if (TextUtils.equals(access, "READ")) {
                return READ;
            } else if (TextUtils.equals(access, "WRITE")) {
                return WRITE;
            }
            return null;
        }

        public static final Parcelable.Creator<PresenceAccesRight> CREATOR = new Parcelable.Creator<PresenceAccesRight>() {
            @Override
            public PresenceAccesRight createFromParcel(Parcel source) {
                // The ordinal indexes values(), so reordering the constants changes which constant
                // a parcelled ordinal decodes to. An out-of-range ordinal throws
                // ArrayIndexOutOfBoundsException.
                PresenceAccesRight right = PresenceAccesRight.values()[source.readInt()];
                // Enum constants are shared, so the data read here replaces that constant's data
                // for everything that refers to it.
                right.setData(source.readString());
                return right;
            }

            @Override
            public PresenceAccesRight[] newArray(int size) {
                return new PresenceAccesRight[size];
            }
        };
        /**
         * Mutable state on each constant. It is set only through setData during unparceling and
         * written out by writeToParcel.
         */
        private String data;

        private void setData(String data) {
            this.data = data;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the ordinal first and then data, the same order createFromParcel reads them
            // back in.
            dest.writeInt(ordinal());
            dest.writeString(data);
        }
    }
}
