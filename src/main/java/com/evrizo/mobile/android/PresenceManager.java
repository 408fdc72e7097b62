/*
 * Keeps the user's own presence in step with the server through a message-driven state machine
 * that runs on the main thread. Public calls and network results post Messages whose arg1 codes
 * (10 set, 11 fetch, 12 updated, 13 invalidated, 14 error, and 0 and 1 for notifications) reach
 * PresenceHandler. PresenceHandler picks a dispatch method by the current PresenceState.
 * setPresence and updatePresenceFromServer do HTTP on AsyncTasks and report back by posting codes
 * 12 or 14. A cursor over the personal presence rows is shared by the readers, and its content
 * observer re-arms the expiration timer when those rows change.
 */
package com.evrizo.mobile.android;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrizo.mobile.android.contacts.json.PresenceWriter;
import com.evrizo.mobile.android.contacts.json.VcardParserCallbackAPI3;
import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;
import com.evrizo.mobile.android.providers.ContactsProvider;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PresenceManager {
	public static String updatePresenceIntent = "INTENT_UPDATE_PRESENCE";
	/**
	 * Marks an expiration with no deadline; scheduleExpiration sets no timer when the stored
	 * expiration equals this value.
	 */
	private static String defaultExpiration = "never";
	private static PresenceManager instance;
	/**
	 * Starts as NOT_UPDATED, so the first fetch request (code 11) goes to the server.
	 */
	private PresenceState state = PresenceState.NOT_UPDATED;
	private Handler handler = new PresenceHandler(this);
	private Preferences settings;
	/**
	 * Opened once and kept open; updateFromIntent, scheduleExpiration and getCurrentActivity each
	 * rescan it from the start.
	 */
	private Cursor cursor;

	private enum PresenceState {
		UPDATED, SETTING_PRESENCE, UPDATING_PRESENCE, NOT_UPDATED
	}

	/**
	 * Opens the shared cursor and registers an observer whose callbacks are delivered through the
	 * handler, so the requery and rescheduling run on the main thread.
	 */
	private PresenceManager() {
		settings = Preferences.getInstance();
		cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.personalPresenceUri, null, null, null, null);

		cursor.registerContentObserver(new ContentObserver(handler) {
			@Override
			public void onChange(boolean selfChange) {
				// Requery comes first so scheduleExpiration reads the changed expiration rather
				// than the stale one.
				cursor.requery();
				scheduleExpiration();
			}
		});
	}

	/**
	 * Lazily creates the manager on first use; later calls return the same instance, with the same
	 * cursor and handler.
	 */
	public static PresenceManager getInstance() {
		if (instance == null) {
			instance = new PresenceManager();
		}
		return instance;
	}

	// ------------------------------------------------------
	// Public
	// ------------------------------------------------------

	public void updateFromIntent(Intent intent) {

		String activity = null;
		String expiration = null;
		String role = null;
		String note = null;
		boolean available = true;

		// Moving back ten positions puts a cursor that sits on one of its first ten rows before
		// the first row, so the scan below starts at row zero.
		cursor.move(-10);

		// Type 5 rows carry the activity (data1), availability (data2, 1 meaning true) and
		// expiration (data3); type 6 carries the role and type 4 the note. A later matching row
		// overwrites an earlier one.
		while (cursor.moveToNext()) {
			if (cursor.getInt(cursor.getColumnIndex("type")) == 5) {
				expiration = cursor.getString(cursor.getColumnIndex("data3"));
			}
			if (cursor.getInt(cursor.getColumnIndex("type")) == 5) {
				activity = cursor.getString(cursor.getColumnIndex("data1"));
			}
			if (cursor.getInt(cursor.getColumnIndex("type")) == 5) {
				available = cursor.getInt(cursor.getColumnIndex("data2")) == 1;
			}
			if (cursor.getInt(cursor.getColumnIndex("type")) == 6) {
				role = cursor.getString(cursor.getColumnIndex("data1"));
			}
			if (cursor.getInt(cursor.getColumnIndex("type")) == 4) {
				note = cursor.getString(cursor.getColumnIndex("data1"));
			}

		}
		// Only one of set_act, set_role or set_note is applied, in that order of priority, and the
		// other fields keep their stored values. For example, an intent with both set_role and
		// set_note changes only the role. set_timed is read only together with set_act.
		if (intent.hasExtra("set_act")) {
			activity = intent.getStringExtra("set_act");
			expiration = intent.hasExtra("set_timed") ? intent.getStringExtra("set_timed") : expiration;
			broadcastTestAction("act");
		} else if (intent.hasExtra("set_role")) {
			role = intent.getStringExtra("set_role");
			broadcastTestAction("role");
		} else if (intent.hasExtra("set_note")) {
			note = intent.getStringExtra("set_note");
			broadcastTestAction("note");
		}
		// Availability is applied whichever field was set; without the extra the stored flag is
		// kept.
		available = intent.hasExtra("set_availability") ? intent.getBooleanExtra("set_availability", true) : available;

		Message msg = Message.obtain();
		msg.arg1 = 10;
		msg.what = 10;
		msg.obj = buildPresenceXml(activity, expiration, role, note, available);
		// The extras travel with the message so setPresence can read forcePremappedDiversion and
		// broadcastTestInfo the test keys. With no extras, getData later returns an empty bundle
		// and the flag reads false.
		msg.setData(intent.getExtras());
		// Code 10 is handled after 300 ms by whichever dispatch method matches the state at that
		// moment, and every state starts a PUT for it.
		handler.sendMessageDelayed(msg, 300);
	}

	/**
	 * Posts code 11 only when logged in with a non-empty user name. Otherwise it reports the
	 * no-network text through showError, which posts code 14 and a failed broadcast.
	 */
	public void requestPresenceUpdate(boolean loggedIn, boolean forcedUpdate) {
		if (loggedIn && !settings.getString(Preferences.SettingKey.UserName, "").equals("")) {
			Message msg = Message.obtain();
			msg.arg1 = 11;
			msg.what = 11;
			// The forced flag matters only in UPDATED, where a forced request broadcasts success
			// to the autotest package instead of fetching again.
			msg.obj = forcedUpdate;
			handler.sendMessageDelayed(msg, 300);
		} else {
			showError(EvrizoApplication.getInstance().getResources().getString(R.string.notification_no_network));
		}
	}

	// ------------------------------------------------------
	// Server interaction
	// ------------------------------------------------------

	private void updatePresenceFromServer() {
		// Builds <server>/api/contacts/info/<domain>/<user>@<domain>/presence from the settings;
		// an empty setting leaves an empty segment.
		String uri = settings.getString(Preferences.SettingKey.ServerAddress, "") + "/api/contacts/info/" + settings.getString(Preferences.SettingKey.UserDomain, "") + "/"
				+ settings.getString(Preferences.SettingKey.UserName, "") + "@" + settings.getString(Preferences.SettingKey.UserDomain, "") + "/presence";

		// The t parameter is joined with & if the server address already holds a query string, and
		// with ? otherwise.
		if (uri.indexOf("?") == -1) {
			uri += "?t=" + settings.getString(Preferences.SettingKey.Ticket, "");
		} else {
			uri += "&t=" + settings.getString(Preferences.SettingKey.Ticket, "");
		}

		// Results reach the state machine only through posted messages; onPostExecute does no
		// work.
		new AsyncTask<String, Void, Void>() {

			int statusCode = 0;
			String lastError = null;

			@Override
			protected Void doInBackground(String... args) {

				String uri = args[0];

				try {
					HttpResponse status = HttpClient.getInstance().get(uri);
					statusCode = status.getStatusCode();
					if (statusCode == HttpURLConnection.HTTP_OK) {
						// A successful response cancels any notification of type 123887 before the
						// body is parsed.
						AppNotifier.getInstance(EvrizoApplication.getInstance()).cancelByType(123887);
						try {
							String json = status.readBody();
							JSONObject jsonTree = (JSONObject) new JSONTokener(json).nextValue();
							// notifyUpdated then posts code 12, which moves UPDATING_PRESENCE to
							// UPDATED and arms the expiration and invalidation timers.
							PresenceManager.this.parsePresence(jsonTree);
							notifyUpdated();
							broadcastSyncSucceeded();
						} catch (IOException e) {
							// A parse failure posts code 14. In UPDATING_PRESENCE that only
							// re-arms invalidation, so the state stays UPDATING and further fetch
							// requests are ignored until code 13 fires.
							String error = EvrizoApplication.getInstance().getResources().getString(R.string.error_http_response_parse_exception, e.getMessage());
							showError(error);
						} catch (JSONException e) {
							String error = EvrizoApplication.getInstance().getResources().getString(R.string.error_json_response_parse_exception, e.getMessage());
							showError(error);
						} catch (ApiException e) {
							String error = EvrizoApplication.getInstance().getResources().getString(R.string.error_json_response_parse_exception, e.getMessage());
							showError(error);
						}
					} else {
						// Client errors from 400 to 499 also broadcast HTTP_ERROR with this task's
						// class name and the status code.
						if (statusCode >= 400 && statusCode < 500) {
							Intent i = new Intent("HTTP_ERROR");
							i.putExtra("HTTP_ERROR", this.getClass().getName());
							i.putExtra("HTTP_ERROR_CODE", statusCode);
							EvrizoApplication.getInstance().sendBroadcast(i);
						}

						// The response body is inserted into the failed-to-connect text.
						String response = status.readBody();
						String error = EvrizoApplication.getInstance().getResources().getString(R.string.error_failed_to_connect_to_server, response);
						showError(error);
						broadcastSyncFailed(error);
					}

				} catch (IOException e) {
					// A connection failure is reported through showError too, with the exception
					// message as the text.
					String error = EvrizoApplication.getInstance().getResources().getString(R.string.error_failed_to_connect_to_server, e.getMessage());
					showError(error);
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				onFetched(result);
			}

			protected void onFetched(Void result) {

			};
		}.execute(uri);

		// Sent right after execute on the caller's thread, before the request has finished.
		broadcastSyncStarted();

	}

	/**
	 * Hands the presence member to PresenceWriter with the content resolver. A missing member
	 * (JSONException) or a NullPointerException is rethrown as ApiException, which the callers
	 * turn into an error message.
	 */
	private void parsePresence(JSONObject jsonTree) throws ApiException {
		try {

			PresenceWriter.writePresence((JSONObject) jsonTree.get("presence"), new VcardParserCallbackAPI3() {
				@Override
				public void onError(JSONException e) {

				}

				@Override
				public void onParsed() {

				}
			}, EvrizoApplication.getInstance().getContentResolver());

		} catch (NullPointerException e) {
			throw new ApiException(e.getMessage());
		} catch (JSONException e) {
			throw new ApiException(e.getMessage());
		}
	}

	/**
	 * Reads validationResult.field.code from a response body; any missing level throws
	 * JSONException.
	 */
	private String parseValidationError(JSONObject json) throws JSONException {
		JSONObject validationResult = json.getJSONObject("validationResult");
		JSONObject field = validationResult.getJSONObject("field");
		String code = field.getString("code");
		return code;
	}

	/**
	 * Posted from the worker thread but handled on the main looper.
	 */
	private void notifyUpdated() {
		Message msg = Message.obtain();
		msg.arg1 = 12;
		msg.what = 12;
		handler.sendMessage(msg);
	}

	/**
	 * The error text goes only into the failed broadcast; code 14 itself carries no text.
	 */
	private void showError(String error) {
		Message msg = Message.obtain();
		msg.arg1 = 14;
		msg.what = 14;
		handler.sendMessage(msg);

		broadcastSyncFailed(error);
	}

	/**
	 * Sends presenceXml by PUT to the presence URI with forcePremappedDiversion taken from extras.
	 * It runs for code 10 after the dispatch method has set SETTING_PRESENCE.
	 */
	private void setPresence(final String presenceXml, final Bundle extras) {

		broadcastSyncStarted();

		String uri = settings.getString(Preferences.SettingKey.ServerAddress, "") + "/api/contacts/info/" + settings.getString(Preferences.SettingKey.UserDomain, "") + "/"
				+ settings.getString(Preferences.SettingKey.UserName, "") + "@" + settings.getString(Preferences.SettingKey.UserDomain, "") + "/presence";

		if (uri.indexOf("?") == -1) {
			uri += "?t=" + settings.getString(Preferences.SettingKey.Ticket, "");
		} else {
			uri += "&t=" + settings.getString(Preferences.SettingKey.Ticket, "");
		}

		// Appending with & works because the t parameter above always opens a query string, giving
		// …/presence?t=<t>&forcePremappedDiversion=false when the extra is absent.
		uri += "&forcePremappedDiversion=" + extras.getBoolean("forcePremappedDiversion");

		final String uriFinal = uri;

		new AsyncTask<String, Void, Void>() {

			int statusCode = 0;
			String lastError = null;

			@Override
			protected Void doInBackground(String... args) {

				String uri = args[0];

				try {
					HttpResponse response = HttpClient.getInstance().put(uri, presenceXml, "application/xml");
					statusCode = response.getStatusCode();
					if (statusCode == HttpURLConnection.HTTP_OK) {
						AppNotifier.getInstance(EvrizoApplication.getInstance()).cancelByType(123887);
						// The state becomes UPDATED here on the worker thread, before the body is
						// parsed, so a later parse failure leaves it UPDATED and its code 14 is
						// only logged.
						PresenceManager.this.setState(PresenceState.UPDATED);
						try {
							String json = response.readBody();
							JSONObject jsonTree = (JSONObject) new JSONTokener(json).nextValue();
							PresenceManager.this.parsePresence(jsonTree);
							notifyUpdated();
							broadcastSyncSucceeded();
							// Reports which field was set, using the same key priority as
							// updateFromIntent.
							broadcastTestInfo(extras);
						} catch (IOException e) {
							String error = EvrizoApplication.getInstance().getResources().getString(R.string.error_http_response_parse_exception, e.getMessage());
							showError(error);
						} catch (JSONException e) {
							String error = EvrizoApplication.getInstance().getResources().getString(R.string.error_json_response_parse_exception, e.getMessage());
							showError(error);
						} catch (ApiException e) {
							String error = EvrizoApplication.getInstance().getResources().getString(R.string.error_json_response_parse_exception, e.getMessage());
							showError(error);
						}
					} else {
						// Stays empty unless a 400 body yields a validation code; this code, not
						// the error text, becomes the reason in the failed broadcast below.
						String code = "";
						if (statusCode == 400) {
							// The validation code is optional; leave it empty when it cannot be read
							try {
								String json = response.readBody();
								JSONObject jsonTree = (JSONObject) new JSONTokener(json).nextValue();
								code = PresenceManager.this.parseValidationError(jsonTree);
							} catch (IOException e) {
							} catch (JSONException e) {
							}
						}

						// NOT_UPDATED is set before showError posts code 14, so the handler only
						// logs that message; notifySetFailed then posts code 1 to show the failure
						// notification.
						PresenceManager.this.setState(PresenceState.NOT_UPDATED);
						String error = EvrizoApplication.getInstance().getResources().getString(R.string.error_failed_setting_presence, response.getStatusMessage());
						showError(error);
						notifySetFailed();
						broadcastSyncFailed(code);
					}

				} catch (IOException e) {
					// A network failure also ends in NOT_UPDATED, and the failed broadcast from
					// showError carries the error text.
					PresenceManager.this.setState(PresenceState.NOT_UPDATED);
					String error = EvrizoApplication.getInstance().getResources().getString(R.string.error_failed_setting_presence, e.getMessage());
					showError(error);
					notifySetFailed();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				onFetched(result);
			}

			protected void onFetched(Void result) {

			};
		}.execute(uriFinal);

	}

	/**
	 * Activity id, expiration and role are always emitted and escaped; the note is emitted only
	 * when non-null, inside CDATA. available is written as true or false, and idle is always
	 * false.
	 */
	private String buildPresenceXml(String activity, String expiration, String role, String note, boolean available) {
		StringBuilder xmlBuilder = new StringBuilder();
		xmlBuilder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xmlBuilder.append("<presence xmlns=\"http://vendor.example/user/contact/3.4\">");
		xmlBuilder.append("<activity><id>" + escapeXml(activity) + "</id><expiration>" + escapeXml(expiration) + "</expiration><available>" + available + "</available></activity>");
		if (note != null) {
			xmlBuilder.append("<note>");
			// Each ]]> in the note is split across two CDATA sections so it cannot end the section
			// early: a]]>b becomes <![CDATA[a]]]]><![CDATA[>b]]>, which parses back to a]]>b.
			xmlBuilder.append("<![CDATA[" + note.replace("]]>", "]]]]><![CDATA[>") + "]]>");
			xmlBuilder.append("</note>");
		}
		xmlBuilder.append("<role>" + escapeXml(role) + "</role>");
		xmlBuilder.append("<idle>false</idle>");
		xmlBuilder.append("</presence>");
		return xmlBuilder.toString();
	}

	// Escapes markup characters for element content; null stays null
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// & must be replaced first. Otherwise the & in &lt; would be escaped again into &amp;lt;.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ------------------------------------------------------
	// Expiration
	// ------------------------------------------------------
	private void scheduleExpiration() {
		// Only one expiration timer is pending at a time; any earlier one is dropped before the
		// new deadline is read.
		handler.removeMessages(0);

		Message msg = Message.obtain();
		msg.arg1 = 0;
		msg.what = 0;
		msg.obj = "Your activity expired";

		String expiration = defaultExpiration;

		// Takes data3 of the first type 5 row; with no such row the value stays never and no timer
		// is set.
		cursor.move(-10);
		while (cursor.moveToNext()) {
			if (cursor.getInt(cursor.getColumnIndex("type")) == 5) {
				expiration = cursor.getString(cursor.getColumnIndex("data3"));
				break;
			}
		}

		Logger2.debug("evrizo.debug", "PersonalPresenceManager Setting new timeout " + expiration);

		// Example: an expiration ten minutes ahead gives a timeout of about 600000 ms and posts
		// code 0 then. An expiration already past gives zero or less, and nothing is posted.
		if (!expiration.equals(defaultExpiration)) {
			long expireTime = CommonUtils.parseUtcDateTime(expiration).getTime();
			long now = System.currentTimeMillis();
			long timeout = expireTime - now;
			if (timeout > 0) {
				handler.sendMessageDelayed(msg, timeout);
			}
		}
	}

	private void scheduleInvalidation() {

		// Replacing any pending code 13 makes the deadline count from the latest call.
		handler.removeMessages(13);

		Message msg = Message.obtain();
		msg.arg1 = 13;
		msg.what = 13;
		msg.obj = "presence invalidated";

		// The delay comes from the TimeoutUpdateFromServer setting, 30000 ms by default. When it
		// fires, code 13 moves UPDATED, UPDATING_PRESENCE or SETTING_PRESENCE back to NOT_UPDATED,
		// so the next code 11 fetches again.
		int timeout = Integer.parseInt(Preferences.getInstance().getString(Preferences.SettingKey.TimeoutUpdateFromServer, "30000"));

		handler.sendMessageDelayed(msg, timeout);

	}

	private void notifySetFailed() {
		// Dropping any pending code 1 merges failures that come within 300 ms of each other into
		// one notification.
		handler.removeMessages(1);

		Message msg = Message.obtain();
		msg.arg1 = 1;
		msg.what = 1;
		msg.obj = "Failed to set presence";

		handler.sendMessageDelayed(msg, 300);
	}

	// ------------------------------------------------------
	// State machine
	// ------------------------------------------------------
	private static class PresenceHandler extends Handler {
		/**
		 * Held weakly so pending messages do not keep the manager reachable; a cleared reference
		 * drops the message.
		 */
		private final WeakReference<PresenceManager> manager;

		PresenceHandler(PresenceManager manager) {
			// Binding to the main looper lets worker threads post here while every dispatch runs
			// on the main thread.
			super(Looper.getMainLooper());
			this.manager = new WeakReference<PresenceManager>(manager);
		}

		@Override
		public void handleMessage(Message msg) {

			PresenceManager presence = manager.get();

			if (presence == null) {
				return;
			}

			// Codes 0 and 1 only show notifications, the same in every state, and return before
			// the state dispatch. If UserConfigManager does not know the current activity,
			// SessionException triggers a configuration update instead.
			switch (msg.arg1) {
			case 0:
				try {
					AppNotifier.getInstance(EvrizoApplication.getInstance()).show(
							3,
							EvrizoApplication.getInstance().getString(R.string.notification_presence_expired),
							EvrizoApplication.getInstance().getString(R.string.notification_presence_expired),
							UserConfigManager.getInstance().getActivity(presence.getCurrentActivity()).getDescription(),
							System.currentTimeMillis(), null);
				} catch (SessionException e) {
					Logger2.debug("evrizo.debug", "Updating due to unknown activity");
					UserConfigManager.getInstance().requestUpdate();
				}
				return;
			case 1:
				try {
					AppNotifier.getInstance(EvrizoApplication.getInstance()).show(
							3,
							EvrizoApplication.getInstance().getString(R.string.notification_failed_setting_presence),
							EvrizoApplication.getInstance().getString(R.string.notification_failed_setting_presence),
							UserConfigManager.getInstance().getActivity(presence.getCurrentActivity()).getDescription(),
							System.currentTimeMillis(), "error");
				} catch (SessionException e) {
					Logger2.debug("evrizo.debug", "Updating due to unknown activity");
					UserConfigManager.getInstance().requestUpdate();
				}
				return;
			}

			// All other codes go to the dispatch method for the current state, which may change
			// the state and start network work.
			switch (presence.state) {
			case NOT_UPDATED:
				presence.dispatchNotUpdated(msg);
				break;
			case SETTING_PRESENCE:
				presence.dispatchSetting(msg);
				break;
			case UPDATED:
				presence.dispatchUpdated(msg);
				break;
			case UPDATING_PRESENCE:
				presence.dispatchUpdating(msg);
			default:
				break;
			}
		}
	}

	/**
	 * Data is fresh here, so a fetch (11) is ignored. Code 13 from the invalidation timer drops
	 * back to NOT_UPDATED so the next fetch reaches the server. Code 14 is only logged.
	 */
	private void dispatchUpdated(Message msg) {
		switch (msg.arg1) {
		case 10:
			setState(PresenceState.SETTING_PRESENCE);
			setPresence((String) msg.obj, msg.getData());
			break;
		case 11:
			Logger2.debug("evrizo.debug", "PersonalPresenceManager Ignoring event UPDATE. Allready up to date");
			// Unboxes the forcedUpdate flag that requestPresenceUpdate stored in msg.obj.
			if ((Boolean) msg.obj) {
				broadcastTestSucceeded();
			}
			break;
		case 12:
			setState(PresenceState.UPDATED);
			scheduleExpiration();
			scheduleInvalidation();
			break;
		case 13:
			setState(PresenceState.NOT_UPDATED);
			break;
		default:
			Logger2.debug("evrizo.debug", "PersonalPresenceManager unknown event");
			break;
		}
	}

	/**
	 * The only state in which code 11 starts a fetch; code 13 needs no change here.
	 */
	private void dispatchNotUpdated(Message msg) {
		switch (msg.arg1) {
		case 10:
			setState(PresenceState.SETTING_PRESENCE);
			setPresence((String) msg.obj, msg.getData());
			break;
		case 11:
			setState(PresenceState.UPDATING_PRESENCE);
			updatePresenceFromServer();
			break;
		case 12:
			setState(PresenceState.UPDATED);
			scheduleInvalidation();
			scheduleExpiration();
			break;
		case 13:
			break;
		default:
			Logger2.debug("evrizo.debug", "PersonalPresenceManager unknown event");
			break;
		}
	}

	/**
	 * While a fetch is in flight, further fetch requests are dropped but push the invalidation
	 * deadline back. An error (14) also re-arms invalidation, so the state returns to NOT_UPDATED
	 * when that timer fires.
	 */
	private void dispatchUpdating(Message msg) {
		switch (msg.arg1) {
		case 10:
			setState(PresenceState.SETTING_PRESENCE);
			setPresence((String) msg.obj, msg.getData());
			break;
		case 11:
			Logger2.debug("evrizo.debug", "PersonalPresenceManager Ignoring event UPDATE. Allready updating");
			scheduleInvalidation();
			break;
		case 12:
			setState(PresenceState.UPDATED);
			scheduleInvalidation();
			scheduleExpiration();
			break;
		case 13:
			setState(PresenceState.NOT_UPDATED);
			break;
		case 14:
			scheduleInvalidation();
			break;
		default:
			Logger2.debug("evrizo.debug", "PersonalPresenceManager unknown event");
			break;
		}
	}

	/**
	 * While a PUT is in flight, fetches and updates are ignored, and errors and invalidation
	 * return to NOT_UPDATED. A new code 10 starts another PUT.
	 */
	private void dispatchSetting(Message msg) {
		switch (msg.arg1) {
		case 10:
			setState(PresenceState.SETTING_PRESENCE);
			setPresence((String) msg.obj, msg.getData());
			break;
		case 11:
		case 12:
			break;
		case 13:
			setState(PresenceState.NOT_UPDATED);
			break;
		case 14:
			setState(PresenceState.NOT_UPDATED);
			break;
		default:
			Logger2.debug("evrizo.debug", "PersonalPresenceManager unknown event");
			break;
		}
	}

	/**
	 * Called from the handler on the main thread and also from setPresence's worker thread.
	 */
	private void setState(PresenceState newState) {
		state = newState;
	}

	/**
	 * Returns data1 of the first type 5 row, or an empty string when there is none; the
	 * notifications for codes 0 and 1 look up their description with it.
	 */
	public String getCurrentActivity() {
		String currentActivity = "";
		cursor.move(-10);
		while (cursor.moveToNext()) {
			if (cursor.getInt(cursor.getColumnIndex("type")) == 5) {
				currentActivity = cursor.getString(cursor.getColumnIndex("data1"));
				break;
			}
		}

		return currentActivity;
	}

	/**
	 * The state extra is 256 for started, 257 for succeeded and 258 for failed; the sync
	 * broadcasts carry the activity list under acts.
	 */
	private void broadcastSyncStarted() {
		Intent intent = new Intent("PRESENCE_SYNC_STATE");
		intent.putExtra("state", 256);
		intent.putParcelableArrayListExtra("acts", UserConfigManager.getInstance().getActivityList());
		EvrizoApplication.getInstance().sendBroadcast(intent);
	}

	private void broadcastSyncFailed(String reason) {
		Intent intent = new Intent("PRESENCE_SYNC_STATE");
		intent.putExtra("state", 258);
		intent.putExtra("reson", reason);
		intent.putParcelableArrayListExtra("acts", UserConfigManager.getInstance().getActivityList());
		EvrizoApplication.getInstance().sendBroadcast(intent);
	}

	private void broadcastSyncSucceeded() {
		Intent intent = new Intent("PRESENCE_SYNC_STATE");
		// Unlike the started and failed broadcasts, success is limited to this app's package.
		intent.setPackage(EvrizoApplication.getInstance().getPackageName());
		intent.putExtra("state", 257);
		intent.putParcelableArrayListExtra("acts", UserConfigManager.getInstance().getActivityList());
		EvrizoApplication.getInstance().sendBroadcast(intent);
	}

	private void broadcastTestSucceeded() {
		Intent intent = new Intent("PRESENCE_SYNC_STATE");
		intent.putExtra("state", 257);
		// Test broadcasts go only to the autotest package.
		intent.setPackage("com.evrizo.mobile.android.autotest");
		intent.putParcelableArrayListExtra("acts", UserConfigManager.getInstance().getActivityList());
		EvrizoApplication.getInstance().sendBroadcast(intent);
	}

	private void broadcastTestInfo(Bundle extras) {

		if (extras.containsKey("set_act")) {
			Intent intent = new Intent("PRESENCE_SYNC_STATE");
			intent.putExtra("state", 257);
			intent.putExtra("testInfo", "act");
			intent.setPackage("com.evrizo.mobile.android.autotest");
			EvrizoApplication.getInstance().sendBroadcast(intent);
		} else if (extras.containsKey("set_role")) {

			Intent intent = new Intent("PRESENCE_SYNC_STATE");
			intent.putExtra("state", 257);
			intent.putExtra("testInfo", "role");
			intent.setPackage("com.evrizo.mobile.android.autotest");
			EvrizoApplication.getInstance().sendBroadcast(intent);

		} else if (extras.containsKey("set_note")) {

			Intent intent = new Intent("PRESENCE_SYNC_STATE");
			intent.putExtra("state", 257);
			intent.putExtra("testInfo", "note");
			intent.setPackage("com.evrizo.mobile.android.autotest");
			EvrizoApplication.getInstance().sendBroadcast(intent);

		}

	}

	private void broadcastTestAction(String action) {

			// Sent with state 256 when updateFromIntent picks a field, before any request is made.
			Intent intent = new Intent("PRESENCE_SYNC_STATE");
			intent.putExtra("state", 256);
			intent.putExtra("testInfo", action);
			intent.setPackage("com.evrizo.mobile.android.autotest");
			EvrizoApplication.getInstance().sendBroadcast(intent);

	}

}
