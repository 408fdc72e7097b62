package com.evrizo.mobile.android.callback;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.net.HttpClient;

/**
 * Asks the phone server for a callback call: the server rings the user's phone and connects it to
 * the number. The outcome is broadcast as CALLBACK_SUCCESS with "state", and on failure the cause
 * under "reson".
 */
public class CallbackManager {

    private static CallbackManager instance;

    public static CallbackManager getInstance() {
        if (instance == null) {
            instance = new CallbackManager();
        }
        return instance;
    }

    public void requestCallback(final String number) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                Preferences prefs = Preferences.getInstance();
                Uri uri = Uri.parse(prefs.getString(Preferences.SettingKey.ServerAddress, "")).buildUpon()
                        .appendEncodedPath("api/calls/" + prefs.getString(Preferences.SettingKey.UserDomain, "") + "/"
                                + prefs.getString(Preferences.SettingKey.UserName, "") + "/callback")
                        .appendQueryParameter("t", prefs.getString(Preferences.SettingKey.Ticket, ""))
                        .appendQueryParameter("destination", number)
                        .appendQueryParameter("jsonver", "2").build();
                try {
                    return HttpClient.getInstance().post(uri.toString(), "", "application/json; charset=utf-8").getStatusCode();
                } catch (Exception e) {
                    return 0;
                }
            }

            @Override
            protected void onPostExecute(Integer status) {
                Intent intent = new Intent("CALLBACK_SUCCESS");
                intent.setPackage(EvrizoApplication.getInstance().getPackageName());
                intent.putExtra("state", status == 200);
                if (status != 200) {
                    intent.putExtra("reson", new CallbackException(status));
                }
                EvrizoApplication.getInstance().sendBroadcast(intent);
            }
        }.execute();
    }
}
