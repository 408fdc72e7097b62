/*
 * Static helpers that turn actions on the communication history into sync requests, plus queries
 * against the local history provider. Each request method packs its arguments into a Bundle, with
 * keys such as sync_action, limit, olderThan, since, untilItemId and indexed itemType0 or itemId0
 * entries with a count, marks it manual and expedited, and hands it to requestSync. requestSync is
 * the one gate: it does nothing unless the FeatureLog preference is on, and otherwise sends the
 * request for the account named after the current user identity. Some actions first read or change
 * local rows, such as the seen check and the local delete.
 */
package com.evrizo.mobile.android.comhistory;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.providers.CommunicationHistoryProvider;

public class CommunicationHistorySync {

    /**
     * Requests a read sync with this id as untilItemId only when a row with this itemId exists and
     * is not seen; a null or unknown id does nothing.
     */
    public static final void markItemSeen(Context context, String itemId) {
        if (itemId == null) {
            return;
        }
        String[] projection = { "isSeen" };
        String selection = "itemId" + " =? ";
        String[] projectionArgs = { itemId };
        Cursor cr = context.getContentResolver().query(CommunicationHistoryProvider.historyUri, 
         											   projection, 
         											   selection, 
         											   projectionArgs, 
         											   null);
        if (cr.moveToFirst()) {
            // isSeen is stored as text by the parser, so a missing value, null or "false" all
            // count as unseen.
            if (!"true".equals(cr.getString(cr.getColumnIndex("isSeen")))) {
                Bundle params = new Bundle();
                params.putString("sync_action", "read");
                params.putString("untilItemId", itemId);
                params.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                params.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                CommunicationHistorySync.requestSync(context, params);
            }
        }
        cr.close();
    }

    /**
     * Ids go as itemId0, itemId1 and so on, with their number in count; e.g. markPlayed(ctx, "5",
     * "8") gives count=2, itemId0="5", itemId1="8". The instanceof test fails only for a null
     * array, and the request is then sent without count.
     */
    public static final void markPlayed(Context context, String... itemIds) {
        Bundle params = new Bundle();
        params.putString("sync_action", "played");
        if (itemIds instanceof String[]) {
            params.putInt("count", itemIds.length);
            for (int i = 0; i < itemIds.length; i++) {
                params.putString("itemId" + i, itemIds[i]);
            }
        }
        params.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        params.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        CommunicationHistorySync.requestSync(context, params);
    }

    /**
     * Hides each row locally and sets sync_state to deleted before asking for the server delete,
     * so observers see the rows gone before the sync runs.
     */
    public static final void deleteItems(Context context, String... itemIds) {
        //perform the local deletion
        ContentValues values = new ContentValues();
        values.put("hidden", true);
        values.put("sync_state", "deleted");

        Bundle params = new Bundle();
        // count is set before the loop fills itemId0 to itemIdN-1, the same layout markPlayed
        // uses.
        params.putInt("count", itemIds.length);

        if (itemIds instanceof String[]) {
            for (int i = 0; i < itemIds.length; i++) {
                context.getContentResolver().update(CommunicationHistoryProvider.historyUri,
                                                    values,
                                                    "itemId" + " = ?",
                                                    new String[] { itemIds[i] });
                // Observers of the history URI are notified once per id, not once for the batch.
                context.getContentResolver().notifyChange(CommunicationHistoryProvider.historyUri, null);
                params.putString("itemId" + i, itemIds[i]);
            }
        }

        params.putString("sync_action", "delete");
        params.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        params.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        CommunicationHistorySync.requestSync(context, params);
    }

    /**
     * Asks for a delete of the given types up to the newest stored item, sending the types as
     * type_count with itemType0 onward.
     */
    public static final void syncDeleteUntilNewest(Context context, String... itemType) {
        Bundle params = new Bundle();
        if (itemType instanceof String[]) {
            params.putInt("type_count", itemType.length);
            for (int i = 0; i < itemType.length; i++) {
                params.putString("itemType" + i, itemType[i]);
            }
        }
        // An empty table gives "" here, which the check below turns into no request.
        String newestId = CommunicationHistorySync.findNewestItemId(context, itemType);

        // A null id, an empty id and the literal text "null" stop the request.
        if (newestId == null || newestId.length() == 0 || "null".equals(newestId)) {
            return;
        }

        params.putString("untilItemId", newestId);
        params.putString("sync_action", "delete");
        params.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        params.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        CommunicationHistorySync.requestSync(context, params);
    }

    /**
     * Asks for the 30 most recent items with no other filter; syncAll uses this when the table is
     * empty.
     */
    public static final void syncRecent(Context context) {
        Bundle params = new Bundle();
        params.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        params.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        params.putString("limit", "30");
        CommunicationHistorySync.requestSync(context, params);
    }

    /**
     * The since value passes through unchanged; syncAll sends an empty string when local rows
     * exist.
     */
    public static final void syncSince(Context context, String since) {
        Bundle params = new Bundle();
        params.putString("since", since);
        params.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        params.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        CommunicationHistorySync.requestSync(context, params);
    }

    /**
     * A limit below 1 falls back to "30"; e.g. limit 0 sends "30" and limit 50 sends "50".
     */
    public static final void syncOlderThan(Context context, String olderThan, int limit, String... itemType) {
        String limitString = String.valueOf(limit);
        if (limit < 1) {
            limitString = "30";
        }
        Bundle params = new Bundle();
        if (itemType instanceof String[]) {
            params.putInt("type_count", itemType.length);
            for (int i = 0; i < itemType.length; i++) {
                params.putString("itemType" + i, itemType[i]);
            }
        }
        params.putString("olderThan", olderThan);
        params.putString("limit", limitString);
        params.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        params.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        CommunicationHistorySync.requestSync(context, params);
    }

    /**
     * Picks the request by whether the local table has any row: with rows it calls syncSince with
     * "", and with no rows or a null cursor it calls syncRecent.
     */
    public static final void syncAll(Context context) {
        String[] projection = { "itemId" };
        Cursor cr = context.getContentResolver().query(CommunicationHistoryProvider.historyUri,
                                                       projection,
                                                       null,
                                                       null,
                                                       null);
        if (cr != null && cr.getCount() > 0) {
            if (cr.moveToFirst()) {
                CommunicationHistorySync.syncSince(context, "");
            }
            cr.close();
        } else {
            if (cr != null) {
                cr.close();
            }
            CommunicationHistorySync.syncRecent(context);
        }
    }

    /**
     * Unlike the multi-type methods, the single type goes under the plain itemType key with no
     * type_count; limits below 1 become "30".
     */
    public static final void syncItemType(Context context, String itemType, int limit) {
        String limitString = String.valueOf(limit);
        if (limit < 1) {
            limitString = "30";
        }
        Bundle params = new Bundle();
        params.putString("limit", limitString);
        params.putString("itemType", itemType);
        params.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        params.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        CommunicationHistorySync.requestSync(context, params);
    }

    /**
     * Same indexed type layout and limit fallback as syncOlderThan, without an olderThan bound.
     */
    public static final void syncTypesWithLimit(Context context, int limit, String... itemType) {
        String limitString = String.valueOf(limit);
        if (limit < 1) {
            limitString = "30";
        }
        Bundle params = new Bundle();
        if (itemType instanceof String[]) {
            params.putInt("type_count", itemType.length);
            for (int i = 0; i < itemType.length; i++) {
                params.putString("itemType" + i, itemType[i]);
            }
        }
        params.putString("limit", limitString);
        params.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        params.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        CommunicationHistorySync.requestSync(context, params);
    }

    /**
     * Same as syncOlderThan without any type filter.
     */
    public static final void syncOlderThanLimit(Context context, String olderThan, int limit) {
        String limitString = String.valueOf(limit);
        if (limit < 1) {
            limitString = "30";
        }
        Bundle params = new Bundle();
        params.putString("olderThan", olderThan);
        params.putString("limit", limitString);
        params.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        params.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        CommunicationHistorySync.requestSync(context, params);
    }

    /**
     * Returns at once when FeatureLog is false or unset. Otherwise addAccount is called on every
     * request before the account list is read, and the request goes to the first account whose
     * name equals the user identity; none is sent when no name matches.
     */
    public static final void requestSync(Context applContext, Bundle params) {
        if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureLog, false) == false) {
            return;
        }

        com.evrizo.mobile.android.sync.SyncManager.getInstance().addAccount(applContext);
        Account[] accounts = AccountManager.get(applContext).getAccountsByType("com.evrizo.mobile.android.uno");
        if (accounts.length > 0) {
            for (int i = 0; i < accounts.length; i++) {
                if (accounts[i].name.equals(Preferences.getInstance().getUserIdentity())) {
                    ContentResolver.requestSync(accounts[i], "com.evrizo.mobile.android.uno.communication_history", params);
                    break;
                }
            }
        }
    }

    /**
     * Builds one "itemType= ? " term per type joined by OR, e.g. two types give "itemType= ? OR
     * itemType= ? ", binds the types as arguments and appends LIMIT 1 to the ascending sort.
     * Returns null when nothing matches. With no types given, Java passes an empty array, not
     * null, so the first branch runs with an empty selection.
     */
    public static final String findOldestItemId(Context context, String... itemType) {
        String oldestItemId = null;

        if (itemType != null) { //specific item types
            String selection = "";
            for (int i = 0; i < itemType.length; i++) {
                selection += "itemType" + "= ? ";
                if (i < (itemType.length - 1)) {
                    selection += "OR ";
                }
            }

            Cursor cr = context.getContentResolver().query(CommunicationHistoryProvider.historyUri, 
                                                           new String[] { "itemId" },
                                                           selection, 
                                                           itemType, 
                                                           "itemId" + " ASC LIMIT 1");
            if (cr.moveToFirst()) {
                oldestItemId = cr.getString(cr.getColumnIndex("itemId"));
            }
            cr.close();
        }
        else { //no item types specified, so any
            Cursor cr = context.getContentResolver().query(CommunicationHistoryProvider.historyUri, 
                                                           new String[] { "itemId" },
                                                           null, 
                                                           null, 
                                                           "itemId" + " ASC LIMIT 1");
            if (cr.moveToFirst()) {
                oldestItemId = cr.getString(cr.getColumnIndex("itemId"));
            }
            cr.close();
        }

        return oldestItemId;
    }

    /**
     * Mirrors findOldestItemId with a descending sort, but returns "" instead of null for a null
     * context or no match, and skips a null cursor.
     */
    public static final String findNewestItemId(Context context, String... itemType) {
        String newestItemId = "";

        if(context == null) {
            return "";
        }

        if (itemType != null) { //specific item types
            String selection = "";
            for (int i = 0; i < itemType.length; i++) {
                selection += "itemType" + "= ? ";
                if (i < (itemType.length - 1)) {
                    selection += "OR ";
                }
            }

            Cursor cr = context.getContentResolver().query(CommunicationHistoryProvider.historyUri, 
                                                           new String[] { "itemId" },
                                                           selection, 
                                                           itemType, 
                                                           "itemId" + " DESC LIMIT 1");
            if(cr!=null) {
                if (cr.moveToFirst()) {
                    newestItemId = cr.getString(cr.getColumnIndex("itemId"));
                }
                cr.close();
            }
        }
        else { //no item types specified, so any
            Cursor cr = context.getContentResolver().query(CommunicationHistoryProvider.historyUri, 
                                                           new String[] { "itemId" },
                                                           null, 
                                                           null, 
                                                           "itemId" + " DESC LIMIT 1");
            if(cr != null) {
                if (cr.moveToFirst()) {
                    newestItemId = cr.getString(cr.getColumnIndex("itemId"));
                }
                cr.close();
            }
        }

        return newestItemId;
    }

    /**
     * Passes no selection, so the provider gets a delete for the whole history URI; no change
     * notification is sent here.
     */
    public static final void clearItems(Context context) {
        context.getContentResolver().delete(CommunicationHistoryProvider.historyUri, 
                                            null, 
                                            null);
    }
}
