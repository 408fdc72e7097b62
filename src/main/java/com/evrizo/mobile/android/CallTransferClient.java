/*
 * Talks to the server's call transfer endpoint: it starts a transfer with POST, cancels one by id
 * with DELETE, and checks with GET whether the service exists. Each public method builds its URI
 * from stored preferences and runs the request on an AsyncTask background thread. The task keeps
 * the status code and error text in its own fields, then reports through the callback from
 * onPostExecute on the main thread. A URI builder returns null when the server address, user
 * domain or ticket is empty, and the task then reports status 0.
 */
package com.evrizo.mobile.android;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallTransferClient {

    /**
     * Receives the id the server assigned to a new transfer, or the HTTP status with the first
     * field error code.
     */
    public interface TransferCallback {
        void onSuccess(String transferId);
        void onError(int code, String msg);
    }

    /**
     * Used for cancellation, which has no result beyond success or an error.
     */
    public interface CompletionCallback {
        void onSuccess();
        void onError(int code, String msg);
    }

    /**
     * isActive is true for status 200 and false for 404; every other status, including 0, goes to
     * onError.
     */
    public interface TransferCheckListener {
        void onResult(boolean isActive);
        void onError(int code, String msg);
    }

    private static CallTransferClient instance;

    private String className = CallTransferClient.class.getSimpleName();
    /**
     * Relative path prefix; every URI below appends the domain, the user and the transfer segment
     * after it.
     */
    private final String callsPath = "api/calls/";

    private CallTransferClient()
    {
    }

    public static CallTransferClient getInstance()
    {
        if (instance == null) {
            instance = new CallTransferClient();
        }
        return instance;
    }

    /**
     * Builds the server address plus api/calls/{domain}/{user}/transfer, with query t set to the
     * stored ticket and jsonver=2. appendEncodedPath inserts domain and user unescaped, so they
     * must already be URL-safe.
     */
    private Uri buildBaseUri()
    {
        String serverAddress = Preferences.getInstance().getString(Preferences.SettingKey.ServerAddress, "");
        String userDomain = Preferences.getInstance().getString(Preferences.SettingKey.UserDomain, "");
        String ticket = Preferences.getInstance().getString(Preferences.SettingKey.Ticket, "");
        String userName = Preferences.getInstance().getString(Preferences.SettingKey.UserName, "");
        if (TextUtils.isEmpty(userDomain) || TextUtils.isEmpty(serverAddress) || TextUtils.isEmpty(ticket)) {
            return null;
        }

        Uri baseUri = Uri.parse(serverAddress);
        Uri.Builder builder = baseUri.buildUpon();
        builder.appendEncodedPath(callsPath + userDomain + "/" + userName + "/transfer");
        builder.appendQueryParameter("t", ticket);
        builder.appendQueryParameter("jsonver", "2");

        return builder.build();
    }

    private Uri buildTransferUri(String destination, Preferences.TransferType transferType)
    {
        String serverAddress = Preferences.getInstance().getString(Preferences.SettingKey.ServerAddress, "");
        String userDomain = Preferences.getInstance().getString(Preferences.SettingKey.UserDomain, "");
        String ticket = Preferences.getInstance().getString(Preferences.SettingKey.Ticket, "");
        String userName = Preferences.getInstance().getString(Preferences.SettingKey.UserName, "");

        String tType;
        // BLIND_TRANSFER and ATTENDED_TRANSFER are sent under their own names. Any other value
        // falls back to the FeatureTransfer preference, read as an index into
        // TransferType.values(); its default of 0 picks the first constant.
        switch (transferType) {
            case BLIND_TRANSFER:
            case ATTENDED_TRANSFER:
                tType = transferType.name();
                break;
            default:
                tType = Preferences.TransferType.values()[Preferences.getInstance().getInt(Preferences.SettingKey.FeatureTransfer, 0)].name();
                break;
        }

        // Checked only after the type is resolved, so the preference lookup runs even when no URI
        // is built.
        if (TextUtils.isEmpty(userDomain) || TextUtils.isEmpty(serverAddress) || TextUtils.isEmpty(ticket)) {
            return null;
        }

        Uri baseUri = Uri.parse(serverAddress);
        Uri.Builder builder = baseUri.buildUpon();
        builder.appendEncodedPath(callsPath + userDomain + "/" + userName + "/transfer");
        builder.appendQueryParameter("t", ticket);
        builder.appendQueryParameter("transferType", tType);
        // appendQueryParameter escapes the destination, unlike the encoded path parts.
        builder.appendQueryParameter("destination", destination);
        builder.appendQueryParameter("jsonver", "2");

        return builder.build();
    }

    private Uri buildTransferByIdUri(String transferId)
    {
        String serverAddress = Preferences.getInstance().getString(Preferences.SettingKey.ServerAddress, "");
        String userDomain = Preferences.getInstance().getString(Preferences.SettingKey.UserDomain, "");
        String ticket = Preferences.getInstance().getString(Preferences.SettingKey.Ticket, "");
        String userName = Preferences.getInstance().getString(Preferences.SettingKey.UserName, "");

        if (TextUtils.isEmpty(userDomain) || TextUtils.isEmpty(serverAddress) || TextUtils.isEmpty(ticket)) {
            return null;
        }

        Uri baseUri = Uri.parse(serverAddress);
        Uri.Builder builder = baseUri.buildUpon();
        // The transfer id goes into the path unescaped.
        builder.appendEncodedPath(callsPath + userDomain + "/" + userName + "/transfer/" + transferId);
        builder.appendQueryParameter("t", ticket);
        builder.appendQueryParameter("jsonver", "2");

        return builder.build();
    }

    public void startTransfer(final String destination, final Preferences.TransferType transferType, final TransferCallback callback)
    {
        // The anonymous task's fields are written in doInBackground and read in onPostExecute;
        // AsyncTask makes writes done before completion visible on the main thread.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            int responseCode = 0;
            String errorMessage = null;
            String transferId = null;

            @Override
            protected String doInBackground(Void... params) {
                return performRequest(params);
            }

            @Override
            protected void onPostExecute(String s) {
                notifyResult(s);
            }

            protected String performRequest(Void... params) {
                try {
                    Uri uri = buildTransferUri(destination, transferType);
                    if (uri == null) {
                        return null;
                    }
                    String urlStr = uri.toString();
                    // POST with an empty body; all parameters travel in the query string.
                    HttpResponse response = HttpClient.getInstance().post(urlStr, "", "application/json; charset=utf-8");
                    responseCode = response.getStatusCode();
                    // On 200 the body is read as an object holding transferId with an id inside;
                    // e.g. {"transferId":{"id":"t42"}} yields t42.
                    if (responseCode == 200) {
                        String body = response.readBody();
                        JSONObject jObject = new JSONObject(body);
                        jObject = jObject.getJSONObject("transferId");
                        transferId = jObject.getString("id");
                    } else {
                        // The error text starts empty, so a non-200 answer without field codes
                        // reports an empty string, not null.
                        errorMessage = "";
                        String body = response.readBody();
                        JSONObject jObject = new JSONObject(body);
                        // Use the code of the first reported field error, if any
                        JSONArray arr = jObject.optJSONArray("field");
                        if (arr != null) {
                            if (arr.length() > 0) {
                                JSONObject errorObj = arr.getJSONObject(0);
                                // With a null fallback, an entry lacking code leaves the message
                                // empty; e.g. {"field":[{"code":"busy"}]} gives busy.
                                String value = errorObj.optString("code", null);
                                if (value != null) {
                                    errorMessage = value;
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                } catch (JSONException jsonError) {
                    // A parse failure on a 200 leaves transferId null, so onSuccess is then called
                    // with null.
                    jsonError.printStackTrace();
                }
                return transferId;
            }

            // Success is decided by status alone, not by whether an id was parsed; a null callback
            // drops the result.
            protected void notifyResult(String result) {
                if (callback == null) {
                    return;
                }

                if (responseCode == 200) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(responseCode, errorMessage);
                }
            }
        };
        task.execute();
    }

    /**
     * DELETEs the transfer by id; any status other than 200 hands the raw response body to onError
     * as the message.
     */
    public void cancelTransfer(final String transferId, final CompletionCallback callback)
    {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            int responseCode = 0;
            String errorMessage = null;

            @Override
            protected String doInBackground(Void... params) {
                return performRequest(params);
            }

            @Override
            protected void onPostExecute(String s) {
                notifyResult(s);
            }

            protected String performRequest(Void... params) {
                try {
                    Uri uri = buildTransferByIdUri(transferId);
                    if (uri == null) {
                        // Returning here leaves status 0, so the callback receives onError(0,
                        // null).
                        return transferId;
                    }
                    String urlStr = uri.toString();
                    HttpResponse response = HttpClient.getInstance().delete(urlStr);
                    responseCode = response.getStatusCode();
                    if (responseCode != 200) {
                        String body = response.readBody();
                        errorMessage = body;
                    }
                } catch (IOException e) {
                }
                // The returned id reaches onPostExecute, but notifyResult does not use it.
                return transferId;
            }

            protected void notifyResult(String result) {
                if (callback == null) {
                    return;
                }

                if (responseCode == 200) {
                    callback.onSuccess();
                } else {
                    callback.onError(responseCode, errorMessage);
                }
            }
        };
        task.execute();
    }

    /**
     * GETs the base transfer URI to probe for the feature: 200 means available, 404 means not, and
     * anything else is an error carrying the raw body as its message.
     */
    public void checkService(final TransferCheckListener listener)
    {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            int responseCode = 0;
            String errorMessage = null;

            @Override
            protected Void doInBackground(Void... params) {
                return performRequest(params);
            }

            @Override
            protected void onPostExecute(Void s) {
                notifyResult(s);
            }

            protected Void performRequest(Void... params) {
                try {
                    Uri uri = buildBaseUri();
                    if (uri == null) {
                        return null;
                    }
                    String urlStr = uri.toString();
                    HttpResponse response = HttpClient.getInstance().get(urlStr);
                    responseCode = response.getStatusCode();
                    if (responseCode != 200) {
                        String body = response.readBody();
                        errorMessage = body;
                    }
                } catch (IOException e) {
                }
                return null;
            }

            protected void notifyResult(Void result) {
                if (listener == null) {
                    return;
                }

                if (responseCode == 200) {
                    listener.onResult(true);
                } else if (responseCode == 404) {
                    listener.onResult(false);
                } else {
                    listener.onError(responseCode, errorMessage);
                }
            }
        };
        task.execute();
    }
}
