/*
 * Talks to the server's presence schedule endpoints for the signed-in user or a named user,
 * loading, creating, replacing and deleting schedule events, and keeps one cached copy of loaded
 * schedules per account. Every request method first calls buildEventsUri, which reads server,
 * domain and ticket from Preferences and yields null when any is empty. In that case the method
 * returns at once and the callback is never called. Network work runs in an AsyncTask whose
 * doInBackground records the status code and error text in fields that onPostExecute then reads to
 * choose between onSuccess plus a result, or onError. Schedules cached by loadEvents under
 * future_schedules/ are read back through getFutureSchedules and getScheduleTimestamp.
 */
package com.evrizo.mobile.android.presence;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evrizo.mobile.android.CacheStorage;
import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.Preferences.SettingKey;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarPresenceManager { 
	
	private String tag = CalendarPresenceManager.class.getSimpleName();

	private String calendarId;
	private String timeZone;
	
	public String getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(String calendarId) {
		this.calendarId = calendarId;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	private static CalendarPresenceManager instance;
	
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static CalendarPresenceManager getInstance() {
		
		if(instance == null)
			instance = new CalendarPresenceManager();

		return instance;
	}
	
	/**
	 * Shared path prefix for the per-user presence resources and the timezones resource; it goes
	 * through appendEncodedPath, so it must stay already encoded and keep its trailing slash.
	 */
	private final String schedulePath = "api/contacts/v1/info/";
	
	/**
	 * Each constant carries a string form of a sync result, and toString returns that string
	 * rather than the constant name, so concatenating ExchangeSyncFailed yields
	 * calendar-sync-failed.
	 */
	public enum ExchangeSyncState {
		ExchangeSyncSuccessful("calendar-sync-successful"),
		ExchangeSyncFailed("calendar-sync-failed"),
		ExchangeSyncnotEnabled("calendar-sync-not-enabled"),
		ExchangeSyncCachedEventsOnly("calendar-sync-cached-events-only");
		
		private ExchangeSyncState(String syncString) {
			this.value = syncString;
		}

		private final String value;
		
		/**
		 * Null-safe, case-sensitive comparison against the carried string, not the constant name:
		 * ExchangeSyncFailed matches "calendar-sync-failed" but not "ExchangeSyncFailed".
		 */
		public boolean matches(String otherValue) {
			return otherValue == null ? false : value.equals(otherValue);
		}
		
		@Override
		public String toString() {
			return this.value;
		}
	}
	
	private CalendarPresenceManager() {
		calendarId = null;
		timeZone = null;
	}
	
	/**
	 * Reads the file that loadEvents wrote when given this account as cacheFile; a missing or
	 * empty file gives a new empty list without calling the parser.
	 */
	public List<PresenceEvent> getFutureSchedules(Context context, String account) {
		
		String fileName = "future_schedules/" + account;
		String futureSchedules = CacheStorage.getInstance(context).readFile(fileName);
		
		PresenceJson json = new PresenceJson();
		
		return TextUtils.isEmpty(futureSchedules) ? new ArrayList<PresenceEvent>() : json.parseEvents(futureSchedules);
	}
	
	/**
	 * Last-modified time of the same future_schedules/<account> file that getFutureSchedules
	 * reads, so a caller can tell how old the cached copy is.
	 */
	public Date getScheduleTimestamp(Context context, String account) {
		
		String fileName = "future_schedules/" + account;
		
		return CacheStorage.getInstance(context).getLastModified(fileName);
	}
	
	/**
	 * Calls deleteFile on the future_schedules path, which holds every account's cache file, and
	 * returns deleteFile's boolean; no schedule is read.
	 */
	public boolean hasFutureSchedules(Context context) {
		return CacheStorage.getInstance(context).deleteFile("future_schedules");
	}
	
	/**
	 * Returns null when server, domain or ticket is empty, and every caller then gives up without
	 * a callback. A null username falls back to the stored user name plus "@" plus the domain.
	 * Example: domain d, user u, eventId 42, startDate S and isRecurring true give the server URI
	 * with api/contacts/v1/info/d/u@d/presence/42 appended and query
	 * startDate=S&expandRecurrence=true&t=<ticket>.
	 */
	private Uri buildEventsUri(String username, String startDate, String endDate, String eventId, boolean isRecurring) {

		String server = Preferences.getInstance().getString(SettingKey.ServerAddress, "");
		String domain = Preferences.getInstance().getString(SettingKey.UserDomain, "");
		String ticket = Preferences.getInstance().getString(SettingKey.Ticket, "");

		if(username == null) {
			username = Preferences.getInstance().getString(SettingKey.UserName, "") + "@" + domain; 
		}

		Uri schedulesUri = null;

		if(!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(server) && !TextUtils.isEmpty(ticket)) {

			// <schedulePath><domain>/<user>/presence[/<eventId>]
			StringBuilder queryPath = new StringBuilder();
			// Username and eventId go through appendEncodedPath unchanged, so any characters
			// needing percent-encoding must be encoded by the caller; the query values below are
			// encoded by appendQueryParameter.
			queryPath.append(schedulePath).append(domain).append("/").append(username).append("/").append("presence");

			if(!TextUtils.isEmpty(eventId)) {
				queryPath.append("/").append(eventId);
			}

			Uri baseUri = Uri.parse(server);
			Uri.Builder builder = baseUri.buildUpon();
			
			builder.appendEncodedPath(queryPath.toString());
			
			if(!TextUtils.isEmpty(startDate)) {
				builder.appendQueryParameter("startDate", startDate);
			}
			
			if(!TextUtils.isEmpty(endDate)) {
				builder.appendQueryParameter("endDate", endDate);
			}

			// Only a true flag adds the parameter; false sends nothing rather than
			// expandRecurrence=false.
			if(isRecurring) {
				builder.appendQueryParameter("expandRecurrence", "true");
			}
			
			// The ticket is always the last parameter, and it is never empty here because that
			// case returned null above.
			builder.appendQueryParameter("t", ticket);

			schedulesUri = builder.build();

		}

		return schedulesUri;
	}
	
	/**
	 * Runs the request on the calling thread rather than in an AsyncTask, and only while the
	 * HasTimeZones flag is not true; once a 200 sets it, later calls do nothing. Only the status
	 * code is used, and the body is never read.
	 */
	public void fetchTimeZones() {
		
		if( !Preferences.getInstance().getBoolean(SettingKey.HasTimeZones, false) ) {
			String server = Preferences.getInstance().getString(SettingKey.ServerAddress, "");
			String ticket = Preferences.getInstance().getString(SettingKey.Ticket, "");
			
			Uri.Builder builder = Uri.parse(server).buildUpon();
			builder.appendEncodedPath( schedulePath + "timezones" );
			builder.appendQueryParameter("t", ticket);

			Uri timezoneUri = builder.build();
			
			try {
				// An IOException skips both branches and leaves HasTimeZones as it was, so the
				// next call tries again.
				HttpResponse resp = HttpClient.getInstance().get(timezoneUri.toString());
	
				if(resp.getStatusCode() == 200) {
					Preferences.getInstance().setBoolean(SettingKey.HasTimeZones, true);
				} else
					Preferences.getInstance().setBoolean(SettingKey.HasTimeZones, false);
				
			} catch (IOException e) {
			}
			
		} 
		
	}
	
	/**
	 * A start date earlier than now is raised to now before the URI is built; for example, a start
	 * of yesterday 08:00 UTC becomes the current UTC time while endDate is kept. When cacheFile is
	 * non-empty and context is non-null, a successful body is stored as
	 * future_schedules/<cacheFile>, which getFutureSchedules reads when given the same value as
	 * account.
	 */
	public void loadEvents(String startDate, String endDate, boolean isRecurring, final String cacheFile, final PresenceCallback callback, final Context context) {
		
		Date sday = CommonUtils.parseUtcDateTime(startDate);
		Date today = Calendar.getInstance().getTime();
		
		if(sday.before(today)) {
			startDate = CommonUtils.formatUtcDateTime(today);
		}

		Uri schedulesUri = buildEventsUri(null, startDate, endDate, null, isRecurring);
		
		// Missing settings mean no URI, so no task starts and the callback gets neither onSuccess
		// nor onError.
		if(schedulesUri == null) {
			return;
		}

		final String schedulesQueryUri = schedulesUri.toString();
		
		AsyncTask<Void, Void, ArrayList<PresenceEvent>> scheduleTask = new AsyncTask<Void, Void, ArrayList<PresenceEvent>>() {

			// Written by doInBackground and read by onPostExecute, which AsyncTask runs afterwards
			// on the main thread; if the request throws they stay 0 and null, so the caller gets
			// onError(0, null).
			int statusCode = 0;
			String errorMessage = null;

			protected ArrayList<PresenceEvent> doInBackground(Void... params) {
				
				ArrayList<PresenceEvent> events = null;
				
				try {

					HttpResponse resp = HttpClient.getInstance().get(schedulesQueryUri);

					statusCode = resp.getStatusCode();
					
					if(statusCode == 200) {
						
						String schedules = resp.readBody();
						
						// If ensureDirectory reports failure, the body is still parsed and
						// returned, just not cached. Caching happens before parsing, so the raw
						// body is stored even when parsing yields no events.
						if(!TextUtils.isEmpty(cacheFile) && context != null && CacheStorage.getInstance(context).ensureDirectory("future_schedules")) { 
							CacheStorage.getInstance(context).deleteFile("future_schedules/" + cacheFile);
							CacheStorage.getInstance(context).writeFile("future_schedules/" + cacheFile, schedules);
						}
						
						PresenceJson json = new PresenceJson();
						events = json.parseEvents(schedules);

					} else if(statusCode == 400) {
						errorMessage = resp.readBody();
					}

				} catch (IOException e) {
				}
				
				return events;
			}

			protected void onPostExecute(ArrayList<PresenceEvent> result) {
				
				if(callback == null)
					return;
				
				// onSuccess always comes before onEventsLoaded, and result comes straight from
				// parseEvents without a check here.
				if(statusCode == 200) {
					callback.onSuccess();
					callback.onEventsLoaded(result);
					
				} else {
					callback.onError(statusCode, errorMessage);
				}
			}

		};

		scheduleTask.execute();
	}
	
	/**
	 * Sends calEvent as JSON with PUT to the signed-in user's presence/<eventId> resource. On 200
	 * the reply is parsed into an event; if the reply is not valid JSON, the stack trace is
	 * printed and onEventLoaded receives null after onSuccess.
	 */
	public void postEventById(final String eventId, final PresenceEvent calEvent, final PresenceCallback callback) {

		Uri schedulesUri = buildEventsUri(null, null, null, eventId, false);
		
		if(schedulesUri == null) {
			return;
		}
		
		final String schedulesQueryUri = schedulesUri.toString();
		
		final PresenceJson json = new PresenceJson();
		
		final JSONObject jobject = json.toJson(calEvent);
		
		AsyncTask<Void, Void, PresenceEvent> scheduleTask = new AsyncTask<Void, Void, PresenceEvent>() {

			int statusCode = 0;
			String errorMessage = null;

			protected PresenceEvent doInBackground(Void... params) {
				
				PresenceEvent resultCalEvent = null;
				
				try {
					HttpResponse resp = HttpClient.getInstance().put(schedulesQueryUri, jobject.toString(), "application/json; charset=utf-8");
					statusCode = resp.getStatusCode();
					
					if(statusCode == 200) {
						
						JSONObject jsonReply = null;
						
						try {
						
							jsonReply = new JSONObject(resp.readBody());
						
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						if(jsonReply != null)
							resultCalEvent = json.parseEvent(jsonReply);

					} else if(statusCode == 400) {
						errorMessage = resp.readBody();
					}

				} catch (IOException e) {
					// Here an IOException passes its message to onError; statusCode stays 0 if the
					// failure came before a response.
					errorMessage = e.getMessage();
				}
				
				return resultCalEvent;
			}

			protected void onPostExecute(PresenceEvent result) {
				
				if(callback == null)
					return;
				
				if(statusCode == 200) {
					callback.onSuccess();
					callback.onEventLoaded(result);
					
				} else {
					callback.onError(statusCode, errorMessage);
				}
			}
		};

		scheduleTask.execute();
	}
	
	/**
	 * Same request as postEventById, but buildEventsUri uses the given username in place of the
	 * signed-in user when it is non-null.
	 */
	public void postEventForUser(final String username, final String eventId, final PresenceEvent calEvent, final PresenceCallback callback) {
		
		Uri schedulesUri = buildEventsUri(username, null, null, eventId, false);
		
		if(schedulesUri == null) {
			return;
		}
		
		final String url = schedulesUri.toString();
		
		final PresenceJson json = new PresenceJson();
		final JSONObject jobject = json.toJson(calEvent);
		
		AsyncTask<Void, Void, PresenceEvent> scheduleTask = new AsyncTask<Void, Void, PresenceEvent>() {

			int statusCode = 0;
			String errorMessage = null;

			protected PresenceEvent doInBackground(Void... params) {

				PresenceEvent resultCalEvent = null;

				try {
					
					HttpResponse resp = HttpClient.getInstance().put(url, jobject.toString(), "application/json; charset=utf-8");
					statusCode = resp.getStatusCode();

					if(statusCode == 200) {
						
						JSONObject jsonReply = null;
						
						try {
						
							jsonReply = new JSONObject(resp.readBody());
						
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						if(jsonReply != null)
							resultCalEvent = json.parseEvent(jsonReply);

					} else if(statusCode == 400) {
						errorMessage = resp.readBody();
					}

				} catch (IOException e) {
					errorMessage = e.getMessage();
				}

				return resultCalEvent;
			}

			protected void onPostExecute(PresenceEvent result) {

				if(callback == null)
					return;
								
				if(statusCode == 200) {
					callback.onSuccess();
					callback.onEventLoaded(result);
					
				} else {
					callback.onError(statusCode, errorMessage);
				}
			}

		};

		scheduleTask.execute();
		
	}

	/**
	 * POSTs calEvent as JSON to the signed-in user's presence collection, with no event id in the
	 * path; the server's reply event goes to onEventLoaded.
	 */
	public void postEvent(final PresenceEvent calEvent, final PresenceCallback callback) {

		Uri schedulesUri = buildEventsUri(null, null, null, null, false);
		
		if(schedulesUri == null) {
			return;
		}
		
		final String schedulesQueryUri = schedulesUri.toString();
		
		final PresenceJson json = new PresenceJson();
		
		final JSONObject jobject = json.toJson(calEvent);
		
		AsyncTask<Void, Void, PresenceEvent> scheduleTask = new AsyncTask<Void, Void, PresenceEvent>() {

			int statusCode = 0;
			String errorMessage = null;

			protected PresenceEvent doInBackground(Void... params) {
				
				PresenceEvent resultCalEvent = null;
				
				try {
					HttpResponse resp = HttpClient.getInstance().post(schedulesQueryUri, jobject.toString(), "application/json; charset=utf-8");
					statusCode = resp.getStatusCode();
					
					if(statusCode == 200) {
						
						JSONObject jsonReply = null;
						
						try {
						
							jsonReply = new JSONObject(resp.readBody());
						
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						if(jsonReply != null)
							resultCalEvent = json.parseEvent(jsonReply);

					} else if(statusCode == 400) {
						errorMessage = resp.readBody();
					}

				} catch (IOException e) {
					errorMessage = e.getMessage();
				}
				
				return resultCalEvent;
			}

			protected void onPostExecute(PresenceEvent result) {
				
				if(callback == null)
					return;
				
				if(statusCode == 200) {
					callback.onSuccess();
					callback.onEventLoaded(result);
					
				} else {
					callback.onError(statusCode, errorMessage);
				}
			}
		};

		scheduleTask.execute();
	}
	
	/**
	 * Sends a POST, not a PUT, to the given user's presence collection: the same request as
	 * postEvent but for username.
	 */
	public void putEventForUser(final PresenceEvent calEvent, final String username, final PresenceCallback callback) {

		Uri schedulesUri = buildEventsUri(username, null, null, null, false);
		
		if(schedulesUri == null) {
			return;
		}
		
		final String url = schedulesUri.toString();
		
		final PresenceJson json = new PresenceJson();
		final JSONObject jobject = json.toJson(calEvent);
		
		AsyncTask<Void, Void, PresenceEvent> scheduleTask = new AsyncTask<Void, Void, PresenceEvent>() {

			int statusCode = 0;
			String errorMessage = null;

			protected PresenceEvent doInBackground(Void... params) {
				
				PresenceEvent resultCalEvent = null;

				try {
					HttpResponse resp = HttpClient.getInstance().post(url, jobject.toString(), "application/json; charset=utf-8");

					statusCode = resp.getStatusCode();
					
					if(statusCode == 200) {
						
						JSONObject jsonReply = null;
						
						try {
						
							jsonReply = new JSONObject(resp.readBody());
						
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						if(jsonReply != null)
							resultCalEvent = json.parseEvent(jsonReply);

					} else if(statusCode == 400) {
						errorMessage = resp.readBody();
					}

				} catch (IOException e) {
					errorMessage = e.getMessage();
				}
				
				return resultCalEvent;
			}

			protected void onPostExecute(PresenceEvent result) {
				
				if(callback == null)
					return;
				
				if(statusCode == 200) {
					callback.onSuccess();
					callback.onEventLoaded(result);
					
				} else {
					callback.onError(statusCode, errorMessage);
				}
			}
		};

		scheduleTask.execute();
	}
	
	/**
	 * DELETEs presence/<eventId> for the signed-in user, with startDate as a query parameter when
	 * non-empty. The task's String result holds the body for 200 or 400, or the exception message,
	 * and only non-200 outcomes pass it on, through onError.
	 */
	public void deleteEvent(String eventId, String startDate, final PresenceCallback callback) {
		
		Uri schedulesUri = buildEventsUri(null, startDate, null, eventId, false);
		
		if(schedulesUri == null) {
			return;
		}
		
		final String url = schedulesUri.toString();
		
		AsyncTask<Void, Void, String> scheduleTask = new AsyncTask<Void, Void, String>() {
			int statusCode = 0;

			protected String doInBackground(Void... params) {
				
				String result = null;
				
				try {
					HttpResponse resp = HttpClient.getInstance().delete(url);
					statusCode = resp.getStatusCode();
					
					// Bodies of other statuses are not read, so for example a 404 gives
					// onError(404, null).
					if(statusCode == 200 || statusCode == 400)
						result = resp.readBody();

				} catch (IOException e) {
					result = e.getMessage();
				}

				return result;
			}

			protected void onPostExecute(String result) {
				
				if(callback == null)
					return;
				
				if(statusCode == 200) {
					callback.onSuccess();
					
				} else {
					callback.onError(statusCode, result);
				}
			}

		};

		scheduleTask.execute();
	}
	
	/**
	 * Same DELETE as deleteEvent, addressed to the given username's presence resource.
	 */
	public void deleteEventForUser(String username, String eventId, String startDate, final PresenceCallback callback) {
		
		Uri schedulesUri = buildEventsUri(username, startDate, null, eventId, false);
		
		if(schedulesUri == null) {
			return;
		}
		
		final String url = schedulesUri.toString();
		
		AsyncTask<Void, Void, String> scheduleTask = new AsyncTask<Void, Void, String>() {

			int statusCode = 0;

			protected String doInBackground(Void... params) {
				
				String result = null;

				try {
					HttpResponse resp = HttpClient.getInstance().delete(url);
					statusCode = resp.getStatusCode();
					
					if(statusCode == 200 || statusCode == 400)
						result = resp.readBody();

				} catch (IOException e) {
					result = e.getMessage();
				}

				return result;
			}

			protected void onPostExecute(String result) {
				
				if(callback == null)
					return;
				
				if(statusCode == 200) {
					callback.onSuccess();
					
				} else {
					callback.onError(statusCode, result);
				}
			}

		};

		scheduleTask.execute();
	}
	
	/**
	 * Same as loadEvents for the given user, but nothing is cached.
	 */
	public void loadEventsForUser(String username, String startDate, String endDate, 
			boolean isRecurring, final PresenceCallback callback, Context context) {
		
		// A past startDate is raised to now, the same as in loadEvents.
		Date sday = CommonUtils.parseUtcDateTime(startDate);
		Date today = Calendar.getInstance().getTime();
		
		if(sday.before(today)) {
			startDate = CommonUtils.formatUtcDateTime(today);
		}
		
		Uri schedulesUri = buildEventsUri(username, startDate, endDate, null, isRecurring);
		
		if(schedulesUri == null) {
			return;
		}
		
		final String schedulesQueryUri = schedulesUri.toString();
		
		AsyncTask<Void, Void, ArrayList<PresenceEvent>> scheduleTask = new AsyncTask<Void, Void, ArrayList<PresenceEvent>>() {

			int statusCode = 0;
			String errorMessage = null;

			protected ArrayList<PresenceEvent> doInBackground(Void... params) {

				ArrayList<PresenceEvent> events = null;
				
				try {

					HttpResponse resp = HttpClient.getInstance().get(schedulesQueryUri);

					statusCode = resp.getStatusCode();
					
					if(statusCode == 200) {
						
						String schedules = resp.readBody();
						
						PresenceJson json = new PresenceJson();
						// Parsed events go straight to the callback and nothing is written to
						// future_schedules, so getFutureSchedules never sees these results.
						events = json.parseEvents(schedules);

					} else if(statusCode == 400) {
						errorMessage = resp.readBody();
					}

				} catch (IOException e) {
				}
				
				return events;
			}

			protected void onPostExecute(ArrayList<PresenceEvent> result) {
				
				if(callback == null)
					return;
				
				if(statusCode == 200) {
					callback.onSuccess();
					callback.onEventsLoaded(result);
					
				} else {
					callback.onError(statusCode, errorMessage);
				}
			}

		};

		scheduleTask.execute();
	}

}
