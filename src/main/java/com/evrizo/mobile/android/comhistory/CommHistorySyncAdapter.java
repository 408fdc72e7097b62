/*
 * Keeps a local communication history store in step with the server's communication log for an
 * account. A sync either carries a sync_action or fetches the log. A sync_action becomes one
 * delete, mark-seen or mark-played request, sent from a background task that then updates local
 * rows. A fetch is filtered by the extras, and the parsed items are merged into the store. Merging
 * matches rows by itemId, creates placeholder contacts for unknown contact ids, and collects new
 * unseen missed calls and voicemails for notification. Ids already notified are loaded from the
 * notifier's history store and saved back to it, so a later sync does not notify them again.
 */
package com.evrizo.mobile.android.comhistory;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrizo.mobile.android.AppNotifier;
import com.evrizo.mobile.android.NotificationPreferences;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;
import com.evrizo.mobile.android.providers.CommunicationHistoryProvider;
import com.evrizo.mobile.android.providers.ContactsProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.json.JSONException;

public class CommHistorySyncAdapter extends AbstractThreadedSyncAdapter {
	/**
	 * Only the itemId column is read when the newest or oldest stored item is looked up for an
	 * empty since or olderThan filter.
	 */
	private final static String[] PROJECTION = new String[]{"itemId"};
	/**
	 * Source of the server address, user domain, user name and ticket stored as user data on the
	 * account; every request path reads these four values first.
	 */
	private AccountManager accountManager;

	public CommHistorySyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		accountManager = AccountManager.get(context);
	}

	/**
	 * Runs on a background thread. Handles the delete, read and played actions, otherwise fetches
	 * the communication log from the server and stores it in the content provider.
	 */
	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {

		// With neither type_count nor a single itemType given, all five history types are
		// requested as itemType0 to itemType4 with a type_count of 5. This fills the same bundle
		// the action methods receive, so a delete with no id or type keys takes the type_count
		// branch with all five types.
		if(!extras.containsKey("type_count") && !extras.containsKey("itemType")) {
			extras.putInt("type_count", 5);
			extras.putString("itemType0", CommunicationHistoryProvider.HistoryType.INCOMING_CALL.name());
			extras.putString("itemType1", CommunicationHistoryProvider.HistoryType.OUTGOING_CALL.name());
			extras.putString("itemType2", CommunicationHistoryProvider.HistoryType.MISSED_CALL.name());
			extras.putString("itemType3", CommunicationHistoryProvider.HistoryType.VOICEMAIL.name());
			extras.putString("itemType4", CommunicationHistoryProvider.HistoryType.RECORDING.name());
		}

		// An action request only acts on existing items and returns at once: no log is fetched and
		// syncResult is left untouched. An unknown action value does nothing.
		if(extras.containsKey("sync_action")) {
			if("delete".equals(extras.getString("sync_action"))) {
				deleteItems(account, extras);
			}else if("read".equals(extras.getString("sync_action"))) {
				markItemsSeen(account, extras);
			}else if("played".equals(extras.getString("sync_action"))) {
				markItemsPlayed(account, extras);
			}
			return;
		}


		String address      = accountManager.getUserData(account, Preferences.SettingKey.ServerAddress.name());
		String userDomain   = accountManager.getUserData(account, Preferences.SettingKey.UserDomain.name());
		String userName     = accountManager.getUserData(account, Preferences.SettingKey.UserName.name());
		String userToken    = accountManager.getUserData(account, Preferences.SettingKey.Ticket.name());


		// Without all four account values no request can be formed, so the sync ends silently with
		// no error recorded in syncResult.
		if(userName == null || userDomain == null || address == null || userToken == null)
			return;

		// Path shape is api/communicationlog/<domain>/<user>; for example, domain d1 and user u1
		// give api/communicationlog/d1/u1.
		StringBuilder serverPathBuilder  = new StringBuilder("api/communicationlog/").append(userDomain).append("/").append(userName);
		try {

			Uri url = buildSyncUri(address, serverPathBuilder.toString(), extras, userToken);
			HttpResponse response = HttpClient.getInstance().get(url.toString());

			int responseCode = response.getStatusCode();
			// Only status 200 is parsed and merged on this sync thread. Any other status, a
			// JSONException from the parser, or any other exception sets tooManyRetries; only the
			// generic exception path also counts an I/O exception in the stats.
			if (responseCode == 200) {
				applyRemoteItems(CommunicationHistoryParser.parse(response.readBody()), syncResult, extras);
			} else {
				Logger2.error("ComHistSync", "error " +responseCode);
				syncResult.tooManyRetries = true;
			}
		} catch (JSONException e) {
			Logger2.error("ComHistSync", "" + e.getMessage());
			e.printStackTrace();
			syncResult.tooManyRetries = true;
		} catch (Exception e){
			syncResult.stats.numIoExceptions++;
			Logger2.error("ComHistSync", "" + e.getMessage());
			e.printStackTrace();
			syncResult.tooManyRetries = true;
		}

		// The final stats are logged on every path that gets past the account check, failures
		// included.
		Logger2.debug("ComHistSync", syncResult.toString());
	}


	/**
	 * Merges parsed server items into the history provider and decides on notifications. Items
	 * carrying a general key are metadata, not log rows. Every other item is updated by itemId, or
	 * inserted when no row matched and it has an itemType. A null bundle skips the old-marking
	 * step.
	 */
	public void applyRemoteItems(ArrayList<ContentValues> remoteItems, SyncResult syncResult, Bundle bundle){
		ContentResolver resolver = getContext().getContentResolver();
		/**
		 * Mark the stored items as old before a full refresh
		 */
		ContentValues syncStateOld = new ContentValues();
		syncStateOld.put("sync_state", "old");


			// Only an unfiltered fetch (no olderThan, since or contactId) marks rows old, limited
			// to one itemType if that is given. Every row the server returns is set back to
			// updated below, so rows left old are those missing from this response.
			if (bundle != null && !bundle.containsKey("olderThan") && !bundle.containsKey("since")
					&& !bundle.containsKey("contactId")) {
				if(bundle.containsKey("itemType")) {
					resolver.update(CommunicationHistoryProvider.historyUri, syncStateOld, "itemType = ?"
									,  new String[]{bundle.getString("itemType")});
				} else {
					resolver.update(CommunicationHistoryProvider.historyUri, syncStateOld, null, null);
				}
			}

		AppNotifier notifier = AppNotifier.getInstance(getContext());
		// Ids already notified. Collected ids are added after the loop, ids the server reports as
		// seen are removed, and the set is saved back at the end.
		Set<String> notifiedList = notifier.getHistoryStore().loadCallLogIds();
		Logger2.debug("ComHistSync", "notifiedList : " + notifiedList);
		Iterator<ContentValues> iterator = remoteItems.iterator();
		String insertedDisplayName = "";
		String insertedItemType = "";

		Set<String> insertedMissedcalls = new HashSet<String>();
		Set<String> insertedVoiceMails = new HashSet<String>();

		while (iterator.hasNext()) {
			ContentValues item = iterator.next();

			if (item.containsKey("general")) {
				if(item.containsKey("hintCount")) {
					try{
						// size()-1 leaves out one entry, the general item itself. For example, 30
						// rows plus the general item give a size of 31, so a hintCount of 31 or
						// more sets moreRecordsToGet. A value that cannot be read as an integer is
						// ignored.
						if(item.getAsInteger("hintCount") > remoteItems.size()-1 )
							syncResult.moreRecordsToGet = true;
					}catch(Exception e) {
					}
				}
				// A flushCache of true clears the whole raw history before the remaining items are
				// applied.
				if(item.containsKey("flushCache") && "true".equals(item.getAsString("flushCache"))) {
					Logger2.error("ComHistSync", "flush cache");
					resolver.delete(ContactsProvider.historyRawUri, null, null);
				}
				continue;
			}
			// Marks the row as listed in this response, so it is not left with the old state set
			// above.
			item.put("sync_state", "updated");

			String contactID = null;
			if (item.containsKey("contactId")) {
				contactID = item.getAsString("contactId");
				// When the item names a contact not yet in raw contacts, a minimal contact is
				// inserted from the item's display name and number. It gets version 1 and both
				// image and vCard sync states set to UPDATING. A constraint failure on that insert
				// is only logged.
				if (!TextUtils.isEmpty(contactID)) {
					Cursor c = resolver.query(
							ContactsProvider.rawContactsUri,
							null,
							"id = ?",
							new String[]{contactID}, null);
					int count = 0;
					if (c != null) {
						count = c.getCount();
						c.close();
					}
					if (count == 0) {
						ContentValues values = new ContentValues();
						values.put("id", contactID);
						values.put("fname", item.getAsString("displayName"));
						values.put("pnumber", item.getAsString("number"));
						values.put("imgver", "1");
						values.put("vcaver", "1");
						values.put("imgSync", ContactsProvider.SyncState.UPDATING.name());
						values.put("vcardSync", ContactsProvider.SyncState.UPDATING.name());
						try {
							resolver.insert(ContactsProvider.contactsUri, values);
						}catch (SQLiteConstraintException e) {
							Logger2.debug("evrizo.debug", e.getMessage());
						}
					}
				}
			}

			String isSeen = item.getAsString("isSeen");
			String itemType = item.getAsString("itemType");
			String itemID = item.getAsString("itemId");
			// Update comes first and insert only when no row matched, so an itemId that is already
			// stored replaces its row instead of adding a second one.
			int count = resolver.update(CommunicationHistoryProvider.historyUri, item
					, "itemId = ?", new String[]{itemID});

			if (count < 1) {
				// A new item without an itemType is dropped and not counted in the stats.
				if(!TextUtils.isEmpty(item.getAsString("itemType"))) {
					Uri resultUri = resolver.insert(CommunicationHistoryProvider.historyUri, item);
					// Only newly inserted, unseen missed calls and voicemails that are not already
					// in the notified set are collected for notification. The display name and
					// type kept here belong to the last collected item. They are used only when
					// exactly one item is collected.
					if ("false".equals(isSeen)) {
						// An item of a caller whom the server cannot name comes with no displayName: its number names it.
						String displayName = TextUtils.isEmpty(item.getAsString("displayName")) ? item.getAsString("number") : item.getAsString("displayName");
						// itemType is compared upper-cased, so missed_call and MISSED_CALL both
						// count. Ids already in the notified set are never collected again.
						if (!notifiedList.contains(itemID) && CommunicationHistoryProvider.HistoryType.MISSED_CALL.name().equals(itemType.toUpperCase())) {
							insertedMissedcalls.add(itemID);
							insertedDisplayName = displayName;
							insertedItemType = itemType;
						} else if (!notifiedList.contains(itemID) && CommunicationHistoryProvider.HistoryType.VOICEMAIL.name().equals(itemType.toUpperCase())) {
							insertedVoiceMails.add(itemID);
							insertedDisplayName = displayName;
							insertedItemType = itemType;
						}
					} else {
						// Any isSeen other than false, including a missing one, keeps a newly
						// inserted item out of the notified set.
						notifiedList.remove(itemID);
					}

					// A null result from insert counts as skipped rather than inserted.
					if (resultUri != null) {
						syncResult.stats.numInserts++;
					} else {
						syncResult.stats.numSkippedEntries++;
					}
				}
			} else {
				syncResult.stats.numUpdates++;
				// An existing row leaves the notified set only when the server reports it seen.
				if(notifiedList.contains(itemID) && "true".equals(isSeen)) {
					notifiedList.remove(itemID);
				}
				// If an itemId collected earlier in this response shows up again here as hidden,
				// it is taken back out of the new missed calls; voicemails are not affected.
				if(item.containsKey("hidden") && item.getAsBoolean("hidden") && !TextUtils.isEmpty(itemID)) {
					insertedMissedcalls.remove(itemID);
				}
			}
		}
		// Collected ids join the notified set before it is saved, so the next sync treats them as
		// already notified.
		notifiedList.addAll(insertedMissedcalls);
		notifiedList.addAll(insertedVoiceMails);

		int voicemailCount = insertedVoiceMails.size();
		int missedcallCount = insertedMissedcalls.size();

		// Exactly one new item in total gets a named notification; zero or several go to the count
		// path, which does nothing for zero. For example, 1 missed call and 0 voicemails shows the
		// single text with the caller, while 2 and 1 shows counts.
		if (missedcallCount + voicemailCount == 1) {
			showNewItemNotification(insertedDisplayName, insertedItemType);
		} else {
			showNotificationCounts(missedcallCount, voicemailCount);
		}
		// Observers are told once after the whole batch rather than once per row.
		resolver.notifyChange(CommunicationHistoryProvider.historyUri, null);
		Logger2.debug("ComHistSync", "notifiedList saving back : " + notifiedList);
		notifier.getHistoryStore().saveCallLogIds(notifiedList);
	}

	/**
	 * Shows one notification for a single new missed call or voicemail, naming the sender. Missed
	 * calls use notification id 7 and voicemails id 8. Any other non-empty type returns without
	 * touching the call log preference. An empty type skips the notification but still enables
	 * that preference.
	 */
	private void showNewItemNotification(String from, String itemType){

		if(!TextUtils.isEmpty(itemType)) {

			String title = null;
			String text = null;
			int id = 0;


			if (CommunicationHistoryProvider.HistoryType.MISSED_CALL.name().equals(itemType.toUpperCase())) {
				text = getContext().getApplicationContext().getString(R.string.missed_call_single_notification_text);
				title = getContext().getApplicationContext().getString(R.string.missed_call_notification_title, getContext().getApplicationContext().getString(R.string.app_name));
				id = 7;
			} else if (CommunicationHistoryProvider.HistoryType.VOICEMAIL.name().equals(itemType.toUpperCase())) {
				text = getContext().getApplicationContext().getString(R.string.voice_mail_single_notification_text);
				title = getContext().getApplicationContext().getString(R.string.voice_mail_notification_title, getContext().getApplicationContext().getString(R.string.app_name));
				id = 8;
			} else {
				return;
			}

			// The sender follows the text after a space; a missed call from 5551234 yields the
			// single missed-call text, a space, then 5551234.
			text = text + " " + from;
			AppNotifier.getInstance(getContext().getApplicationContext()).show(id, text, title, text, System.currentTimeMillis(), null);

		}

		NotificationPreferences notificationPrefs =new NotificationPreferences(getContext().getApplicationContext()) ;
		notificationPrefs.setCallLogEnabled(true);

	}

	/**
	 * Hands both counts to the notifier and enables the call log preference, only when at least
	 * one count is positive.
	 */
	private void showNotificationCounts(int missedCalls, int voiceMails){
		if (missedCalls > 0 || voiceMails > 0) {
			AppNotifier notifier = AppNotifier.getInstance(getContext().getApplicationContext());
			notifier.addMissedCalls(missedCalls, voiceMails);

			NotificationPreferences notificationPrefs =new NotificationPreferences(getContext().getApplicationContext()) ;
			notificationPrefs.setCallLogEnabled(true);
		}
	}

	/**
	 * Builds the sync request URI from the filters in the extras.
	 */
	public Uri buildSyncUri(String baseUri, String path, Bundle extras, String userToken){

		// The path is appended already encoded, so domain and user name enter the URL exactly as
		// stored.
		Uri.Builder builder = Uri.parse(baseUri).buildUpon();
		builder.appendEncodedPath(path);

		// An empty bundle asks for the latest 30 items with no other filter. onPerformSync always
		// puts type_count or an itemType in the bundle first, so its calls never take this branch.
		if(!extras.isEmpty()){
			if(extras.containsKey("limit") && extras.getString("limit")!= null && !"".equals(extras.getString("limit"))) {
				builder.appendQueryParameter("limit", extras.getString("limit"));
			}
			if(extras.containsKey("contactId") && extras.getString("contactId")!= null && !"".equals(extras.getString("contactId"))) {
				builder.appendQueryParameter("contactId", extras.getString("contactId"));
			}
			if(extras.containsKey("itemType") && extras.getString("itemType")!= null &&  !"".equals(extras.getString("itemType"))) {
				builder.appendQueryParameter("itemType", extras.getString("itemType"));
			}
			// Each itemTypeN adds a repeated itemType parameter. For example, type_count 2 with
			// INCOMING_CALL and VOICEMAIL gives itemType=INCOMING_CALL&itemType=VOICEMAIL, added
			// after any single itemType already appended.
			if(extras.containsKey("type_count")) {
				int count = extras.getInt("type_count");
				for(int i=0;i<count;i++) {
					builder.appendQueryParameter("itemType", extras.getString("itemType"+i));
				}
			}
			// A since key with an empty value falls back to the newest stored item under the same
			// contact and type filters. With no such item the parameter is omitted.
			if(extras.containsKey("since")) {
				String since = extras.getString("since");
				if(since == null || "".equals(since)){
					since = findNewestItemId(extras);
				}
				if(since != null) {
					builder.appendQueryParameter("since", since);
				}
			}
			// An empty olderThan falls back to the oldest stored item's id under the same filters.
			// With no such item the parameter is omitted.
			if(extras.containsKey("olderThan")) {
				String olderThan = extras.getString("olderThan");
				if(olderThan == null || "".equals(olderThan)) {
					olderThan = findOldestItemId(extras);
				}
				if(olderThan != null) {
					builder.appendQueryParameter("olderThan", olderThan);
				}
			}
		}else{
			builder.appendQueryParameter("limit", "30");
		}
		// The ticket is always the last query parameter, t.
		builder.appendQueryParameter("t", userToken);

		return builder.build();
	}



	/**
	 * Returns the item id of the newest stored item matching the contact and type filters.
	 */
	public String findNewestItemId(Bundle extras){
		// Builds the contactId/itemType filter and takes the first row ordered by startTime
		// descending. For example, contactId 12 and itemType VOICEMAIL give the selection
		// contactId = ? AND itemType = ? with arguments 12 and VOICEMAIL. Returns null when
		// nothing matches, the id is null or the query throws.
		String idValue = null;
		Vector<String> selectionArgs = new Vector<String>();
		String selectionString = null;

		if(extras.containsKey("contactId") && extras.getString("contactId")!= null && !"".equals(extras.getString("contactId"))) {
			selectionString =  "contactId = ?";
			selectionArgs.add(extras.getString("contactId"));
		}
		if(extras.containsKey("itemType") && extras.getString("itemType")!= null &&  !"".equals(extras.getString("itemType"))) {

			selectionString = (selectionString == null) ? "itemType = ?" : selectionString + " AND itemType = ?";
			selectionArgs.add(extras.getString("itemType"));
		}

		// With no filter, selection and arguments are both null, so every stored row is
		// considered.
		String[] values = selectionArgs.size() > 0 ? selectionArgs.toArray(new String[selectionArgs.size()]) : null;

		try {
			Cursor cursor = getContext().getContentResolver().query(
					CommunicationHistoryProvider.historyUri,
					PROJECTION, selectionString, values
					, "startTime DESC");

			if (cursor.moveToFirst() && !cursor.isNull(0)){
				idValue = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception e){
			idValue = null;
		}

		return idValue;
	}

	/**
	 * Returns the item id of the oldest stored item matching the contact and type filters.
	 */
	public String findOldestItemId(Bundle extras){
		// Same filter as findNewestItemId but ordered by startTime ascending, so the first row is
		// the oldest match.
		String idValue = null;
		Vector<String> selectionArgs = new Vector<String>();
		String selectionString = null;

		if(extras.containsKey("contactId") && extras.getString("contactId")!= null && !"".equals(extras.getString("contactId"))) {
			selectionString =  "contactId = ?";
			selectionArgs.add(extras.getString("contactId"));
		}
		if(extras.containsKey("itemType") && extras.getString("itemType")!= null &&  !"".equals(extras.getString("itemType"))) {

			selectionString = (selectionString == null) ? "itemType = ?" : selectionString + " AND itemType = ?";
			selectionArgs.add(extras.getString("itemType"));
		}


		String[] values = selectionArgs.size() > 0 ? selectionArgs.toArray(new String[selectionArgs.size()]) : null;

		try {
			Cursor cursor = getContext().getContentResolver().query(
					CommunicationHistoryProvider.historyUri
					, PROJECTION
					, selectionString, values
					, "startTime ASC");

			if (cursor.moveToFirst() && !cursor.isNull(0)){
				idValue = cursor.getString(0);
			}
			cursor.close();
		} catch (Exception e){
			idValue = null;
		}

		return idValue;
	}

	/**
	 * These are set when a delete or played request is built. Its background task reads a copy taken
	 * before the task is queued.
	 */
	String itemIds[];
	String itemTypes[];

	/**
	 * Sends one DELETE for items chosen by the bundle, checked in this order: a single itemId;
	 * count with itemId0 to itemIdN-1; type_count with itemType0 onward; or a single itemType.
	 * untilItemId bounds the range. On success the matching local rows are removed. On a non-200
	 * status or an IOException, rows named by id get hidden false and sync_state updated, and
	 * DELETE_LOG_FAILED is broadcast.
	 */
	private void deleteItems(Account account, final Bundle bundle) {
		try {
			String address      = accountManager.getUserData(account, Preferences.SettingKey.ServerAddress.name());
			String userDomain   = accountManager.getUserData(account, Preferences.SettingKey.UserDomain.name());
			String userName     = accountManager.getUserData(account, Preferences.SettingKey.UserName.name());
			String userToken    = accountManager.getUserData(account, Preferences.SettingKey.Ticket.name());

			if(userName == null || userDomain == null || address == null || userToken == null)
				return;
			/**
			 * Build REST PATH
			 */
			Uri.Builder builder = Uri.parse(address).buildUpon();
			StringBuilder pathBuilder = new StringBuilder("api/communicationlog/").append(userDomain).append("/").append(userName);
			builder.appendEncodedPath(pathBuilder.toString());
			if(bundle.containsKey("itemId")) {
				builder.appendQueryParameter("itemId", bundle.getString("itemId"));
			}else if(bundle.containsKey("count")) {
				int count = bundle.getInt("count");
				itemIds = new String[count];
				for(int i=0;i<count;i++) {
					builder.appendQueryParameter("itemId", bundle.getString("itemId"+i));
					itemIds[i]  = bundle.getString("itemId"+i);
				}
			}else if(bundle.containsKey("type_count")) {
				int count = bundle.getInt("type_count");
				itemTypes = new String[count];
				for(int i=0;i<count;i++) {
					builder.appendQueryParameter("itemType", bundle.getString("itemType"+i));
					itemTypes[i]  = bundle.getString("itemType"+i);
				}
				// A single VOICEMAIL type adds updateCallItem=true, whether it comes as type_count
				// 1 with itemType0 or as itemType; any other set of types does not.
				if(count == 1 && CommunicationHistoryProvider.HistoryType.VOICEMAIL.name().equals(bundle.getString("itemType0"))) {
					builder.appendQueryParameter("updateCallItem", "true");
				}
			}else if(bundle.containsKey("itemType")) {
				builder.appendQueryParameter("itemType", bundle.getString("itemType"));
				if(CommunicationHistoryProvider.HistoryType.VOICEMAIL.name().equals(bundle.getString("itemType"))) {
					builder.appendQueryParameter("updateCallItem", "true");
				}
			}

			if(bundle.containsKey("untilItemId")) {
				builder.appendQueryParameter("untilItemId", bundle.getString("untilItemId"));
			}
			/**
			 * Add User Token
			 */
			builder.appendQueryParameter("t", userToken);


			// Only the array matching the branch taken above was filled by this call. The task
			// reads deleteItemIds only in the count branch and deleteItemTypes only in the
			// type_count branch.
			final String[] deleteItemIds = itemIds;
			final String[] deleteItemTypes = itemTypes;

			// The request runs on an AsyncTask, so this method returns right after queueing it and
			// the sync finishes before the server answers; the built URL is the only parameter.
			new AsyncTask(){
				int responseCode = 0;

				@Override
				protected Object doInBackground(Object[] params) {
					return runDeleteRequest((String[])params);
				}

				@Override
				protected void onPostExecute(Object result) {
					handleResult((Void)result);
				}

				protected Void runDeleteRequest(String... parameters) {
					String url = parameters[0];
					try {
						HttpResponse response = HttpClient.getInstance().delete(url);
						responseCode =  response.getStatusCode();
						// On a failed status only rows named by itemId or count are reset;
						// type-based requests change no rows here. The DELETE_LOG_FAILED broadcast
						// is sent either way.
						if(responseCode != 200) {
							Logger2.error("CommHistorySyncService", "Failed to delete: " + responseCode);

							ContentValues values = new ContentValues();
							values.put("hidden", false);
							values.put("sync_state", "updated");
							if(bundle.containsKey("itemId")) {
								getContext().getContentResolver().update(CommunicationHistoryProvider.historyUri, values, "itemId = ?", new String[]{bundle.getString("itemId")});
								getContext().getContentResolver().notifyChange(CommunicationHistoryProvider.historyUri, null);
							}else if(bundle.containsKey("count")) {
								for(int i=0;i<deleteItemIds.length;i++) {
									getContext().getContentResolver().update(CommunicationHistoryProvider.historyUri, values, "itemId = ?", new String[]{deleteItemIds[i]});
									getContext().getContentResolver().notifyChange(CommunicationHistoryProvider.historyUri, null);
								}
							}
							Intent intent = new Intent("DELETE_LOG_FAILED");
							getContext().sendBroadcast(intent);
						}else{
							// Type-based deletes share this selection. With untilItemId it becomes
							// itemType = ? and itemId <= ?; for example, arguments VOICEMAIL and
							// 500 remove stored voicemails whose itemId compares at most 500.
							StringBuilder selection = new StringBuilder("itemType = ?");
							if(bundle.containsKey("untilItemId")) {
								selection.append(" and itemId <= ?");
							}
							if(bundle.containsKey("itemId")) {
								// Rows are deleted through the raw URI, and the history URI is
								// signalled only when a row was actually removed.
								int count = getContext().getContentResolver().delete(CommunicationHistoryProvider.historyRawUri,
										"itemId = ?", new String[]{bundle.getString("itemId")});
								if(count > 0) {
									getContext().getContentResolver().notifyChange(CommunicationHistoryProvider.historyUri, null);
								}
							}else if(bundle.containsKey("count")) {
								for(int i=0;i<deleteItemIds.length;i++) {
									int count = getContext().getContentResolver().delete(CommunicationHistoryProvider.historyRawUri,
											"itemId = ?", new String[]{deleteItemIds[i]});
									if(count > 0) {
										getContext().getContentResolver().notifyChange(CommunicationHistoryProvider.historyUri, null);
									}
								}
							}else if(bundle.containsKey("type_count")) {
								// Runs one delete per requested type, each followed by its own
								// change signal when rows were removed.
								if(deleteItemTypes != null) {
									for(int i=0;i<deleteItemTypes.length;i++) {
										String[] selectionArgs = bundle.containsKey("untilItemId")
												? new String[]{deleteItemTypes[i], String.valueOf(bundle.getString("untilItemId"))}
												: new String[]{deleteItemTypes[i]};
										int count = getContext().getContentResolver().delete(CommunicationHistoryProvider.historyRawUri,
												selection.toString(), selectionArgs);
										if(count > 0) {
											getContext().getContentResolver().notifyChange(CommunicationHistoryProvider.historyUri, null);
										}
									}
								}
							}else{
								// This is reached when the bundle holds neither itemId, count nor
								// type_count, so it names a single itemType.
								String[] selectionArgs = bundle.containsKey("untilItemId")
										? new String[]{String.valueOf(bundle.getString("itemType")), String.valueOf(bundle.getString("untilItemId"))}
										: new String[]{String.valueOf(bundle.getString("itemType"))};
								getContext().getContentResolver().delete(ContactsProvider.historyRawUri,
										selection.toString(), selectionArgs);
								getContext().getContentResolver().notifyChange(CommunicationHistoryProvider.historyUri, null);
							}

						}
					} catch (IOException e) {
						// An I/O failure resets the same rows as a failed status, but here the
						// change is signalled once, even for type-based requests.
						Logger2.error("CommHistorySyncService", "Failed to delete: " + e.getMessage());
						ContentValues values = new ContentValues();
						values.put("hidden", false);
						values.put("sync_state", "updated");
						if(bundle.containsKey("itemId")) {
							getContext().getContentResolver().update(CommunicationHistoryProvider.historyUri, values, "itemId = ?", new String[]{bundle.getString("itemId")});
						}else if(bundle.containsKey("count")) {
							for(int i=0;i<deleteItemIds.length;i++) {
								getContext().getContentResolver().update(CommunicationHistoryProvider.historyUri, values, "itemId = ?", new String[]{deleteItemIds[i]});
							}
						}
						getContext().getContentResolver().notifyChange(CommunicationHistoryProvider.historyUri, null);
						getContext().sendBroadcast(new Intent("DELETE_LOG_FAILED"));
					}
					return null;
				}

				protected void handleResult(Void result) {
				}
			}.execute(new String[]{builder.toString()});


		} catch (IllegalArgumentException e) {
			Logger2.error("CommHistorySyncService", "cant reach mobileconfig");
			e.printStackTrace();
		}
	}

	/**
	 * Sends a PUT with isSeen=true. The itemId key may hold a String array, sent as repeated
	 * itemId parameters, or a single String, appended as an extra path segment. Types come from
	 * type_count or itemType, with the same VOICEMAIL rule as deleteItems. Local rows change only
	 * after a 200; a failed status is logged and an IOException is ignored.
	 */
	private void markItemsSeen(Account account, final Bundle bundle) {
		try {
			String address      = accountManager.getUserData(account, Preferences.SettingKey.ServerAddress.name());
			String userDomain   = accountManager.getUserData(account, Preferences.SettingKey.UserDomain.name());
			String userName     = accountManager.getUserData(account, Preferences.SettingKey.UserName.name());
			String userToken    = accountManager.getUserData(account, Preferences.SettingKey.Ticket.name());

			if(userName == null || userDomain == null || address == null || userToken == null)
				return;
			/**
			 * Build REST PATH
			 */
			Uri.Builder builder = Uri.parse(address).buildUpon();
			StringBuilder pathBuilder = new StringBuilder("api/communicationlog/").append(userDomain).append("/").append(userName);
			if(bundle.containsKey("itemId")) {
				// For example, the String 42 gives .../d1/u1/42?isSeen=true&t=..., while the array
				// {41, 42} gives .../d1/u1?itemId=41&itemId=42&isSeen=true&t=...
				if(bundle.get("itemId") instanceof String[]) {
					builder.appendEncodedPath(pathBuilder.toString());
					String[] itemids = bundle.getStringArray("itemId");
					for (int i=0;i<itemids.length;i++) {
						builder.appendQueryParameter("itemId", itemids[i]);
					}
				}else{
					pathBuilder.append("/");
					pathBuilder.append(bundle.getString("itemId"));
					builder.appendEncodedPath(pathBuilder.toString());
				}
			}else{
				builder.appendEncodedPath(pathBuilder.toString());
			}

			if(bundle.containsKey("untilItemId")) {
				builder.appendQueryParameter("untilItemId", bundle.getString("untilItemId"));
			}
			if(bundle.containsKey("type_count")) {
				int count = bundle.getInt("type_count");
				for(int i=0;i<count;i++) {
					builder.appendQueryParameter("itemType", bundle.getString("itemType"+i));
				}
				if(count == 1 && CommunicationHistoryProvider.HistoryType.VOICEMAIL.name().equals(bundle.getString("itemType0"))) {
					builder.appendQueryParameter("updateCallItem", "true");
				}
			}else if(bundle.containsKey("itemType")) {
				builder.appendQueryParameter("itemType", bundle.getString("itemType"));
				if(CommunicationHistoryProvider.HistoryType.VOICEMAIL.name().equals(bundle.getString("itemType"))) {
					builder.appendQueryParameter("updateCallItem", "true");
				}
			}
			builder.appendQueryParameter("isSeen", "true");
			/**
			 * Add User Token
			 */
			builder.appendQueryParameter("t", userToken);


			new AsyncTask(){
				int responseCode = 0;

				@Override
				protected Object doInBackground(Object[] params) {
					return runMarkSeenRequest((String[])params);
				}

				@Override
				protected void onPostExecute(Object result) {
					handleMarkSeenResult((Void) result);
				}

				protected Void runMarkSeenRequest(String... parameters) {
					String url = parameters[0];
					try {
						HttpResponse response = HttpClient.getInstance().put(url, null, "application/json");
						responseCode =  response.getStatusCode();
						if(responseCode != 200) {
							Logger2.error("CommHistorySyncService", "Failed to mark seen: " + responseCode);
						}else{
							ContentValues values = new ContentValues();
							values.put("isSeen", "true");
							// On success with untilItemId, every stored row with a startTime up to
							// that of the untilItemId row is marked seen, whatever ids or types the
							// request named. Without it, the named ids are marked seen.
							if(bundle.containsKey("untilItemId")) {
								// The subquery reads the startTime of the untilItemId row from the
								// view. If that row is missing, the subquery yields null and the
								// comparison matches no row.
								String query = "startTime <= (select startTime from view_log_with_presence_and_number_type where itemId = ? )";
								getContext().getContentResolver().update(CommunicationHistoryProvider.historyUri, values, query,
										new String[]{String.valueOf(bundle.getString("untilItemId"))});
							}else if(bundle.get("itemId") instanceof String[]) {
								for(String id : bundle.getStringArray("itemId")) {
									getContext().getContentResolver().update(CommunicationHistoryProvider.historyUri, values, "itemId = ?",
											new String[]{String.valueOf(id)});
								}
							}else if(bundle.containsKey("itemId")) {
								getContext().getContentResolver().update(CommunicationHistoryProvider.historyUri, values, "itemId = ?",
										new String[]{String.valueOf(bundle.getString("itemId"))});
							}
							getContext().getContentResolver().notifyChange(CommunicationHistoryProvider.historyUri, null);

						}
					} catch (IOException e) {
					}
					return null;
				}

				protected void handleMarkSeenResult(Void result) {
				}
			}.execute(new String[]{builder.toString()});


		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a PUT with isPlayed=true for the ids itemId0 to itemIdN-1 given by count. After a 200
	 * each of those rows gets data5 set to true, and one change is signalled. Without count the
	 * request still goes out, with no itemId, and no local row changes.
	 */
	private void markItemsPlayed(Account account, final Bundle bundle) {
		try {
			String address      = accountManager.getUserData(account, Preferences.SettingKey.ServerAddress.name());
			String userDomain   = accountManager.getUserData(account, Preferences.SettingKey.UserDomain.name());
			String userName     = accountManager.getUserData(account, Preferences.SettingKey.UserName.name());
			String userToken    = accountManager.getUserData(account, Preferences.SettingKey.Ticket.name());

			if(userName == null || userDomain == null || address == null || userToken == null)
				return;
			/**
			 * Build REST PATH
			 */
			Uri.Builder builder = Uri.parse(address).buildUpon();
			StringBuilder pathBuilder = new StringBuilder("api/communicationlog/").append(userDomain).append("/").append(userName);
			builder.appendEncodedPath(pathBuilder.toString());

			if(bundle.containsKey("count")) {
				int count = bundle.getInt("count");
				itemIds = new String[count];
				for(int i=0;i<count;i++) {
					builder.appendQueryParameter("itemId", bundle.getString("itemId"+i));
					itemIds[i]  = bundle.getString("itemId"+i);
				}
			}
			builder.appendQueryParameter("isPlayed", "true");
			// Captured for the task and null without count, so an array left in the field by an
			// earlier call is not used here.
			final String[] playedItemIds = bundle.containsKey("count") ? itemIds : null;
			/**
			 * Add User Token
			 */
			builder.appendQueryParameter("t", userToken);


			new AsyncTask(){
				int responseCode = 0;

				@Override
				protected Object doInBackground(Object[] params) {
					return runMarkPlayedRequest((String[])params);
				}

				@Override
				protected void onPostExecute(Object result) {
					handleMarkPlayedResult((Void) result);
				}

				protected Void runMarkPlayedRequest(String... parameters) {
					String url = parameters[0];
					try {
						HttpResponse response = HttpClient.getInstance().put(url, null, "application/json");
						responseCode =  response.getStatusCode();
						if(responseCode != 200) {
							Logger2.error("CommHistorySyncService", "Failed to mark played: " + responseCode);
						}else{
							ContentValues values = new ContentValues();
							values.put("data5", "true");
							// The update runs once per id, and the change signal follows the loop,
							// so observers are told once.
							if(playedItemIds != null && playedItemIds.length > 0) {
								int count = 0;
								for(;count<playedItemIds.length;count++) {
									getContext().getContentResolver().update(CommunicationHistoryProvider.historyUri, values, "itemId = ?",
											new String[]{String.valueOf(playedItemIds[count])});
								}
								getContext().getContentResolver().notifyChange(CommunicationHistoryProvider.historyUri, null);
							}

						}
					} catch (IOException e) {
					}
					return null;
				}

				protected void handleMarkPlayedResult(Void result) {
				}
			}.execute(new String[]{builder.toString()});


		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
}
