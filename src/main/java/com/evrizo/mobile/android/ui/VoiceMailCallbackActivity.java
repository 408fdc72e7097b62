/*
 * Screen shown while a voicemail callback is being requested. It POSTs to the intent's callbackUrl
 * from a background AsyncTask and shows the caller's name and photo. It closes when a call goes
 * off-hook, when ringing stops unanswered, after 30 seconds, or on any pause. The photo comes from
 * the app's ContactsProvider when a contact id is given. Otherwise it comes from the system
 * PhoneLookup by number, if contacts permission is granted. The CALLBACK_SUCCESS receiver is
 * registered from onStart to onStop, and the phone state listener from onCreate to onDestroy.
 */
package com.evrizo.mobile.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;
import com.evrizo.mobile.android.providers.ContactsProvider;

import java.io.IOException;

public class VoiceMailCallbackActivity extends AppCompatActivity {

    /**
     * Kept so onDestroy can detach the phone state listener.
     */
    private TelephonyManager telephonyManager;

    private String contactId;
    private String callbackUrl;
    private String number;
    private boolean hasCalled;
    /**
     * A new Handler is created in each onResume. onPause removes the pending timeout from it.
     */
    protected Handler timeoutHandler = null;
    protected Runnable timeoutRunnable = null;
    private String displayName;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The theme is applied before setContentView so the layout inflates with it.
        setTheme(R.style.MyActionbarTheme);
        getSupportActionBar().hide();
        setContentView(R.layout.calling);

        ((TextView)findViewById(R.id.TextView01)).setText(getString(R.string.call_setup_settings_callback));

        // Reads the extras callbackUrl, number, contact.id and displayname.
        callbackUrl = getIntent().getStringExtra("callbackUrl");
        number = getIntent().getStringExtra("number");
        contactId = getIntent().getStringExtra("contact.id");
        displayName = getIntent().getStringExtra("displayname");
        String url = callbackUrl;
        // A URL without a query string gets the stored ticket appended as parameter t. For
        // example, path/cb becomes path/cb?t= followed by the ticket. A URL that already contains
        // "?" is sent unchanged.
        if(callbackUrl.indexOf("?") == -1) {
            try {
                url += "?t=" + Preferences.getInstance().getString(Preferences.SettingKey.Ticket, "");
            } catch (IllegalArgumentException e) {
                // finish() only schedules closing, so the rest of onCreate, including the POST,
                // still runs with the URL left as it was.
                finish();
            }
        }

        // The POST runs off the main thread. The result is handled in onCallbackResponse or
        // onCallbackError, both called on the background thread.
        new AsyncTask<String, Void, Void>() {

            int retryCount = 0;
            String pendingUrl = null;

            @Override
            protected Void doInBackground(String... params) {
                return sendCallback(params);
            }

            protected void onPostExecute(Void result) {
                onCallbackFinished(result);
            };

            protected Void sendCallback(String... params) {

                String url = params[0];

                try {
                    // An IOException from the post goes to onCallbackError instead of propagating
                    // out of doInBackground.
                    HttpResponse response = HttpClient.getInstance().post(url, null, null);
                    onCallbackResponse(response);
                } catch (IOException e) {
                    onCallbackError(e);
                }

                return null;
            }

            protected void onCallbackFinished(Void result){

            }

        }.execute(url);

        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // From here on, call-state changes decide when the screen closes; see phoneStateListener.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        ((TextView) findViewById(R.id.calling_name)).setText(getResources().getString(R.string.voice_mail_title) + displayName);

        ImageView img = (ImageView) findViewById(R.id.Calling_contact);

        // A contact id takes priority, and its photo loads asynchronously from the app's provider.
        // Otherwise the number is looked up in the system contacts on the main thread.
        if (contactId != null) {
            img.setTag(contactId);

            ContactPhotoLoader photoLoader = new ContactPhotoLoader(this,
                    contactId, img);
            photoLoader.execute();
        } else {
            if (!TextUtils.isEmpty(number)) {
                if (PermissionsHandler.getInstance().hasContactsPermissions(this)) {
                    Uri uri = Uri.withAppendedPath(
                            ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                    Cursor cur = getContentResolver().query(uri, null, null, null, null);
                    if (cur.moveToFirst()) {
                        // Only the first match is used, and only when its PHOTO_URI is not null.
                        // Otherwise the layout's default image stays.
                        if (!cur.isNull(cur.getColumnIndex(ContactsContract.Contacts.Photo.PHOTO_URI))){
                            img.setImageURI(Uri.parse(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.Photo.PHOTO_URI))));
                        }
                    }
                    cur.close();
                }
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and released in onStop, so registration stays balanced across stop
        // and restart.
        registerReceiver(callbackReceiver, new IntentFilter("CALLBACK_SUCCESS"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        timeoutHandler = new Handler();
        // 30-second timeout: the screen closes itself unless a call-state change has already
        // finished it.
        timeoutHandler.postDelayed(timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 30000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
        // Any pause closes the screen, so it does not stay in the back stack once the user leaves
        // it.
        if(!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(callbackReceiver);
    }

    @Override
    protected void onDestroy() {
        if (telephonyManager != null) {
            // LISTEN_NONE detaches the listener registered in onCreate before the activity is
            // destroyed.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The callback URL is kept under the "number" key
        outState.putString("number", callbackUrl);
        outState.putString("contact", contactId);
        outState.putBoolean("hasCalled", hasCalled);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads back the three keys written in onSaveInstanceState.
        callbackUrl = savedInstanceState.getString("number");
        contactId = savedInstanceState.getString("contact");
        hasCalled = savedInstanceState.getBoolean("hasCalled");
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onCallbackResponse(HttpResponse response) {
        // Logs the response status message at error level for every response.
        Logger2.error("CallbackCallActivity", "onResponse:" + response.getStatusMessage());
    }

    public void onCallbackError(Throwable error) {

    }

    PhoneStateListener phoneStateListener = new PhoneStateListener() {

        // Starts at 0, which equals CALL_STATE_IDLE, until the first state change arrives.
        private int lastState;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Close once the callback call is answered or stops ringing
            switch (state) {
               case TelephonyManager.CALL_STATE_IDLE:
                   // Ringing followed by idle means the call ended without being answered, so the
                   // screen closes. Idle followed by idle does not close it.
                   if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                           finish();
                   }
                   break;
               case TelephonyManager.CALL_STATE_OFFHOOK:
                   // Off-hook means a call is active, so the screen closes at once.
                   finish();
                   break;
               case TelephonyManager.CALL_STATE_RINGING:
                   break;
            }
            lastState = state;
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Loads a photo from ContactsProvider.imageUri plus the contact key on a background thread,
     * decoding the "data" blob into a BitmapDrawable. onPostExecute shows the drawable, or
     * ic_avatar when loading produced null.
     */
    public class ContactPhotoLoader extends AsyncTask<Void, Void, Drawable> {

        private String contactKey;
        private ImageView imageView;
        private Context context;

        public ContactPhotoLoader(Context context, String contactKey, ImageView imageView) {
            this.imageView = imageView;
            this.contactKey = contactKey;
            this.context = context;
        }

        @Override
        protected Drawable doInBackground(Void... params) {

            if (context != null) {

                Cursor c = null;

                try {

                    c = context.getContentResolver().query(Uri.withAppendedPath(ContactsProvider.imageUri, contactKey),
                            null, null, null, null);
                    // Only the first row is read. A missing "data" column or a null blob returns
                    // null, which leads to the default avatar.
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        // Get bytes from blob
                        byte[] b = null;
                        if (c.getColumnIndex("data") != -1) {
                            b = c.getBlob(c.getColumnIndex("data"));
                        }

                        if (b != null) {

                            // Decode the byte array to a bitmap
                            return new BitmapDrawable(context.getResources(),
                                    BitmapFactory.decodeByteArray(b, 0, b.length));
                        }
                    }
                }

                finally {
                    // The cursor is closed on every path, including the early return with the
                    // decoded drawable.
                    if(c != null) {
                        c.close();
                    }
                }
            }

            return null;
        }

        protected void onPostExecute(Drawable drawable) {
            showPhoto(drawable);
        }

        protected void showPhoto(Drawable drawable) {

            if (imageView != null) {
                if (drawable != null) {
                    imageView.setImageDrawable(drawable);
                } else {
                    imageView.setImageResource(R.drawable.ic_avatar);
                }
            }
        }
    }

    /**
     * Handles CALLBACK_SUCCESS on the UI thread by reading its boolean "state" extra, which
     * defaults to true.
     */
    BroadcastReceiver callbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("CALLBACK_SUCCESS".equals(intent.getAction())) {
                        boolean success = intent.getBooleanExtra("state", true);
                    }
                }
            });
        }
    };

}
