/*
 * Exposes a communication history content authority whose reads and writes are all forwarded to
 * ContactsProvider's URIs. A UriMatcher maps the four paths to codes, and each operation switches
 * on that code to choose the target URI. Query results are registered for change notification on
 * ContactsProvider.historyUri, so a change to the history notifies all three filtered views.
 */
package com.evrizo.mobile.android.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class CommunicationHistoryProvider extends ContentProvider {

	/**
	 * Public URIs clients use for this authority; each path matches one code in uriMatcher.
	 */
	public static final Uri historyUri = Uri.parse("content://com.evrizo.mobile.android.uno.communication_history/history");
	public static final Uri missedCallsUri = Uri.parse("content://com.evrizo.mobile.android.uno.communication_history/missed_calls");
	public static final Uri voicemailsUri = Uri.parse("content://com.evrizo.mobile.android.uno.communication_history/voicemails");
	public static final Uri historyRawUri = Uri.parse("content://com.evrizo.mobile.android.uno.communication_history/history_raw");

	public enum HistoryType
	{
		MISSED_CALL,
		INCOMING_CALL,
		OUTGOING_CALL,
		VOICEMAIL,
		FAX,
		RECORDING,
		IM
	}

	/**
	 * Match codes returned by uriMatcher; NO_MATCH, used for any other URI, falls to the default
	 * branches.
	 */
	private static final int HISTORY = 1;
	private static final int MISSED_CALLS = 2;
	private static final int VOICEMAILS = 3;
	private static final int HISTORY_RAW = 4;
	private static final UriMatcher uriMatcher;
	static
	{
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.evrizo.mobile.android.uno.communication_history", "history", HISTORY);
		uriMatcher.addURI("com.evrizo.mobile.android.uno.communication_history", "missed_calls", MISSED_CALLS);
		uriMatcher.addURI("com.evrizo.mobile.android.uno.communication_history", "voicemails", VOICEMAILS);
		uriMatcher.addURI("com.evrizo.mobile.android.uno.communication_history", "history_raw", HISTORY_RAW);
	}

	@SuppressWarnings("null")
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)
	{
		// A query builder is created but not used; queries go to ContactsProvider
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Cursor cursor = null;

		// history_raw and unknown URIs both reach the default branch and throw.
		switch (uriMatcher.match(uri))
		{
		case HISTORY:
			cursor = getContext().getContentResolver().query(ContactsProvider.historyUri, projection, selection, selectionArgs, sortOrder);
			// Cursors from all three views watch the shared history URI, so a change made through
			// any of them refreshes every open list.
			cursor.setNotificationUri(getContext().getContentResolver(), ContactsProvider.historyUri);
			break;
		case MISSED_CALLS:
			cursor = getContext().getContentResolver().query(ContactsProvider.missedCallsUri, projection, selection, selectionArgs, sortOrder);
			cursor.setNotificationUri(getContext().getContentResolver(), ContactsProvider.historyUri);
			break;
		case VOICEMAILS:
			cursor = getContext().getContentResolver().query(ContactsProvider.voicemailsUri, projection, selection, selectionArgs, sortOrder);
			cursor.setNotificationUri(getContext().getContentResolver(), ContactsProvider.historyUri);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return cursor;
	}

	@Override
	public String getType(Uri uri)
	{
		// Unmatched URIs return null.
		switch (uriMatcher.match(uri))
		{
		case HISTORY:
			return "vnd.android.cursor.dir/vnd.evrizo.history";
		case MISSED_CALLS:
			return "vnd.android.cursor.dir/vnd.evrizo.history.missed_calls";
		case VOICEMAILS:
			return "vnd.android.cursor.dir/vnd.evrizo.history.voicemails";
		case HISTORY_RAW:
			return "vnd.android.cursor.dir/vnd.evrizo.history.history_raw";
		}

		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues)
	{
		ContentValues values;
		if (initialValues != null) {
			// The values are copied into a new ContentValues, and an empty set is sent when none
			// are given.
			values = new ContentValues(initialValues);
		}else {
			values = new ContentValues();
		}

		// The request URI is ignored: every insert goes to ContactsProvider.historyUri.
		Uri ret = getContext().getContentResolver().insert(ContactsProvider.historyUri, values);
		return ret;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int count = 0;

		switch (uriMatcher.match(uri))
		{
		// All three views delete from the whole history table; only the caller's selection limits
		// which rows go, since no view-specific filter is added here.
		case HISTORY:
		case MISSED_CALLS:
		case VOICEMAILS:
			count = getContext().getContentResolver().delete(ContactsProvider.historyUri, selection, selectionArgs);
			break;
		case HISTORY_RAW:
			count = getContext().getContentResolver().delete(ContactsProvider.historyRawUri, selection, selectionArgs);
			break;
		}

		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		// history_raw and unknown URIs are not updated and return 0.
		int count = 0;

		switch (uriMatcher.match(uri))
		{
		case HISTORY:
		case MISSED_CALLS:
		case VOICEMAILS:
			count = getContext().getContentResolver().update(ContactsProvider.historyUri, values, selection, selectionArgs);
			break;
		}

		return count;
	}

	@Override
	public boolean onCreate()
	{
		// No setup is needed because all data lives in ContactsProvider.
		return true;
	}
}
