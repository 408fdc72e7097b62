/*
 * Sends Volley requests to the user's collaboration and conference endpoints and reports results
 * through listeners or callbacks. Every URL is built from the stored server address, domain, user
 * name and ticket, so those preferences must be set before any call. A binder can be created alone
 * or, through createBinderWithParticipants, created and then given team users in a second request
 * chained from the first reply. Fetched credentials are written into preferences, and error bodies
 * are checked for a participant-limit reply that becomes a localized message.
 */
package com.evrizo.mobile.android.belrazo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.evrizo.mobile.android.CollaborationHelper;
import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.Preferences.SettingKey;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.conference.Participant;
import com.evrizo.mobile.android.belrazo.error.ErrorResponse;
import com.evrizo.mobile.android.rx.cache.JsonPostRequest;
import com.evrizo.mobile.android.rx.cache.RequestManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollaborationApi {

    /**
     * Lazily created singleton; only the first caller's context is used to get the request queue,
     * and later contexts are ignored.
     */
    private static CollaborationApi instance;

    public static CollaborationApi getInstance(Context context) {
        if (instance == null) {
            instance = new CollaborationApi(context);
        }
        return instance;
    }

    /**
     * Shared queue from RequestManager; every request in this class is added here and runs
     * asynchronously, reporting to the listeners given.
     */
    private RequestQueue queue;

    private CollaborationApi(Context ctx) {
        queue = RequestManager.getInstance(ctx).getRequestQueue();
        binder = new Placeholder();
    }

    /**
     * Error codes from createBinderWithParticipants: the HTTP status, or 500 with no network
     * response, when creation fails; 0 with a limit message or 1 with an empty message when adding
     * users fails.
     */
    public interface ResultCallback2 {
        void onSuccess(String binderId);
        void onError(int errorCode, String errorMessage);
    }

    /**
     * Posts a new binder to .../{domain}/{user}/binder?t={ticket}; the listener gets the raw
     * reply, which Binder2.fromJson reads under its data key.
     */
    public void createBinder(boolean stream, String name,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Binder2 bin;
        // With stream true the body carries the binder-type tag; with false it carries only the
        // name and an empty tags array, since Binder2's stream flag is not serialized.
        if (stream) {
            bin = Binder2.createStreamTagged(name);
        } else {
            bin = Binder2.createStream(name);
        }
        // Missing preferences fall back to empty strings, giving a URL with empty segments rather
        // than an exception.
        String url = Preferences.getInstance().getString(SettingKey.ServerAddress, "") + "/api/collaboration/" +
                Preferences.getInstance().getString(SettingKey.UserDomain, "") + "/" +
                Preferences.getInstance().getString(SettingKey.UserName, "") + "/binder?t=" +
                Preferences.getInstance().getString(SettingKey.Ticket, "");
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST,
                url, bin.toJson(),
                listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        queue.add(postRequest);
    }

    /**
     * Posts the participant list to .../{binderId}/addteamuser; an empty list still sends an empty
     * users array.
     */
    public void addTeamUsers(String binderId, List<Participant> participants,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JSONArray users = new JSONArray();
        // The body is {"users": [...]}, with one BelrazoUser object per participant in list order.
        for (Participant p : participants) {
            users.put(new BelrazoUser(p).toJson());
        }
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.putOpt("users", users);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = Preferences.getInstance().getString(SettingKey.ServerAddress, "") + "/api/collaboration/" +
                Preferences.getInstance().getString(SettingKey.UserDomain, "") + "/" +
                Preferences.getInstance().getString(SettingKey.UserName, "") + "/" +
                binderId + "/addteamuser?t=" +
                Preferences.getInstance().getString(SettingKey.Ticket, "");
        JsonPostRequest postRequest = new JsonPostRequest(Request.Method.POST,
                url, paramJson,
                listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        queue.add(postRequest);
    }

    /**
     * Chains two requests: create the binder, then, only if participants is non-empty, add them;
     * success is reported with the new binder id once the last step succeeds. A null callback
     * drops all results.
     */
    public void createBinderWithParticipants(boolean stream, String name, final List<Participant> participants,
                                             final ResultCallback2 callback) {
        createBinder(stream, name, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject jsonObject) {
                final Binder2 b = Binder2.fromJson(jsonObject);
                if (participants != null && participants.size() > 0) {
                    addTeamUsers(Binder2.fromJson(jsonObject).id, participants, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            if (callback != null) {
                                callback.onSuccess(b.id);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A limit reply yields a message naming the cap, reported with code 0;
                            // any other failure gives code 1 and an empty message.
                            String limitReachError = getParticipantLimitError(error);

                            if (callback != null) {
                                if (!TextUtils.isEmpty(limitReachError)) {
                                    callback.onError(0, limitReachError);
                                } else {
                                    callback.onError(1, "");
                                }
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.onSuccess(b.id);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (callback != null) {
                    try {
                        // A null networkResponse, as on a timeout or with no connection, throws
                        // here and falls to the catch, which reports 500 in place of an HTTP
                        // status.
                        callback.onError(volleyError.networkResponse.statusCode, "Stream not created " + volleyError.getCause());
                    } catch (NullPointerException ez) {
                        callback.onError(500, "Stream not created ");
                    }
                }
            }
        });
    }

    // Get credentials for collaboration
    public void fetchCollaborationCredentials(final CollaborationHelper.CollaborationCallback callback) {
        // Reads the credentials with a GET, since this JsonObjectRequest constructor picks GET
        // when the body is null.
        String url = Preferences.getInstance().getString(SettingKey.ServerAddress, "") + "/api/collaboration/" +
                Preferences.getInstance().getString(SettingKey.UserDomain, "") + "/" +
                Preferences.getInstance().getString(SettingKey.UserName, "") + "/credentials?t=" +
                Preferences.getInstance().getString(SettingKey.Ticket, "");
        JsonObjectRequest getRequest = new JsonObjectRequest(
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Keys missing from the reply are stored as empty strings, except the four
                        // URLs, which fall back to fixed defaults.
                        Preferences.getInstance().setString(SettingKey.CollaborationClientId, response.optString("clientId"));
                        Preferences.getInstance().setString(SettingKey.CollaborationSecret, response.optString("clientSecret"));
                        Preferences.getInstance().setString(SettingKey.CollaborationOrgId, response.optString("orgId"));
                        Preferences.getInstance().setString(SettingKey.CollaborationMode, response.optString("mode"));
                        Preferences.getInstance().setString(SettingKey.CollaborationUrl, response.optString("appUrl", "https://www.collab.example"));
                        Preferences.getInstance().setString(SettingKey.CollaborationWSSUrl, response.optString("wssUrl", "wss://www.collab.example:443"));
                        Preferences.getInstance().setString(SettingKey.CollaborationApiUrl, response.optString("apiUrl", "https://api.collab.example"));
                        Preferences.getInstance().setString(SettingKey.CollaborationJSUrl, response.optString("jsUrl", "https://www.collab.example/api/js/collab-latest.js"));
                        Preferences.getInstance().commitChanges();
                        callback.onSuccess();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure is reported the same way, with code 1 and "failed", whatever the
                // status.
                callback.onError(1, "failed");

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        queue.add(getRequest);
    }

    // Get web meeting details of a binder
    public void fetchWebMeet(String binderId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Same URL scheme under /api/conference/ in place of /api/collaboration/, ending in
        // {binderId}/webmeet.
        String url = Preferences.getInstance().getString(SettingKey.ServerAddress, "") + "/api/conference/" +
                Preferences.getInstance().getString(SettingKey.UserDomain, "") + "/" +
                Preferences.getInstance().getString(SettingKey.UserName, "") + "/" +
                binderId + "/webmeet?t=" +
                Preferences.getInstance().getString(SettingKey.Ticket, "");
        JsonObjectRequest getRequest = new JsonObjectRequest(
                url, null,
                listener,
                errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                return headers;
            }
        };
        // Volley adds timeout times the multiplier to the timeout after each failure, so up to six
        // attempts wait 20 s, 60 s, 180 s, 540 s and so on.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                5,
                2.0F));
        queue.add(getRequest);
    }

    /**
     * Returns a localized message with the participant cap when the error body is a JSON
     * ErrorResponse whose code is RESPONSE_ERROR_EXCEED_LIMIT and whose message holds a cap value,
     * and null otherwise. For the message "limit exceeded,cap=25" the result is
     * miteam_max_participants_reached_error formatted with "25".
     */
    public String getParticipantLimitError(VolleyError error) {
        int capVal = -1;
        String errorString = readResponseBody(error);
        // An empty body, from a missing response or a decode failure, skips parsing and leaves
        // capVal at -1.
        if(!TextUtils.isEmpty(errorString)) {
            if (CommonUtils.isJsonValid(errorString)) {
                ErrorResponse errorModel = new Gson().fromJson(errorString, ErrorResponse.class);
                if (errorModel != null && "RESPONSE_ERROR_EXCEED_LIMIT".equals(errorModel.getCode())) {
                    capVal = parseCapValue(errorModel.getMessage());
                }

            }
        }
        // The cap goes to the format resource as a string; -1 means no cap was found, so null is
        // returned.
        String errorMessage = capVal != -1 ? EvrizoApplication.getInstance().getString(R.string.miteam_max_participants_reached_error, capVal + "") : null;

        return errorMessage;
    }

    /**
     * Decodes the raw error bytes with the charset from the response headers, which Volley's
     * parser takes as ISO-8859-1 when none is declared; returns an empty string if there is no
     * body or decoding fails.
     */
    private String readResponseBody(VolleyError error) {
        String jsonString = "";
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                jsonString = new String(
                        error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return jsonString;

    }


    /**
     * Splits the message on commas and, for each piece containing cap=, parses the text after the
     * first = as an integer; with several such pieces the last one wins. For "a,cap=25" the pieces
     * are "a" and "cap=25", giving 25. A piece such as "cap= 25" or "cap=x" fails to parse, which
     * ends the loop and returns the value parsed so far, or -1.
     */
    private int parseCapValue(String readResponseBody) {
        int capVal = -1;
        try {
            if(!TextUtils.isEmpty(readResponseBody) && readResponseBody.contains("cap=")) {
                StringTokenizer st2 = new StringTokenizer(readResponseBody, ",");
                while (st2.hasMoreElements()) {
                    String  capToken = st2.nextToken();
                    if(capToken.contains("cap=")) {
                        StringTokenizer st3 = new StringTokenizer(capToken, "=");
                        // A bare "cap=" yields one token and is skipped, keeping any earlier
                        // value.
                        if(st3.countTokens() > 1){
                            st3.nextToken();
                            String strVal = st3.nextToken();
                            capVal = Integer.parseInt(strVal);
                            Log.d("CollaborationApi", "capVal : " + strVal);

                        }

                    }

                }

            }

        } catch (Exception e) {
            // unparsable value: the last parsed value (or -1) is returned
        }
        return capVal;
    }

    public static class Placeholder {
    }

    private Placeholder binder;
}
