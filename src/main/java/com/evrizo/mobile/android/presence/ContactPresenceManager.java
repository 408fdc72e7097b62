/*
 * Keeps locally stored contact rows in step with the server. refreshIfStale pulls a contact's info
 * when its stored timestamp is older than cacheTtlMillis, and the update methods push presence
 * changes as XML and write the server's reply back into the contacts provider. Staleness is
 * tracked in two maps keyed by contact id: timestamps holds the last refresh time, and inFlight
 * records whether a refresh is running. Both are concurrent because each refresh runs on its own
 * plain thread. URIs come from the Preferences server, domain and ticket, and when any of these is
 * empty no request is made.
 */
package com.evrizo.mobile.android.presence;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.Preferences.SettingKey;
import com.evrizo.mobile.android.contacts.json.ContactJsonCallback;
import com.evrizo.mobile.android.contacts.json.ContactJsonParser;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;
import com.evrizo.mobile.android.providers.ContactsProvider;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactPresenceManager {

	private String tag = ContactPresenceManager.class.getSimpleName();

	private static ContactPresenceManager instance;
	
	public static ContactPresenceManager getInstance() {
		
		if(instance == null)
			instance = new ContactPresenceManager();

		return instance;
	}
	
	/**
	 * True while a refresh for that contact id is running. The refresh thread sets it back to
	 * false when it ends, whatever the outcome.
	 */
	private ConcurrentHashMap<String, Boolean> inFlight;
	/**
	 * Last refresh time per contact id in epoch milliseconds, filled from the provider's timestamp
	 * column on first look-up and from the clock after each successful fetch.
	 */
	private ConcurrentHashMap<String, Long> timestamps;

	/**
	 * Age in milliseconds (20 seconds) after which a timestamp counts as stale; an age of exactly
	 * 20000 is still fresh because the check is strictly greater.
	 */
	public final long cacheTtlMillis = 20000;

	private final String contactsPath = "api/contacts/info/";
	
	private ContactPresenceManager() {
		timestamps = new ConcurrentHashMap<String, Long>();
		inFlight = new ConcurrentHashMap<String, Boolean>();
	}

	/**
	 * An empty id returns before any thread starts. When the contact is still fresh, no fetch runs
	 * and no callback is made. Any failure callbacks come on the new worker thread, not the main
	 * thread.
	 */
	public void refreshIfStale(final String contactId, Context context, final ContactCallback callback) {

		final ContentResolver resolver = context.getContentResolver();
		
		if(TextUtils.isEmpty(contactId)) {
			return;
		}
		
		// The put marks the contact busy and returns the prior flag in one atomic step, so a
		// second call made while a refresh runs returns at once. Only a prior true blocks; a prior
		// false or a missing entry lets the call through.
		Boolean visited = inFlight.put(contactId, true);
		visited = visited == null ? false : visited;

		if(visited) {
			return;
			
		} else {

			Thread th = new Thread(new Runnable() {

				public void run() {
					try {
					
					// The provider is queried only on the first check of a contact in this
					// process; later checks use the map alone.
					if(timestamps.get(contactId) == null) {

						Uri uri = Uri.withAppendedPath(ContactsProvider.rawContactsUri, "");

						Cursor cursor = resolver.query(
								uri, new String[] {
										"timestamp" }, "id = ?", new String[] { contactId }, null);

						if(cursor.moveToFirst()) {

							String timestampValue = cursor.getString(cursor.getColumnIndex("timestamp"));

							if(!TextUtils.isEmpty(timestampValue)) {

								try {
									// A non-numeric stored value is ignored and leaves no
									// timestamp, so the fetch below runs.
									long timestampLong = Long.parseLong(timestampValue);
									
									timestamps.put(contactId, timestampLong);

								} catch(NumberFormatException e) {
									//ignore
								}

							}

						}

						cursor.close();
						
					}

					Long timestamp = timestamps.get(contactId);
					
					if(timestamp != null) {
						// Example: a stored 100000 with now at 125000 gives 25000 > 20000, so a
						// fetch runs; with now at 115000 the age is 15000 and nothing happens.
						if(System.currentTimeMillis() - timestamp > cacheTtlMillis) {
							inFlight.put(contactId, true);
							fetchContactInfo(contactId, resolver, callback);
						}

					} else {
						inFlight.put(contactId, true);
						fetchContactInfo(contactId, resolver, callback);
					}
					
					} finally {
						// Runs even when the query or the fetch throws, so a failed refresh does
						// not leave the contact blocked for later calls.
						inFlight.put(contactId, false);
					}
				}

			});
			
			th.start();

		}
	}

	/**
	 * Spaces in the id become %20 because appendEncodedPath does not encode; other characters pass
	 * through unchanged. Returns null when server, domain or ticket is empty.
	 */
	private Uri buildInfoUri(String contactId) {

		String userContactId = contactId.replace(" ", "%20");

		String server = Preferences.getInstance().getString(SettingKey.ServerAddress, "");
		String domain = Preferences.getInstance().getString(SettingKey.UserDomain, "");
		String ticket = Preferences.getInstance().getString(SettingKey.Ticket, "");

		Uri presenceUri = null;

		if(!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(server) && !TextUtils.isEmpty(ticket)) {

			Uri baseUri = Uri.parse(server);
			Uri.Builder builder = baseUri.buildUpon();
			builder.appendEncodedPath(contactsPath + domain + "/" + userContactId);
			builder.appendQueryParameter("t", ticket);

			presenceUri = builder.build();

		}

		return presenceUri;

	}

	/**
	 * Runs on the refresh thread and blocks it for the request. On 200 the body goes to
	 * ContactJsonParser, and each parsed contact gets a timestamp of now, is written to the
	 * provider row contacts/<contactId>, and has that time cached, so a refreshIfStale within 20
	 * seconds skips the fetch. A null URI returns with no callback, while a non-200 status or an
	 * IOException calls onFailure.
	 */
	private void fetchContactInfo(final String contactId, final ContentResolver resolver, final ContactCallback callback) {

		Uri presenceUri = buildInfoUri(contactId);
		
		if(presenceUri != null) {

			try {

				HttpResponse resp = HttpClient.getInstance().get(presenceUri.toString());

				if(resp.getStatusCode() == 200) {

					ContactJsonParser.parseContact(resp.readBody(), new ContactJsonCallback() {
						@Override
						public void onContact(ContentValues contactValues) {

							long timestamp = System.currentTimeMillis();
							contactValues.put("timestamp", timestamp);

							resolver.update(Uri.withAppendedPath(ContactsProvider.contactsUri, contactId), contactValues, null, null);
							
							timestamps.put(contactId, timestamp);
							
							// Clears the busy flag before onSuccess, so a refreshIfStale called
							// from inside onSuccess is not turned away as busy; the finally block
							// in refreshIfStale clears the flag again.
							inFlight.put(contactId, false);
							
							callback.onSuccess();
						}

						@Override
						public void onParseError(JSONException e) {
							e.printStackTrace();
							callback.onFailure();
						}
					});

				} else {
					callback.onFailure();
				}

			} catch (IOException e) {
				callback.onFailure();
				e.printStackTrace();
			}

		}

	}
	
	/**
	 * The contact id is appended without replacing spaces, and an empty id returns null, as do
	 * empty settings.
	 */
	private Uri buildPresenceUri(String contactId) {
		
		String server = Preferences.getInstance().getString(SettingKey.ServerAddress, "");
		String domain = Preferences.getInstance().getString(SettingKey.UserDomain, "");
		String ticket = Preferences.getInstance().getString(SettingKey.Ticket, "");

		Uri presenceUri = null;

		if(!TextUtils.isEmpty(contactId)) {

			if(!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(server) && !TextUtils.isEmpty(ticket)) {

				Uri baseUri = Uri.parse(server);
				Uri.Builder builder = baseUri.buildUpon();
				builder.appendEncodedPath(contactsPath + domain + "/" + contactId + "/presence");
				builder.appendQueryParameter("t", ticket);

				presenceUri = builder.build();

			}

		}

		return presenceUri;

	}
	
	/**
	 * Elements are written in a fixed order: activity, note, role. expires and available appear
	 * only inside activity, so with a null activityId they are dropped; updateNote and updateRole
	 * pass expires "never", which therefore does not appear in the XML. Each null argument omits
	 * its element, so the document holds only the non-null fields.
	 */
	private String buildPresenceXml(String activityId, String role, String note, String expires, Boolean available) {
		
		StringBuilder xml = new StringBuilder();
		
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<presence xmlns=\"http://presence.example/user/contact/3.4\">");
		
		if(activityId != null) {
			xml.append("<activity><id>" + TextUtils.htmlEncode(activityId) + "</id>");

			if(expires != null) {
				xml.append("<expiration>" + TextUtils.htmlEncode(expires) + "</expiration>");
			}
			
			if(available != null) {
				// available is written as true or false through Boolean's string form and is not
				// escaped, since it can hold only those two values.
				xml.append("<available>" + available + "</available>");
			}
			
			xml.append("</activity>");
		}
		
		if(note != null) {
			xml.append("<note>");
			// a literal "]]>" in the note would close the CDATA section early, so it is split across two sections
			xml.append("<![CDATA[" + note.replace("]]>", "]]]]><![CDATA[>") + "]]>");
			xml.append("</note>");
		}
		
		if(role != null) {
			xml.append("<role>" + TextUtils.htmlEncode(role) + "</role>");
		}
		
		xml.append("</presence>");
		
		return xml.toString();
	}

	/**
	 * PUTs a note-only presence document for the contact. Any 200 reply counts as success: the
	 * body is returned even when it is not JSON or has no presence object, in which case the
	 * provider row is left unchanged but onSuccess still fires. callback must be non-null because
	 * onPostExecute calls it unconditionally.
	 */
	public void updateNote(final String contactId, final String note, final Context context, final ContactCallback callback) {
		
		AsyncTask<Void, Void, String> presenceTask = new AsyncTask<Void, Void, String>() {
			
			@Override
			protected String doInBackground(Void... params) {
				
				String resultContent = null;
				
				Uri presenceUri = buildPresenceUri(contactId);
				
				if(presenceUri != null) {
		
					try {
						
						HttpResponse resp = HttpClient.getInstance().put(presenceUri.toString(), buildPresenceXml(null, null, note, "never", null), "application/xml; charset=utf-8");
		
						if(resp.getStatusCode() == 200) {
					
							resultContent = resp.readBody();
							
							//update local contact database
							ContentValues contactValues = null;
							
							try {
								
								// optJSONObject gives null for a missing or non-object presence
								// field, which skips the provider update instead of throwing.
								JSONObject details = new JSONObject(resultContent).optJSONObject("presence");
								
								if(details != null) {
								
									contactValues = ContactJsonParser.presenceValues(details);
									ContentResolver resolver = context.getContentResolver();
				
									resolver.update(Uri.withAppendedPath(ContactsProvider.contactsUri, contactId), contactValues, null, null);
								
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
		
					} catch (IOException e) {
					}
	
				}
				
				return resultContent;
			}
			
			@Override
			protected void onPostExecute(String result) {
				
				if(result != null)
					callback.onSuccess();
				else
					callback.onFailure();
			}
		};
		
		presenceTask.execute();
 
	}
	
	/**
	 * Same flow as updateNote, but sends the activity id with its expiration and availability; a
	 * null activityId sends an empty presence element.
	 */
	public void updatePresence(final String contactId, final String activityId, final Boolean available, final String expires, 
							final Context context, final ContactCallback callback) {

		AsyncTask<Void, Void, String> presenceTask = new AsyncTask<Void, Void, String>() {
			
			@Override
			protected String doInBackground(Void... params) {
				
				String resultContent = null;
				
				Uri presenceUri = buildPresenceUri(contactId);
				
				if(presenceUri != null) {
				
					try {
						
						HttpResponse resp = HttpClient.getInstance().put(presenceUri.toString(), buildPresenceXml(activityId, null, null, expires, available), "application/xml; charset=utf-8");
						
						if(resp.getStatusCode() == 200) {
							
							resultContent = resp.readBody();
							
							//update local contact database
							ContentValues contactValues = null;
							
							try {
								
								JSONObject details = new JSONObject(resultContent).optJSONObject("presence");
								
								if(details != null) {
									contactValues = ContactJsonParser.presenceValues(details);
									
									ContentResolver resolver = context.getContentResolver();
									
									resolver.update(Uri.withAppendedPath(ContactsProvider.contactsUri, contactId), contactValues, null, null);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
		
						}
		
					} catch (IOException e) {
					}
	
				}
				
				return resultContent;
			}
			
			@Override
			protected void onPostExecute(String result) {
				
				if(result != null)
					callback.onSuccess();
				else
					callback.onFailure();
			}
		};

		presenceTask.execute();
	}
	
	/**
	 * Same flow as updateNote, but sends only the role element.
	 */
	public void updateRole(final String contactId, final String role, final Context context, final ContactCallback callback) {
		
		AsyncTask<Void, Void, String> presenceTask = new AsyncTask<Void, Void, String>() {

			protected String doInBackground(Void... params) {

				String resultContent = null;
				
				Uri presenceUri = buildPresenceUri(contactId);
				
				if(presenceUri != null) {
				
					try {
						
						HttpResponse resp = HttpClient.getInstance().put(presenceUri.toString(), buildPresenceXml(null, role, null, "never", null), "application/xml; charset=utf-8");
						
						if(resp.getStatusCode() == 200) {
							resultContent = resp.readBody();
							
							//update local contact database
							ContentValues contactValues = null;
							
							try {
								JSONObject details = new JSONObject(resultContent).optJSONObject("presence");
								
								if(details != null) {
									contactValues = ContactJsonParser.presenceValues(details);
									
									ContentResolver resolver = context.getContentResolver();
									resolver.update(Uri.withAppendedPath(ContactsProvider.contactsUri, contactId), contactValues, null, null);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}
						
					} catch (IOException e) {
					}
						
				}
				
				return resultContent;
			}
			
			@Override
			protected void onPostExecute(String result) {
				
				if(result != null)
					callback.onSuccess();
				else
					callback.onFailure();
			}

		};

		presenceTask.execute();
		
	}
}
