/*
 * Reads and changes the user's caller ID line settings over an HTTP API and turns the JSON replies
 * into CallerId objects and display strings. Every request URL comes from buildLineUrl, which
 * combines the server address, domain, user name and ticket stored in Preferences. fetchLines uses
 * the plain line path, while fetchCallerId and updateLine use the status path. Each network call
 * runs in an AsyncTask: the request and parsing happen in doInBackground, and the callback is
 * called from onPostExecute. Results are also kept on the one shared instance: fetchLines stores
 * the parsed list, and fetchCallerId stores the caller ID that getCurrentCallerId returns.
 */
package com.evrizo.mobile.android;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evrizo.mobile.android.Preferences.SettingKey;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallerIdManager
{
	private String tag = CallerIdManager.class.getSimpleName();
	/**
	 * Created lazily on the first getInstance call; the same object then holds the cached lines
	 * and current caller ID for every caller.
	 */
	private static CallerIdManager instance;
	/**
	 * the base path to the service api
	 */
	private final String basePath = "api/user/line/";

	/**
	 * Set only by fetchCallerId after a 200 reply whose body parses as a JSON object; null until
	 * then.
	 */
	private CallerId currentCallerId = null;

	/**
	 * Replaced by fetchLines after each 200 reply; it is written from the background thread of the
	 * task.
	 */
	private ArrayList<CallerId> lines = null;

	/**
	 * singleton
	 */
	private CallerIdManager(){}

	/**
	 * singleton
	 * @return CallerIdManager instance
	 */
	public static CallerIdManager getInstance()
	{
		if(instance == null)
			instance = new CallerIdManager();
		return instance;
	}

	/**
	 * enum for caller id types
	 */
	public enum CallerIdType{ANONYMOUS, ACD, ACD_LIGHT, ATTENDANT, SWITCHBOARD,
		/**
		 * The constant names are also the strings written to the "type" field by buildLineJson and
		 * matched by parseCallerId, so renaming a constant changes what is sent and recognised.
		 */
		OFFICE_FIXED, PRIVATE_FIXED, OFFICE_MOBILE, PRIVATE_MOBILE }

	/**
	 * build the line url
	 * @param useStatus <code>true</code> to append the status path
	 *
	 * @return the url, or null if server address, domain or ticket is missing
	 */
	private String buildLineUrl(boolean useStatus){

		// All four values use an empty default, so an unset key reads as an empty string.
		String serverAddress = Preferences.getInstance().
				getString(SettingKey.ServerAddress, "");

		String inDomain = Preferences.getInstance().
				getString(SettingKey.UserDomain,"");

		String userTicket = Preferences.getInstance().
				getString(SettingKey.Ticket, "");

		String userName = Preferences.getInstance().
				getString(SettingKey.UserName, "");

		// Only the domain, server address and ticket are required; userName is appended even when
		// it is empty.
		if(TextUtils.isEmpty(inDomain) ||
				TextUtils.isEmpty(serverAddress) ||
				TextUtils.isEmpty(userTicket))
			return null;
		// For domain d and user u this builds api/user/line/d/u, or api/user/line/d/u/status when
		// useStatus is true.
		StringBuilder sb = new StringBuilder(basePath);
		sb.append(inDomain);
		sb.append("/");
		sb.append(userName);

		if(useStatus){
			sb.append("/");
			sb.append("status");
		}

		Uri.Builder ub = (Uri.parse(serverAddress)).buildUpon();
		ub.appendEncodedPath(sb.toString());
		ub.appendQueryParameter("t", userTicket);

		return ub.build().toString();

	}

	/**
	 * Interface for callbacks
	 */
	public interface CallerIdCallback{
		/**
		 * fetchLines passes the full parsed list, fetchCallerId passes a one-element list, and
		 * updateLine passes an empty list.
		 */
		public void onSuccess(ArrayList<CallerId> response);
		public void onError(int errorCode,String errorMessage);
	}

	/**
	 * get all lines from server
	 * @param callback to notify of success or failure
	 */
	public void fetchLines(final CallerIdCallback callback){

		// The URL is built on the calling thread before the task starts, and it is null when a
		// required setting is missing.
		final String url = buildLineUrl(false);

		new AsyncTask<Void, Void, ArrayList<CallerId>>() {
			// These task fields carry the status and error body from doInBackground to
			// onPostExecute. If the request throws before a status is read, responseCode stays 0
			// and the callback gets onError(0, null).
			int responseCode = 0;
			String errorMessage = null;

			@Override
			protected ArrayList<CallerId> doInBackground(Void... params) {
				ArrayList<CallerId> callerIds = null;
				try {
					HttpResponse response =
							HttpClient.getInstance().get(url);
					responseCode = response.getStatusCode();
					if(responseCode == 200){
						String jsonResponse = response.readBody();
						// The shared lines field is replaced, and the same list object is handed
						// to the callback.
						lines = parseLines(jsonResponse);
						callerIds = lines;
					} else {
						// On any status other than 200, the response body text becomes the message
						// passed to onError.
						errorMessage = response.readBody();
					}
				} catch (IOException e) { /*Ignore*/ }
				return callerIds;
			}
			@Override
			protected void onPostExecute(ArrayList<CallerId> callerIds) {
				deliver(callerIds);
			}
			protected void deliver(ArrayList<CallerId> callerIds){
				// With no callback the result is simply dropped, but lines has already been
				// updated in doInBackground.
				if(callback == null){
					return;
				}
				// Success is decided by the status code alone; HTTP_OK is 200, the same value
				// tested in doInBackground.
				if(responseCode == HttpURLConnection.HTTP_OK){
					callback.onSuccess(callerIds);
				} else {
					callback.onError(responseCode, errorMessage);
				}

			}
		}.execute();
	}

	/**
	 * fetch the caller id for the user based on his preferences
	 * @param callback to deliver success or failure
	 */
	public void fetchCallerId(final CallerIdCallback callback){
		// Uses the status URL; the reply is read as a single JSON object rather than a list of
		// lines.
		final String url = buildLineUrl(true);
		new AsyncTask<Void, Void, ArrayList<CallerId>>() {
			int responseCode = 0;
			String errorMessage = null;
			@Override
			protected ArrayList<CallerId> doInBackground(Void... params) {
				ArrayList<CallerId> callerIds = null;
				try {
					HttpResponse response =
							HttpClient.getInstance().get(url);
					responseCode = response.getStatusCode();
					if(responseCode == 200){
						String jsonResponse = response.readBody();
						JSONObject jo;
						try {
							jo = new JSONObject(jsonResponse);
							callerIds = new ArrayList<>();
							// currentCallerId is set first and then wrapped in the single-element
							// list that onSuccess receives.
							currentCallerId = parseCallerId(jo);
							callerIds.add(currentCallerId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						errorMessage = response.readBody();
					}
				} catch (IOException e) { /*Ignore*/ }
				return callerIds;
			}
			@Override
			protected void onPostExecute(ArrayList<CallerId> callerIds) {
				deliver(callerIds);
			}
			protected void deliver(ArrayList<CallerId> callerIds){
				if(callback == null){
					return;
				}
				if(responseCode == HttpURLConnection.HTTP_OK){
					callback.onSuccess(callerIds);
				} else {
					callback.onError(responseCode, errorMessage);
				}

			}
		}.execute();
	}

	/**
	 * update caller id on server
	 * @param groupId the caller id group id
	 * @param type {@link com.evrizo.mobile.android.CallerIdManager.CallerIdType}
	 * @param callback to deliver success or failure
	 */
	public void updateLine(final int groupId,
			final CallerIdType type,
			final CallerIdCallback callback
			){
		// Same status URL as fetchCallerId, but sent as a PUT with a JSON body.
		final String url = buildLineUrl(true);
		new AsyncTask<Void, Void, Boolean>() {
			int statusCode = 0;
			String errorMessage = null;
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean success = false;
				try {
					// For example, groupId 3 with OFFICE_MOBILE gives the body
					// {"groupId":3,"type":"OFFICE_MOBILE"}.
					String body = buildLineJson(groupId, type);
					HttpResponse response = HttpClient.getInstance().
						put(url, body, "application/json; charset=utf-8");
					statusCode = response.getStatusCode();
					if(statusCode == 200){
						success = true;
					} else {
						errorMessage = response.readBody();
					}
				} catch (IOException e) {
					// An I/O failure passes its exception message to onError. statusCode stays 0
					// if the failure came before a status was read.
					errorMessage = e.getMessage();
				}
				return success;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				deliver(result);
			}

			protected void deliver(Boolean result){
				if(result == true){
					// Success carries no data, only an empty list.
					callback.onSuccess(new ArrayList<CallerId>());
				} else {
					callback.onError(statusCode, errorMessage);
				}
			}

		}.execute();
	}

	/**
	 * helper method to parse lines response
	 * @param json response
	 * @return parsed list
	 */
	public ArrayList<CallerId> parseLines(String json){
		// Returns an empty list, never null, when the JSON is invalid or matches none of the
		// accepted shapes.
		ArrayList<CallerId> result = new ArrayList<>();
		JSONObject allCallerId;
		try {
			allCallerId = new JSONObject(json);
			JSONArray lines = allCallerId.optJSONArray("lines");
			JSONArray line = null;

			// Three reply shapes are tried in this order: a top-level lines array, a lines object
			// wrapping a line array, or a top-level line array. For example,
			// {"lines":{"line":[{...}]}} takes the second branch.
			if(lines != null){
				for(int i = 0; i < lines.length(); i++){
					// An element that is not an object throws JSONException. That ends the
					// parsing, but the entries already added are still returned.
					JSONObject lineJson = lines.getJSONObject(i);
					result.add(parseCallerId(lineJson));
				}
			}
			else if(allCallerId.optJSONObject("lines") != null){
				line = allCallerId.optJSONObject("lines").
					optJSONArray("line");
				if(line != null){
					for(int i = 0; i < line.length(); i++){
						JSONObject lineJson = line.getJSONObject(i);
						result.add(parseCallerId(lineJson));
					}
				}
			}
			else if(allCallerId.optJSONArray("line") != null){
				line = allCallerId.optJSONArray("line");
				if(line != null){
					for(int i = 0; i < line.length(); i++){
						JSONObject lineJson = line.getJSONObject(i);
						result.add(parseCallerId(lineJson));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * helper method to parse single caller id
	 * @param jo JSONObject
	 * @return parsed {@link com.evrizo.mobile.android.CallerId}
	 * object instance
	 */
	public CallerId parseCallerId(JSONObject jo){
		// Every field is optional, and missing ones keep CallerId's defaults; a null jo yields an
		// empty CallerId.
		CallerId callerId = new CallerId();
		if(jo != null){
			try
			{
				// The server's groupId is stored as the priority. A value of the wrong kind throws
				// JSONException, which keeps the fields read before it and skips the ones after
				// it.
				if(jo.has("groupId"))
					callerId.setPriority(jo.getInt("groupId"));
				if(jo.has("type")){
					String callerIdType = jo.getString("type");
					// The type must equal a constant name exactly. An unknown or differently cased
					// value leaves the caller type unset, which getTypeLabel shows as the other
					// label.
					if(callerIdType.equals(CallerIdType.
							ACD.toString()))
						callerId.setCallerType(CallerIdType.ACD);
					else if(callerIdType.equals(CallerIdType.ACD_LIGHT.toString()))
						callerId.setCallerType(CallerIdType.ACD_LIGHT);
					else if(callerIdType.equals(CallerIdType.ANONYMOUS.toString()))
						callerId.setCallerType(CallerIdType.ANONYMOUS);
					else if(callerIdType.equals(CallerIdType.ATTENDANT.toString()))
						callerId.setCallerType(CallerIdType.ATTENDANT);
					else if(callerIdType.equals(CallerIdType.SWITCHBOARD.toString()))
						callerId.setCallerType(CallerIdType.SWITCHBOARD);
					else if(callerIdType.equals(CallerIdType.OFFICE_FIXED.toString()))
						callerId.setCallerType(CallerIdType.OFFICE_FIXED);
					else if(callerIdType.equals(CallerIdType.OFFICE_MOBILE.toString()))
						callerId.setCallerType(CallerIdType.OFFICE_MOBILE);
					else if(callerIdType.equals(CallerIdType.PRIVATE_FIXED.toString()))
						callerId.setCallerType(CallerIdType.PRIVATE_FIXED);
					else if(callerIdType.equals(CallerIdType.PRIVATE_MOBILE.toString()))
						callerId.setCallerType(CallerIdType.PRIVATE_MOBILE);
				}
				if(jo.has("number"))
					callerId.setNumber(jo.getString("number"));
				if(jo.has("name"))
					callerId.setName(jo.getString("name"));
				if(jo.has("active"))
					callerId.setActive(jo.getBoolean("active"));
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

		}
		return callerId;
	}

	/**
	 * helper method to build the line json
	 * @param groupId the caller id group id
	 * @param type {@link com.evrizo.mobile.android.CallerIdManager.CallerIdType}
	 * @return the json string
	 */
	private String buildLineJson(int groupId, CallerIdType type){
		JSONObject jLine = new JSONObject();

		try
		{
			jLine.put("groupId", groupId);
			// type.toString() gives the constant name, the same form that parseCallerId matches.
			jLine.put("type", type.toString());
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jLine.toString();
	}

	/**
	 * label describing the caller id type
	 */
	public String getTypeLabel(CallerId callerId, Context context){
		// With no context no string resource can be read, so an empty label is returned.
		if(context == null)
			return "";
		String typeLabel;
		// A null caller type, for example for a line parsed without a known "type", gets the
		// other label.
		if(callerId.getCallerType() == null)
			return context.getString(R.string.callerid_other);
		switch(callerId.getCallerType()){

		case ANONYMOUS:
			typeLabel = context.getString(R.string.callerid_anonymous);
			break;
		case PRIVATE_FIXED:
			typeLabel = context.getString(R.string.callerid_private_fixed);
			break;
		case OFFICE_FIXED:
			typeLabel = context.getString(R.string.callerid_office_fixed);
			break;
		case OFFICE_MOBILE:
		// Office and private mobile lines share a single mobile label.
		case PRIVATE_MOBILE:
			typeLabel = context.getString(R.string.callerid_mobile);
			break;

		case SWITCHBOARD:
			typeLabel = context.getString(R.string.callerid_switchboard);
			break;

		// ACD, ACD_LIGHT and ATTENDANT lines show the line's own name from the reply instead of a
		// fixed resource string.
		case ACD:
		case ACD_LIGHT:
		case ATTENDANT:{
			typeLabel = callerId.getName();
			break;
		}
		// Reached only for a constant added to the enum without its own case here.
		default:
			typeLabel = context.getString(R.string.callerid_other);
		}
		return typeLabel;
	}

	/**
	 * get caller id formatted string
	 * "number (type label)"
	 */
	public String getDisplayLabel(CallerId callerId, Context context)
	{
		// A null callerId gives an empty string.
		String callerIdLabel = "";
		if(callerId != null){
			// Anonymous lines show only the anonymous label, with no number. If the context is
			// null the result stays empty.
			if(callerId.getCallerType() == CallerIdType.ANONYMOUS){
				if(context != null)
					callerIdLabel = context.getString(R.string.callerid_anonymous);
			}
			else {
				String typeLabel = getTypeLabel(callerId, context);
				// For example, number 0123 with OFFICE_FIXED gives "0123 (" plus the office fixed
				// label plus ")". A null context gives "0123 ()" because getTypeLabel returns an
				// empty string.
				callerIdLabel = callerId.getNumber() + " (" + typeLabel + ")";
			}

		}
		return callerIdLabel;
	}

	/**
	 * Null until fetchCallerId has parsed a 200 reply.
	 */
	public CallerId getCurrentCallerId()
	{
		return currentCallerId;
	}

}
