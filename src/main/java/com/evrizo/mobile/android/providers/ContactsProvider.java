/*
 * Serves a local SQLite cache through content URIs under one authority. The cache holds contacts,
 * their vCard data fields, avatar images, personal presence, chat sessions and messages, and a
 * communication history. Each of query, insert, update and delete passes the URI to the static
 * uriMatcher and chooses a table or view by the code it returns. Chat codes go to helper methods
 * that match the URI a second time. Some reads also start background work: a contact-list read
 * asks ContactsManager for a sync, and a vCard, image or personal-details read calls
 * VcardSyncManager or AvatarLoader when a stored sync column holds UPDATING. The SQLiteDatabase
 * opened in onCreate is shared by the operations, and many returned cursors are registered for
 * change notification so observers can reload.
 */
package com.evrizo.mobile.android.providers;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.evrizo.mobile.android.AvatarLoader;
import com.evrizo.mobile.android.ContactsManager;
import com.evrizo.mobile.android.PresenceManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.VcardSyncManager;
import com.evrizo.mobile.android.cache.CacheDatabaseHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;

public class ContactsProvider extends ContentProvider {
	
    /**
     * Stored by name() in sync columns such as contactSync, vcardSync, imgSync and the data1
     * column of pers_pres. Reads compare those columns with UPDATING.name() to decide whether to
     * start a refresh, and the contact delete path writes DELETING into contactSync.
     */
    public enum SyncState {
    	UPDATING,
    	POSTING,
    	DELETING
    }
	
	/**
	 * The authority for the contacts provider
	 */
	private static final String AUTHORITY = "com.evrizo.mobile.android.uno.contact";
	public static final Uri historyUri = Uri.parse("content://" + AUTHORITY + "/history");
	public static final Uri missedCallsUri = Uri.parse("content://" + AUTHORITY + "/missed_calls");
	public static final Uri voicemailsUri = Uri.parse("content://" + AUTHORITY + "/voicemails");
	public static final Uri inboxUri = Uri.parse("content://" + AUTHORITY + "/inbox");
	public static final Uri inboxNoVoicemailUri = Uri.parse("content://" + AUTHORITY + "/inbox_no_voicemail");
	public static final Uri historyRawUri = Uri.parse("content://" + AUTHORITY + "/history_raw");
	public static final Uri contactsUri = Uri.parse("content://" + AUTHORITY + "/contacts");
	public static final Uri deleteUri = Uri.parse("content://" + AUTHORITY + "/delete");
	public static final Uri vcardUri = Uri.parse("content://" + AUTHORITY + "/vcard");
	public static final Uri imageUri = Uri.parse("content://" + AUTHORITY + "/image");
	public static final Uri personalPresenceUri = Uri.parse("content://" + AUTHORITY + "/personal_presence");
	/**
	 * The trailing underscore makes this a separate path. Its query reads pers_pres like
	 * personalPresenceUri but registers no notification URI.
	 */
	public static final Uri personalPresenceAltUri = Uri.parse("content://" + AUTHORITY + "/personal_presence_");
	public static final Uri personalDetailsUri = Uri.parse("content://" + AUTHORITY + "/personal_details");
	public static final Uri personalDetailsNoFieldsUri = Uri.parse("content://" + AUTHORITY + "/personal_details_no_fields");
	public static final Uri rawContactsUri = Uri.parse("content://" + AUTHORITY + "/raw_contacts");
	public static final Uri rawDataUri = Uri.parse("content://" + AUTHORITY + "/raw_data");
	public static final Uri imsessionsUri = Uri.parse("content://" +AUTHORITY+"/imsessions");
	public static final Uri immessagesUri = Uri.parse("content://" + AUTHORITY + "/immessages");
	public static final Uri unreadUri = Uri.parse("content://" + AUTHORITY + "/unread");
	
	
	
	/**
	 * The database
	 */
	private SQLiteDatabase database;
	
	/**
	 * The database helper
	 */
	private CacheDatabaseHelper databaseHelper;
	
	/**
	 * Match codes returned by uriMatcher.match. They only need to be distinct from each other and
	 * from UriMatcher.NO_MATCH, and they are not listed in numeric order.
	 */
	private static final int IMAGES_ALL = 6;
	private static final int CONTACTS_ALL = 2;
	private static final int CONTACTS_ID = 1;
	private static final int VCARD_ID = 3;
	private static final int RAW_CONTACTS = 7;
	private static final int RAW_DATA = 8;
	private static final int PERSONAL_PRESENCE = 9;
	private static final int PERSONAL_PRESENCE_ALT = 13;
	private static final int PERSONAL_DETAILS = 10;
	private static final int PERSONAL_DETAILS_NO_FIELDS = 24;
	private static final int FLUSH_CONTACTS = 12;
	private static final int SEARCH_SUGGEST = 4;
	private static final int CHAT_ROW = 14;
	private static final int IM_MESSAGES = 15;
	private static final int CHAT_DETAILS = 16;
	private static final int IM_MESSAGE_DETAILS = 17;
	private static final int UNREAD_NUMBER = 18;
	private static final int HISTORY_URI = 19;
	private static final int MISSED_CALLS_URI = 20;
	private static final int VOICEMAILS_URI = 21;
	private static final int HISTORY_RAW_URI = 22;
	private static final int DIRECTORIES = 23;
	private static final int INBOX_URI = 25;
	private static final int INBOX_NO_VOICEMAIL_URI = 26;
	

	
	/**
	 * Static and filled once in the static block, so every instance shares the same URI-to-code
	 * table.
	 */
	private static final UriMatcher uriMatcher;
	
	
	
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, "image/*", IMAGES_ALL);
		uriMatcher.addURI(AUTHORITY, "contacts", CONTACTS_ALL); 
		uriMatcher.addURI(AUTHORITY, "contacts/*", CONTACTS_ID);
		uriMatcher.addURI(AUTHORITY, "vcard/*", VCARD_ID);
		uriMatcher.addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS);
		uriMatcher.addURI(AUTHORITY, "raw_data", RAW_DATA);
		uriMatcher.addURI(AUTHORITY, "personal_presence", PERSONAL_PRESENCE);
		uriMatcher.addURI(AUTHORITY, "personal_presence_", PERSONAL_PRESENCE_ALT);
		uriMatcher.addURI(AUTHORITY,"personal_details", PERSONAL_DETAILS);
		uriMatcher.addURI(AUTHORITY, "personal_details_no_fields", PERSONAL_DETAILS_NO_FIELDS);
		uriMatcher.addURI(AUTHORITY, "delete", FLUSH_CONTACTS);
		
		// Both forms map to SEARCH_SUGGEST. For the bare form, querySuggestions takes
		// "search_suggest_query" itself as the last segment, so it searches for the prefix
		// "search_suggest_query%".
		uriMatcher.addURI(AUTHORITY, "search_suggest_query/*", SEARCH_SUGGEST);
		uriMatcher.addURI(AUTHORITY, "search_suggest_query", SEARCH_SUGGEST);
		
		uriMatcher.addURI(AUTHORITY,"imsessions",CHAT_ROW);
		uriMatcher.addURI(AUTHORITY,"imsessions/*",CHAT_DETAILS);
		
		uriMatcher.addURI(AUTHORITY,"immessages",IM_MESSAGES);
		uriMatcher.addURI(AUTHORITY,"immessages/*",IM_MESSAGE_DETAILS);
		
		
		uriMatcher.addURI(AUTHORITY, "unread", UNREAD_NUMBER);

		uriMatcher.addURI(AUTHORITY, "history", HISTORY_URI);
		uriMatcher.addURI(AUTHORITY, "missed_calls", MISSED_CALLS_URI);
		uriMatcher.addURI(AUTHORITY, "voicemails", VOICEMAILS_URI);
		uriMatcher.addURI(AUTHORITY, "inbox", INBOX_URI);
		uriMatcher.addURI(AUTHORITY, "history_raw", HISTORY_RAW_URI);
		uriMatcher.addURI(AUTHORITY, "directories", DIRECTORIES);
		uriMatcher.addURI(AUTHORITY, "inbox_no_voicemail", INBOX_NO_VOICEMAIL_URI);
		
		
	};

	/**
	 * The columns read from the newest message of a session when insertImMessage decides whether
	 * to merge an incoming message into it.
	 */
	private static final String[] immessageColumns = new String[] {"session","cid","mType","time","mData","mId"};


	/**
	 * Only the codes listed return a MIME type; IMAGES_ALL and every unlisted code reach the final
	 * return null.
	 */
	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case IMAGES_ALL:
			
			
			break;
		case CONTACTS_ALL:
			return "vnd.android.cursor.dir/vnd.evrizo.contacts";
		case CONTACTS_ID:
			return "vnd.android.cursor.item/vnd.evrizo.contacts";
		case VCARD_ID:
			return "vnd.android.cursor.dir/vnd.evrizo.contacts";
		case SEARCH_SUGGEST:
			return SearchManager.SUGGEST_MIME_TYPE;
		case CHAT_ROW:
			return "vnd.android.cursor.dir/vnd.evrizo.imsessions";
		case IM_MESSAGES:
			return "vnd.android.cursor.dir/vnd.evrizo.immessages";
		case HISTORY_RAW_URI:
			return "vnd.android.cursor.dir/vnd.evrizo.history.history_raw";
		case HISTORY_URI:
			return "vnd.android.cursor.dir/vnd.evrizo.history";
		case MISSED_CALLS_URI:
			return "vnd.android.cursor.item/vnd.evrizo.history.missed_calls";
		case VOICEMAILS_URI:
			return "vnd.android.cursor.dir/vnd.evrizo.history.voicemails";
		case INBOX_URI:
			return "vnd.android.cursor.dir/vnd.evrizo.history.inbox";
		case INBOX_NO_VOICEMAIL_URI:
			return "vnd.android.cursor.dir/vnd.evrizo.history.inbox_no_voicemail";
		default:
			break;
		}
		return null;
	}

	@Override
	public boolean onCreate() {
		databaseHelper = new CacheDatabaseHelper(getContext());
		database = databaseHelper.getWritableDatabase();
		return (database == null) ? false : true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		switch (uriMatcher.match(uri)) {
		// Removes the image row for the id in path segment 1 but reports 0 whatever was removed.
		case IMAGES_ALL:
			database.delete("images", "cid = ?", new String[] { uri.getPathSegments().get(1) });
			return 0;
		case RAW_CONTACTS:
			return database.delete("contacts", selection, selectionArgs);
		case RAW_DATA:
			database.delete("data", selection, selectionArgs);
			return 0;
		// Empties seven tables with no WHERE clause. comhistory is not among them, so call history
		// survives this flush.
		case FLUSH_CONTACTS:
			database.execSQL("DELETE FROM contacts");
			database.execSQL("DELETE FROM data");
			database.execSQL("DELETE FROM images");
			database.execSQL("DELETE FROM pers_pres");
			database.execSQL("DELETE FROM immessages");
			database.execSQL("DELETE FROM imsessions");
			database.execSQL("DELETE FROM managers");
			return 0;
		case CHAT_ROW:
		case IM_MESSAGES:
		case UNREAD_NUMBER:
		case CHAT_DETAILS:
			// deleteChatRows acts only on CHAT_ROW and IM_MESSAGES; UNREAD_NUMBER and CHAT_DETAILS
			// come back as 0.
			return deleteChatRows(uri,selection,selectionArgs);	
		case HISTORY_URI:
		case MISSED_CALLS_URI:
		case VOICEMAILS_URI:
		case INBOX_URI:
		case INBOX_NO_VOICEMAIL_URI:
			// The history codes are read through different views, but a delete always goes to the
			// shared comhistory table with the caller's selection.
			return database.delete("comhistory", selection, selectionArgs);
		case HISTORY_RAW_URI:
			return database.delete("comhistory", selection, selectionArgs);
		}
		
		int result = 0;
		switch (uriMatcher.match(uri)) {
		
		case CONTACTS_ID:
			// Marks the contact DELETING first. update uses path segment 1 exactly as given and
			// ignores the empty selection passed here, while the lookup and delete below lowercase
			// the id.
			ContentValues values = new ContentValues();
			values.put("contactSync", SyncState.DELETING.name());
			this.update(uri, values, "", new String[0]);
			Cursor c = database.query("contacts", null, "id = ?", new String[] { uri.getLastPathSegment().toLowerCase() }, null, null, null);
			if (c != null) {
				try {
					// moveToFirst is false when no row matches, which skips the type check. Only a
					// row of type PERSONAL is removed locally; other contacts stay in the table,
					// marked DELETING.
					if (c.moveToFirst() && c.getString(c.getColumnIndex("type")).equals("PERSONAL")) {
						database.delete("contacts", "id = ?", new String[] { uri.getLastPathSegment().toLowerCase()});
					}
				} finally {
					c.close();
				}
			}
			// Called whether or not a matching row was found, with the lowercased id.
			ContactsManager.getInstance().deleteContact(uri.getLastPathSegment().toLowerCase());
			break;
		case VCARD_ID:
			// Removes every data row belonging to the contact id in path segment 1 and returns how
			// many went.
			result = database.delete("data", "cid = ?", new String[] { uri.getPathSegments().get(1)});
			break;
		case PERSONAL_PRESENCE:
			result = database.delete("pers_pres", selection, selectionArgs);
			break;
		default:
			break;
		}
		return result;
	}
	
	
	/**
	 * Matches the URI again instead of taking the caller's code, so it gives the same answer
	 * however it is reached. The caller's selection passes straight to the table.
	 */
	public int deleteChatRows(Uri uri, String selection, String[] selectionArgs)
	{
		switch(uriMatcher.match(uri)){
		
		case CHAT_ROW:
			return database.delete("imsessions",selection,selectionArgs);
		case IM_MESSAGES:
			return database.delete("immessages",selection,selectionArgs);
		
		default:
			break;
		
		}
		
		return 0;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = 0;
		switch(uriMatcher.match(uri)){
			case CONTACTS_ALL:
			case CONTACTS_ID:
				// The contact id in the path is not used; the new row takes its id only from
				// values.
				rowId = database.insert("contacts", "null", values);
				if (rowId > 0) return ContentUris.withAppendedId(contactsUri, rowId);
				break;
			case VCARD_ID:
				rowId = database.insert("data", "null", values);
				if (rowId > 0) return ContentUris.withAppendedId(vcardUri, rowId);
				break;
			case IMAGES_ALL:
				rowId = database.insert("images", "null", values);
				if (rowId > 0) {
					ContentValues cv = new ContentValues();
					// Stamps contacts.imgSync with the current time. The column then no longer
					// equals UPDATING, so queryImages stops asking AvatarLoader for that contact.
					cv.put("imgSync", System.currentTimeMillis());
					database.update("contacts", cv, "id = ?", new String[]{uri.getPathSegments().get(1)});
					return ContentUris.withAppendedId(contactsUri, rowId);
				}
				break;
			case PERSONAL_PRESENCE:
				rowId = database.insert("pers_pres", "null", values);
				if (rowId > 0) return ContentUris.withAppendedId(personalPresenceUri, rowId);
				break;
			
			case CHAT_ROW:
			case IM_MESSAGES:
			case UNREAD_NUMBER:
			case CHAT_DETAILS:
				return insertChatRow(uri,values);
				
			case HISTORY_URI:
			case MISSED_CALLS_URI:
			case VOICEMAILS_URI:
			case INBOX_URI:
			case INBOX_NO_VOICEMAIL_URI:
				// The copy turns a null argument into an empty row. All five history codes return
				// a URI built on historyUri.
				ContentValues cv = values != null ? new ContentValues(values) : new ContentValues();
				rowId = database.insert("comhistory", "null", cv);
				if(rowId > 0) return ContentUris.withAppendedId(historyUri, rowId);
				
		}
		return null;
	}
	
	/**
	 * Only CHAT_ROW inserts a session directly and IM_MESSAGES goes through the merge logic; any
	 * other code returns null.
	 */
	public Uri insertChatRow (Uri uri, ContentValues values ){
		long rowId =0;
		switch (uriMatcher.match(uri)){
		case CHAT_ROW:
			rowId = database.insert("imsessions","",values);
			if (rowId > 0) return ContentUris.withAppendedId(imsessionsUri, rowId);
			
			break;
		case IM_MESSAGES:
			return insertImMessage(uri,values);					
		}
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Unlike delete and update, an unmatched URI does not end with an empty result: the
		// default branch queries the data table with the caller's arguments. DIRECTORIES returns
		// null.
		switch (uriMatcher.match(uri)) {
		
		case CONTACTS_ID:
			return queryContacts(uri, projection, selection, selectionArgs, sortOrder);
		case CONTACTS_ALL:
			return queryInlistContacts(uri, projection, selection, selectionArgs, sortOrder);
		case VCARD_ID:
			return queryContactDetails(uri, projection, selection, selectionArgs, sortOrder);
		case SEARCH_SUGGEST:
			return querySuggestions(uri, projection, selection, selectionArgs, sortOrder);
		case IMAGES_ALL:
			return queryImages(uri, projection, selection, selectionArgs, sortOrder);
		case RAW_CONTACTS:
			// A raw read of the contacts table. It starts no sync and registers no notification
			// URI.
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("contacts");
			return qb.query(database, projection, selection, selectionArgs, null, null, sortOrder);
		case PERSONAL_DETAILS_NO_FIELDS:
			return queryPersonalDetailsNoFields(uri, projection, selection, selectionArgs, sortOrder);
		case PERSONAL_DETAILS:
			return queryPersonalDetails(uri, projection, selection, selectionArgs, sortOrder);
		case PERSONAL_PRESENCE:
			return queryPersonalPresence(uri, projection, selection, selectionArgs, sortOrder);
		case PERSONAL_PRESENCE_ALT:
		{
			SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
			sqb.setTables("pers_pres");
			return sqb.query(database, projection, selection, selectionArgs, null, null, sortOrder);
		}
		case CHAT_ROW:
		case IM_MESSAGES:
		case UNREAD_NUMBER:
		case CHAT_DETAILS:
			return queryChat(uri,projection,selection,selectionArgs,sortOrder);
		case INBOX_URI:
        {
            SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
            sqb.setTables("view_inbox");
            Cursor c = sqb.query(database, projection, selection, selectionArgs, null, null, sortOrder);
            // Registered on CommunicationHistoryProvider.historyUri rather than on the request
            // URI, so these history cursors reload when changes are announced on that URI.
            c.setNotificationUri(getContext().getContentResolver(), CommunicationHistoryProvider.historyUri);
            return c;
        }
		case INBOX_NO_VOICEMAIL_URI:
        {
            SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
            sqb.setTables("view_inbox_no_voicemail");
            Cursor c = sqb.query(database, projection, selection, selectionArgs, null, null, sortOrder);
            c.setNotificationUri(getContext().getContentResolver(), CommunicationHistoryProvider.historyUri);
            return c;
        }

		case HISTORY_URI:
		{
		    SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
			sqb.setTables("view_log_with_presence_and_number_type");
			Cursor c = sqb.query(database, projection, selection, selectionArgs, null, null, sortOrder);
			c.setNotificationUri(getContext().getContentResolver(), CommunicationHistoryProvider.historyUri);
			return c;
		}
		case MISSED_CALLS_URI:
		{
            SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
            sqb.setTables("view_missed_calls");
            Cursor c = sqb.query(database, projection, selection, selectionArgs, null, null, sortOrder);
            c.setNotificationUri(getContext().getContentResolver(), CommunicationHistoryProvider.historyUri);
            return c;
            
        }
		case VOICEMAILS_URI:
		{
            SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
            sqb.setTables("view_voicemail");
            Cursor c = sqb.query(database, projection, selection, selectionArgs, null, null, sortOrder);
            c.setNotificationUri(getContext().getContentResolver(), CommunicationHistoryProvider.historyUri);
            return c;
		}
		case HISTORY_RAW_URI:
		{
            SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
            sqb.setTables("comhistory");
            Cursor c = sqb.query(database, projection, selection, selectionArgs, null, null, sortOrder);
            c.setNotificationUri(getContext().getContentResolver(), CommunicationHistoryProvider.historyUri);
            return c;
		}
		case DIRECTORIES:
		    return null;
		    
		default:
			SQLiteQueryBuilder qb2 = new SQLiteQueryBuilder();
			qb2.setTables("data");
			return qb2.query(database, projection, selection, selectionArgs, null, null, sortOrder);
		}
	}
	
	public Cursor queryChat (Uri uri, String[] projection, String selection,String[] selectionArgs,String sortOrder){
		
		String newselection;
		String[] newselectionArgs;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		switch (uriMatcher.match(uri)){
		case CHAT_ROW:
			qb.setTables("imsessions");
			newselection = selection;
			newselectionArgs= selectionArgs;
			
			break;
		case IM_MESSAGES:
			qb.setTables("immessages");
			newselection = selection;
			newselectionArgs = selectionArgs;
			break;
			
		case CHAT_DETAILS:
			qb.setTables("imsessions");
			// For a single session, any selection from the caller is replaced by cid equal to the
			// last path segment.
			newselectionArgs = new String[] {uri.getLastPathSegment()};
			
			newselection = "cid = ? ";
			break;
			
		case UNREAD_NUMBER:
			// Returns dispName for each active session that has at least one message with isRead =
			// 1. The raw query returns before the notification URI is set, so this cursor is not
			// registered.
			return database.rawQuery("SELECT dispName FROM imsessions WHERE localCpt IN ( SELECT session FROM immessages WHERE isRead = 1 ) AND active = 1", null);
		default :
			newselection = selection;
			newselectionArgs= selectionArgs;
		}
		Cursor c = qb.query(database, projection, newselection, newselectionArgs,
				null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int result = 0;
		switch (uriMatcher.match(uri)) {
		case CONTACTS_ID:
			result = database.update("contacts", values, "id = ?", new String[] { uri.getPathSegments().get(1) });
			break;
		case IMAGES_ALL:
			result = database.update("images", values, "cid = ?", new String[] { uri.getPathSegments().get(1) });
			// Also stamps contacts.imgSync with the current time, as insert does. The returned
			// count covers only the images rows.
			ContentValues cv = new ContentValues();
			cv.put("imgSync", System.currentTimeMillis());
			database.update("contacts", cv, "id = ?", new String[] { uri.getPathSegments().get(1) });
			break;
		case VCARD_ID:
			result = database.update("data", values, "cid = ?", new String[] { uri.getPathSegments().get(1) });
			break;
		case PERSONAL_PRESENCE:	
			result = database.update("pers_pres", values, selection, selectionArgs);
			break;
		case CONTACTS_ALL:
			result = database.update("contacts", values, selection, selectionArgs);
			break;
		case CHAT_ROW:
		case IM_MESSAGES:
		case UNREAD_NUMBER:
		case CHAT_DETAILS:
			return updateChat(uri,values,selection,selectionArgs);
		case HISTORY_URI:
		case MISSED_CALLS_URI:
		case INBOX_URI:
		case INBOX_NO_VOICEMAIL_URI:
		case VOICEMAILS_URI:
			result = database.update("comhistory", values, selection, selectionArgs);
			break;
		default:
			break;
		}
		return result;
	}
	/**
	 * Matches the URI again. Only sessions and messages can be updated; other chat codes return 0.
	 */
	public int updateChat(Uri uri, ContentValues values, String selection,String[] selectionArgs){
		switch(uriMatcher.match(uri)){
		case CHAT_ROW:
			return database.update("imsessions", values, selection, selectionArgs);
		case IM_MESSAGES:
			return database.update("immessages", values, selection, selectionArgs);		
		}
		return 0;
		
	}


	/**
	 * Searches for contacts whose lastMatch, fname or lname starts with the path's last segment,
	 * or that own a data row of one of the listed types whose data1 starts with it. For example,
	 * "Jo" becomes the pattern "jo%". The caller's projection, selection and arguments are not
	 * used.
	 */
	private Cursor queryContacts(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("contacts");
		String param = uri.getLastPathSegment().toLowerCase() + "%";
		// This replaces the table set two lines above. setDistinct collapses rows that the LEFT
		// JOIN repeats with identical selected values.
		qb.setTables("contacts LEFT JOIN data ON contacts.id = data.cid");
		qb.setDistinct(true);
		Cursor c = qb.query(database, new String[]{"contacts._id AS _id", "id", "fname", "lname", "company", "pnumber", "incall", "contacts.type AS type", "inlist", "act_id", "act_exp", "note", "avail", "idle", "caps", "imgver", "vcaver", "role", "vcardSync", "imgSync", "collaboration"}, "(lastMatch LIKE ? ) OR (fname LIKE ? ) OR ( lname LIKE ? ) OR ( data.type IN (8,9,10,11,12,13,100,3) AND data1 LIKE ? )", new String [] {param, param, param, param}, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}
	
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		Cursor c = queryImages(uri, null, null, null, null);
		byte[] data = null;
		if (c != null && c.getCount() > 0) {
			try {
				c.moveToFirst();
				data = c.getBlob(c.getColumnIndex("data"));
			} finally {
				c.close();
			}
		} else {
			// When no image row exists, the default avatar drawable is encoded as a JPEG at
			// quality 100, so the caller still gets a file.
			Bitmap bitmap = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.ic_voip_avatar_large_b)).getBitmap();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			data = stream.toByteArray();
		}
		
	    try {
	        // MODE_PRIVATE truncates the file, so each call replaces "<id>.jpg" in the app's files
	        // directory with the current bytes.
	        FileOutputStream	 fos = getContext().openFileOutput(uri.getPathSegments().get(1) + ".jpg", Context.MODE_PRIVATE);
			try {
				fos.write(data);
				fos.flush();
			} finally {
				fos.close();
			}
	        final String prefix = uri.getPathSegments().get(1) + ".jpg";
	        File f = new File(getContext().getFilesDir().getAbsolutePath() + "/");
	        // Finds the file just written by listing the files directory for names that start with
	        // "<id>.jpg", then opens the first match read-only.
	        File[] files = f.listFiles(new FileFilter() {
				
				@Override
				public boolean accept(File pathname) {
					if (pathname.getName().startsWith(prefix))
						return true;
					return false;
				}
			});
			return  ParcelFileDescriptor.open(files[0], ParcelFileDescriptor.MODE_READ_ONLY);

	    } catch (IOException e) {
	    	c.close();
	    	return null;
	    }
	}
	
	private Cursor queryInlistContacts(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Each read of the contact list asks ContactsManager for a sync with an empty query string
		// before the cached rows are returned.
		ContactsManager.getInstance().requestSyncQuery("");
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("contacts");
		// Falls back to ordering by fname when no sort order is given.
		String param = (sortOrder == null) || (sortOrder == "") ? "fname" : sortOrder;
		Cursor c = qb.query(database, projection, "inlist = 1", null, // the selection is fixed, so callers' arguments have nothing to bind
				null, null, param);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}
	
	/**
	 * Starts a vCard refresh when the contact's vcardSync is UPDATING, passing the stored vcaver,
	 * then returns the contact's detail rows in the listed types, ordered by type. The caller's
	 * sortOrder is not used.
	 */
	private Cursor queryContactDetails(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor vcardDBInfo = database.query("contacts", new String[] {"vcardSync", "vcaver"}, "id = ?", new String[] { uri.getPathSegments().get(1) }, null, null, null);
		if (vcardDBInfo != null) {
			try {
				if (vcardDBInfo.getCount() > 0) {
					vcardDBInfo.moveToFirst();
					if (SyncState.UPDATING.name().equals(vcardDBInfo.getString(vcardDBInfo.getColumnIndex("vcardSync")))) {
						// The lookup above uses the path id as given, while syncVcard receives it
						// lowercased.
						VcardSyncManager.getInstance().syncVcard(uri.getLastPathSegment().toLowerCase(), vcardDBInfo.getString(vcardDBInfo.getColumnIndex("vcaver")));
					}
				}
			} finally {
				if (vcardDBInfo != null) vcardDBInfo.close();
			}
		}
		if (vcardDBInfo != null) vcardDBInfo.close();
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("view_contact_details");
		// SQLiteQueryBuilder joins this escaped cid condition with any caller selection using AND,
		// so the caller can narrow the rows but cannot widen them past this contact.
		qb.appendWhere("cid = ");
		qb.appendWhereEscapeString(uri.getPathSegments().get(1));
		qb.appendWhere(" AND type IN (1,2,3,6,7,8,9,10,11,12,13,14,15,100,101)");
		Cursor c = qb.query(database, projection, selection, selectionArgs,
				null, null, "type");
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}
	
	private Cursor queryImages(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Like queryContactDetails, but for the avatar: if imgSync is UPDATING it asks
		// AvatarLoader for the image, then returns the images rows for the contact.
		Cursor imgDBInfo = database.query("contacts", new String[] {"imgSync", "imgver"}, "id = ?", new String[] { uri.getPathSegments().get(1) }, null, null, null);
		if (imgDBInfo != null) {
			try {
				if (imgDBInfo.getCount() > 0) {
					imgDBInfo.moveToFirst();
					if (SyncState.UPDATING.name().equals(imgDBInfo.getString(imgDBInfo.getColumnIndex("imgSync")))) {
						String cid = uri.getLastPathSegment().toLowerCase();
						// imgver is passed as null when the column is SQL NULL or holds the text
						// "null". For example, a stored "null" yields loadAvatar(cid, null), while
						// "3" yields loadAvatar(cid, "3").
						String imgver = !imgDBInfo.isNull(imgDBInfo.getColumnIndex("imgver")) && !"null".equals(imgDBInfo.getString(imgDBInfo.getColumnIndex("imgver"))) && imgDBInfo.getString(imgDBInfo.getColumnIndex("imgver")) != null ? imgDBInfo.getString(imgDBInfo.getColumnIndex("imgver")) : null;
						AvatarLoader.getInstance().loadAvatar(cid, imgver);
					}
				}
			} finally {
				if (imgDBInfo != null) imgDBInfo.close();
			}
		}
		if (imgDBInfo != null) imgDBInfo.close();
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("images");
		qb.appendWhere("cid = ");
		qb.appendWhereEscapeString(uri.getPathSegments().get(1));
		Cursor c = qb.query(database, projection, selection, selectionArgs,
				null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}
	
	/**
	 * Matches contacts whose fname or lname starts with the last path segment, using the same LIKE
	 * pattern as queryContacts. The results are copied into a MatrixCursor with the column names
	 * SearchManager expects.
	 */
	private Cursor querySuggestions(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String param = uri.getLastPathSegment().toLowerCase() + "%";
		String[] columns = new String[] { 
				  "fname || ' ' || lname AS suggest_text_1",
				  "pnumber AS suggest_text_2",
				  "id" 
				};
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("contacts LEFT JOIN data ON contacts.id = data.cid");
		qb.setDistinct(true);
		Cursor c = qb.query(database, columns, "((fname LIKE ? ) OR ( lname LIKE ? ))",
				new String [] {param, param}, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		
		MatrixCursor mc = new MatrixCursor (new String[] { "_id", "suggest_text_1", "suggest_text_2", "suggest_icon_1" });
		int count = 0;
		try {
			while (c.moveToNext()) {
				mc.addRow(
					new Object[] {
						count,
						c.getString(c.getColumnIndex("suggest_text_1")),
						c.getString(c.getColumnIndex("suggest_text_2")),
						Uri.withAppendedPath(imageUri, c.getString(c.getColumnIndex("id")))
					});
					count++;
			}
		} finally {
			c.close();
		}
		// The returned MatrixCursor has no notification URI, so suggestions do not refresh when
		// contacts change.
		return mc;
	}
	
	/**
	 * Plain read of pers_pres with the caller's arguments, registered on the request URI.
	 */
	private Cursor queryPersonalPresence(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("pers_pres");
		Cursor c = qb.query(database, projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

    private Cursor queryPersonalDetails(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        PresenceManager.getInstance().requestPresenceUpdate(true, false);
        Cursor imgDBInfo = database.query("pers_pres", null, "type = ?", new String[] {Integer.toString(999)}, null, null, null);
        if (imgDBInfo != null) {
            try {
                if (imgDBInfo.getCount() > 0) {
                    imgDBInfo.moveToFirst();
                    if (SyncState.UPDATING.name().equals(imgDBInfo.getString(imgDBInfo.getColumnIndex("data1")))) {
                        String cid = Preferences.getInstance().getUserIdentity();
                        // Versions come from Preferences and default to "1" when unset; the
                        // identity from getUserIdentity is used as the contact id for both loads.
                        String userPhotoVersion = Preferences.getInstance().getString(Preferences.SettingKey.UserPhotoVersion, "1");
                        AvatarLoader.getInstance().loadAvatar(cid, userPhotoVersion);
                    	VcardSyncManager.getInstance().syncVcard(cid, Preferences.getInstance().getString(Preferences.SettingKey.UserVcardVersion, "1"));
                        ContentValues values = new ContentValues();
                        // Overwrites data1 with the current time so later reads skip the refresh
                        // until something writes UPDATING again.
                        values.put("data1", System.currentTimeMillis());
                    	database.update("pers_pres", values, "type = ?", new String[] {Integer.toString(999)});
                    }
                }
            } finally {
                if (imgDBInfo != null) imgDBInfo.close();
            }
        }
        if (imgDBInfo != null) imgDBInfo.close();

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("view_personal_details");
        Cursor c = qb.query(database, projection, selection, selectionArgs, null, null, sortOrder);
        // Registered on vcardUri, so this cursor reloads when changes are announced on that base
        // URI.
        c.setNotificationUri(getContext().getContentResolver(), vcardUri);
        return c;
    }
	
	/**
	 * Same refresh steps as queryPersonalDetails, but the rows come from
	 * view_personal_details_no_fields.
	 */
	private Cursor queryPersonalDetailsNoFields(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		PresenceManager.getInstance().requestPresenceUpdate(true, false);
		Cursor imgDBInfo = database.query("pers_pres", null, "type = ?", new String[] {Integer.toString(999)}, null, null, null);
		if (imgDBInfo != null) {
			try {
				if (imgDBInfo.getCount() > 0) {
					imgDBInfo.moveToFirst();
					if (SyncState.UPDATING.name().equals(imgDBInfo.getString(imgDBInfo.getColumnIndex("data1")))) {
						String cid = Preferences.getInstance().getUserIdentity();
                        String userPhotoVersion = Preferences.getInstance().getString(Preferences.SettingKey.UserPhotoVersion, "1");
                        AvatarLoader.getInstance().loadAvatar(cid, userPhotoVersion);
						VcardSyncManager.getInstance().syncVcard(cid, Preferences.getInstance().getString(Preferences.SettingKey.UserVcardVersion, "1"));
						ContentValues cv = new ContentValues();
						cv.put("data1", System.currentTimeMillis());
						database.update("pers_pres", cv, "type = ?", new String[] {Integer.toString(999)});
					}
				}
			} finally {
				if (imgDBInfo != null) imgDBInfo.close();
			}
		}
		if (imgDBInfo != null) imgDBInfo.close();
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("view_personal_details_no_fields");
		Cursor c = qb.query(database, projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), vcardUri);
		return c;
	}
	
	/**
	 * Either merges an incoming message into the newest stored message of its session or inserts
	 * it as a new row. values must carry session, and also mType, cid and time whenever the
	 * session already has a message.
	 */
	private Uri insertImMessage (Uri uri,ContentValues values){
		
		long rowId;
		// "LIMIT 1" is appended to the order clause, so the cursor holds at most the newest
		// message of the session.
		Cursor TestRow = database.query("immessages", immessageColumns, "session = ? ", new String[]{values.getAsString("session")}, null, null, "time DESC LIMIT 1");
		try{
			if(TestRow != null && TestRow.getCount() ==1){
				TestRow.moveToFirst();
				//MERGE DATABASE ENTRY
				if(values.getAsString("mType").equals(TestRow.getString(TestRow.getColumnIndex("mType"))) && (values.getAsString("cid")).equals(TestRow.getString(TestRow.getColumnIndex("cid")))){
					if (values.getAsLong("time")< TestRow.getLong(TestRow.getColumnIndex("time"))){

						// Joins the texts with a newline and the ids with a comma. For example,
						// stored "hi"/"7" plus incoming "there"/"8" becomes "hi\nthere"/"7,8".
						values.put("mData", TestRow.getString(TestRow.getColumnIndex("mData"))+"\n"+values.getAsString("mData"));
						values.put("mId", TestRow.getString(TestRow.getColumnIndex("mId"))+","+values.getAsString("mId"));
						
						// The newest row is located by session and its own stored time. Because
						// values still holds the incoming time, the merged row takes that earlier
						// time.
						database.update("immessages", values, "session = ? AND time = ?", new String[]{values.getAsString("session"),TestRow.getString(TestRow.getColumnIndex("time"))});
						TestRow.close();
						return uri;
					}
						
				}
				
				
			}
		} finally{
			TestRow.close();
		}
		// Reached when the session has no messages or the merge conditions fail.
		rowId = database.insert("immessages", "", values);
		if(rowId >0) return ContentUris.withAppendedId(immessagesUri, rowId);
		
		// A failed insert returns the request URI rather than null.
		return uri;
		
	}
}
