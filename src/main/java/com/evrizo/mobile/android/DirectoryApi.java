/*
 * Fetches and updates the current user's directory fields on the configured server and reports
 * results through DirectoryCallback. fetchFields and updateField build the same fields URL from
 * stored preferences with buildFieldsUri. Each runs its HTTP call in an AsyncTask and calls the
 * callback from onPostExecute. Only status 200 counts as success; other statuses reach onFailure
 * with the response body as the message. parseFields accepts three JSON layouts and maps each
 * element with parseField, and buildUpdateJson writes the request body in one of those layouts.
 */
package com.evrizo.mobile.android;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton API layer for fetching/updating directory fields.
 * Uses {server}/api/contacts/info/{domain}/{userName}@{domain}/fields?t={ticket}&lang={locale}
 */
public class DirectoryApi {

    private String TAG = DirectoryApi.class.getSimpleName();

    private static DirectoryApi instance = null;

    /**
     * Path prefix appended to the server address, with domain, user identifier and "fields" after
     * it.
     */
    private final String infoPath = "api/contacts/info/";

    private DirectoryApi() { }

    public static DirectoryApi getInstance() {
        if (instance == null) instance = new DirectoryApi();
        return instance;
    }

    private Uri buildFieldsUri(boolean includeLang) {
        String serverUrl = Preferences.getInstance().getString(Preferences.SettingKey.ServerAddress, "");
        String domain = Preferences.getInstance().getString(Preferences.SettingKey.UserDomain, "");
        String ticket = Preferences.getInstance().getString(Preferences.SettingKey.Ticket, "");
        String userName = Preferences.getInstance().getString(Preferences.SettingKey.UserName, "");
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(ticket)) {
            return null;
        }
        String userIdentifier = (userName + "@" + domain); // use email-like identifier
        Uri.Builder b = Uri.parse(serverUrl).buildUpon();
        b.appendEncodedPath(infoPath + domain + "/" + userIdentifier + "/fields");
        b.appendQueryParameter("t", ticket);
        if (includeLang) {
            b.appendQueryParameter("lang", CommonUtils.getDeviceLocale());
        }
        return b.build();
    }

    /**
     * Fetch editable fields.
     */
    public void fetchFields(final DirectoryCallback callback) {
        final Uri uri = buildFieldsUri(true);
        if (uri == null) {
            // With no usable settings the failure is reported at once on the caller's thread, with
            // status 0 and a null message.
            if (callback != null) callback.onFailure(0, null);
            return;
        }
        final String url = uri.toString();
        new AsyncTask<Void, Void, ArrayList<DirectoryField>>() {

            // Set in doInBackground and read in onPostExecute, which AsyncTask runs after the
            // background step finishes.
            int statusCode = 0;
            String errorMessage = null;

            @Override
            protected ArrayList<DirectoryField> doInBackground(Void... voids) {
                try {
                    HttpResponse response = HttpClient.getInstance().get(url);
                    statusCode = response.getStatusCode();
                    if (statusCode == 200) {
                        String body = response.readBody();
                        // parseFields never returns null; invalid JSON or an unknown layout gives
                        // an empty list.
                        return parseFields(body);
                    } else {
                        errorMessage = response.readBody();
                    }
                } catch (IOException e) {
                    // reported as a failure with the current status code
                }
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<DirectoryField> d) {
                if (callback == null) return;
                // On status 200 the callback gets the parsed list, which may be empty.
                if (statusCode == 200) callback.onSuccess(d);
                else callback.onFailure(statusCode, errorMessage);
            }
        }.execute();
    }

    /**
     * Update a single field value.
     */
    public void updateField(final String id, final String value, final DirectoryCallback callback) {
        // Same URL as the fetch, but without the lang parameter.
        final Uri uri = buildFieldsUri(false);
        if (uri == null) {
            if (callback != null) callback.onFailure(0, null);
            return;
        }
        final String url = uri.toString();
        new AsyncTask<Void, Void, ArrayList<DirectoryField>>() {

            int statusCode = 0;
            String errorMessage = null;

            @Override
            protected ArrayList<DirectoryField> doInBackground(Void... voids) {
                try {
                    // The body has the form {"field":[{"id":id,"requestedValue":value}]}.
                    JSONObject root = buildUpdateJson(id, value);

                    HttpResponse response = HttpClient.getInstance().put(url, root.toString(), "application/json; charset=utf-8");
                    statusCode = response.getStatusCode();
                    if (statusCode == 200) {
                        String body = response.readBody();
                        // Parse updated fields
                        ArrayList<DirectoryField> list = parseFields(body);
                        // A 200 response with no parsable fields returns null, so onSuccess then
                        // receives null rather than an empty list.
                        if (list != null && list.size() > 0) {
                            return list;
                        }
                    } else {
                        errorMessage = response.readBody();
                    }
                } catch (IOException e) {
                    // Status stays 0 when the failure happens before a response arrives, and the
                    // exception message is passed to onFailure.
                    errorMessage = e.getMessage();
                }
                return null;
            }

            @Override
            protected void onPostExecute(ArrayList<DirectoryField> d) {
                if (callback == null) return;
                if (statusCode == 200) callback.onSuccess(d);
                else callback.onFailure(statusCode, errorMessage);
            }
        }.execute();
    }

    /**
     * Accepts {"fields":[...]}, {"fields":{"field":[...]}} or {"field":[...]}; any other shape
     * gives an empty list. A JSONException stops parsing and returns the elements read so far.
     */
    public ArrayList<DirectoryField> parseFields(String json) {
        ArrayList<DirectoryField> list = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(json);
            JSONArray arr = root.optJSONArray("fields");
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    list.add(parseField(arr.getJSONObject(i)));
                }
            } else if (root.optJSONObject("fields") != null) {
                JSONArray jsonArray = root.optJSONObject("fields").optJSONArray("field");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(parseField(jsonArray.getJSONObject(i)));
                    }
                }
            } else if (root.optJSONArray("field") != null) {
                JSONArray jsonArray = root.optJSONArray("field");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(parseField(jsonArray.getJSONObject(i)));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Maps id to name, currentValue to department, requestedValue to email and label to value.
     * Missing keys leave the field at its defaults, and a JSONException keeps whatever was set
     * before it.
     */
    public DirectoryField parseField(JSONObject obj) {
        DirectoryField field = new DirectoryField();
        if (obj != null) {
            try {
                if (obj.has("id")) {
                    field.setName(obj.getString("id"));
                }
                if (obj.has("currentValue")) {
                    try {
                        String phoneDepartment = obj.getString("currentValue");
                        byte[] bytesDepartment = phoneDepartment.getBytes();
                        field.setDepartment(new String(bytesDepartment, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (obj.has("requestedValue")) {
                    try {
                        String emails = obj.getString("requestedValue");
                        byte[] bytesemails = emails.getBytes();
                        field.setEmail(new String(bytesemails, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (obj.has("label")) {
                    try {
                        String phoneNumbers = obj.getString("label");
                        byte[] bytesPhoneNumbers = phoneNumbers.getBytes();
                        field.setValue(new String(bytesPhoneNumbers, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (obj.has("editable")) {
                    // getString turns a JSON true into "true", and Boolean.valueOf accepts "true"
                    // in any letter case; every other value gives false.
                    field.setFavorite(Boolean.valueOf(obj.getString("editable")));
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return field;
    }

    /**
     * Returns null if building the JSON throws.
     */
    private JSONObject buildUpdateJson(String id, String value) {
        JSONObject root = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", id);
            obj.put("requestedValue", value);
            JSONArray field = new JSONArray();
            field.put(obj);
            root = new JSONObject();
            root.put("field", field);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

}
