/*
 * Shows a calling screen while a callback is requested for the number passed in the intent.
 * onCreate finds the name to show from the app's own contacts provider, then a ContactIntents
 * lookup, then the intent's contactDTO or the number itself, and starts loading the contact photo.
 * onStart registers for the CALLBACK_SUCCESS broadcast and asks CallbackManager for the callback
 * once, tracked by callPlaced across recreation. The screen closes when a call goes off hook, when
 * a ringing call ends, after 30 seconds in the foreground, or as soon as it is paused.
 */
package com.evrizo.mobile.android.ui;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.callback.CallbackException;
import com.evrizo.mobile.android.callback.CallbackManager;
import com.evrizo.mobile.android.contacts.ContactIntents;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.rx.services.contacts.ContactLoader;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CallbackCallActivity extends AppCompatActivity {

    private String phoneNumber;
    private String contactId;
    private TelephonyManager telephonyManager;
    /**
     * Set whenever the app's own provider has no match, even if the fallback lookup then finds the
     * contact. The photo is loaded only while this is false.
     */
    private boolean contactMissing;

    protected Handler timeoutHandler = null;
    protected Runnable timeoutRunnable = null;

    /**
     * Keeps a second callback from being requested when the activity is started again or
     * recreated. It is saved under hasCalled.
     */
    private boolean callPlaced;

    private Disposable photoDisposable;

    BroadcastReceiver callbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Result handling runs on the main thread because it updates views. A missing state
            // extra counts as success. When state is false, the Throwable stored under "reson"
            // chooses the failure message.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("CALLBACK_SUCCESS".equals(intent.getAction())) {
                        boolean success = intent.getBooleanExtra("state", true);
                        if (!success) {
                            showCallFailure((Throwable) intent.getSerializableExtra("reson"));
                        } else {
                            onCallConnected();
                        }
                    }
                }
            });
        }
    };

    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        // Starts at the int default, the same value as CALL_STATE_IDLE, so going idle before any
        // ringing does not close the screen.
        private int lastState;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // Idle straight after ringing means a call rang and ended without going off
                    // hook, so the screen closes. Answering goes off hook, which closes it as
                    // well.
                    if (this.lastState == TelephonyManager.CALL_STATE_RINGING) {
                        finish();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    finish();
                    break;
            }
            this.lastState = state;
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // callPlaced is read here, not only in onRestoreInstanceState, because onStart uses it and
        // runs before that callback.
        if (savedInstanceState != null) {
            callPlaced = savedInstanceState.getBoolean("hasCalled");
        }
        setTheme(R.style.MyActionbarTheme);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.calling);
        ((TextView) findViewById(R.id.TextView01)).setText(getString(R.string.call_setup_settings_callback));


        phoneNumber = getIntent().getStringExtra("number");
        contactId = getIntent().getStringExtra("contact.id");

        //Check if the contact is in this users database
        String name = phoneNumber;
        Cursor cursor = null;

        String[] projection = new String[] { "fname", "lname"};

        // Searches by id when one was passed, otherwise by phone number. Only the first row is
        // used later.
        if (contactId != null) {
            cursor = getContentResolver().query(ContactsProvider.rawContactsUri, projection, "id = ?", new String[] { contactId }, null);
        } else {
            cursor = getContentResolver().query(ContactsProvider.rawContactsUri, projection, "pnumber" + " = ?", new String[] { phoneNumber }, null);
        }

        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null){
                cursor.close();
            }
            if (contactId != null) {
                //Look up with cid
                cursor = ContactIntents.getInstance().lookupById(getApplicationContext(), contactId, null);
                contactMissing = true;
            } else {
                //Look up with phone number
                if (PermissionsHandler.getInstance().hasContactsPermissions(this)) {
                    cursor = ContactIntents.getInstance().lookupByPhone(getApplicationContext(), phoneNumber, contactId);
                }
                contactMissing = true;
            }
        }

        String contactName;

        if (cursor == null || cursor.getCount() <= 0) {
            contactName = name;
            // The name starts as the number. A non-empty fname from the contactDTO extra replaces
            // it, and a non-empty lname is appended after a space. For example, fname X and lname
            // Y give "X Y", while lname Y alone gives the number followed by " Y".
            ContentValues contactDTO = getIntent().getParcelableExtra("contactDTO");
            if (contactDTO != null){
                CharSequence sequence = contactDTO.getAsString("fname");
                if (!TextUtils.isEmpty(sequence)) {
                    contactName = sequence.toString();
                }
                sequence = contactDTO.getAsString("lname");
                if (!TextUtils.isEmpty(sequence)) {
                    contactName += " " + sequence.toString();
                }
            }
        } else {
            cursor.moveToFirst();
            // Uses the first row. lname is added only when the cursor has that column and its
            // value is non-empty.
            contactName = cursor.getString(cursor.getColumnIndex("fname"));
            if (cursor.getColumnIndex("lname") != -1) {
                String lName = cursor.getString(cursor.getColumnIndex("lname"));
                if (!TextUtils.isEmpty(lName)) {
                    contactName += " " + cursor.getString(cursor.getColumnIndex("lname"));
                }
            }

            // When the search was by number, the id is taken from the cid column if the cursor has
            // it, otherwise from id. This fills contactId for the photo check below.
            if (contactId == null){
                if (cursor.getColumnIndex("cid") != -1){
                    contactId = cursor.getString(cursor.getColumnIndex("cid"));
                } else if (cursor.getColumnIndex("id") != -1){
                    contactId = cursor.getString(cursor.getColumnIndex("id"));
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Listening starts here and is switched off in onDestroy with LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        ((TextView) findViewById(R.id.calling_name)).setText(contactName);
        ((TextView) findViewById(R.id.calling_standby)).setText(getString(R.string.calling_message));
        ((TextView) findViewById(R.id.calling_to_message)).setText(getString(R.string.calling_to_message));


        final ImageView contactImage = (ImageView) findViewById(R.id.Calling_contact);
        //Load the contact photo
        if (!TextUtils.isEmpty(contactId) && !contactMissing){
            // The photo loads on an io thread and is applied on the main thread. An error shows
            // the default avatar instead. The Disposable is kept so onDestroy can stop delivery to
            // a finished screen.
            Observable<Bitmap> readBitmap = ContactLoader.loadPhoto(EvrizoApplication.getInstance(), contactId, R.drawable.ic_avatar);
            readBitmap
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Bitmap>() {

                @Override
                public void onSubscribe(Disposable d) {
                    photoDisposable = d;
                }

                @Override
                public void onNext(Bitmap value) {
                    applyBitmap(value);
                }

                public void applyBitmap(Bitmap value){
                    contactImage.setImageBitmap(value);
                    contactImage.invalidate();
                    contactImage.postInvalidate();
                }

                @Override
                public void onError(Throwable e) {
                    if (contactImage.getContext() != null) {
                        contactImage.setImageDrawable(ContextCompat.getDrawable(contactImage.getContext(), R.drawable.ic_avatar));
                        contactImage.invalidate();
                        contactImage.postInvalidate();
                    }
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, keeping the pair balanced across restarts.
        // Not exported where the platform allows it: only the app's own CallbackManager sends this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(callbackReceiver, new IntentFilter("CALLBACK_SUCCESS"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(callbackReceiver, new IntentFilter("CALLBACK_SUCCESS"));
        }

        // The flag is set before the request, so a restart of this instance does not send the
        // request again.
        if (!callPlaced){
            callPlaced = true;
            CallbackManager.getInstance().requestCallback(phoneNumber);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh Handler on the main thread is created on each resume. 30 * 1000 ms gives 30
        // seconds before the screen closes itself unless onPause removes the timeout first.
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CallbackCallActivity.this.finish();
            }
        }, 30 * 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (timeoutHandler != null) {
            // Passing null removes every pending callback and message, including the timeout,
            // before the screen finishes. The screen is not kept in the background.
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        if (!isFinishing()) {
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
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        if (photoDisposable != null) {
            photoDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // onCreate reads only hasCalled back from this bundle. The number and contact are restored
        // later, in onRestoreInstanceState.
        outState.putString("number", phoneNumber);
        outState.putString("contact", contactId);
        outState.putBoolean("hasCalled", callPlaced);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        phoneNumber = savedInstanceState.getString("number");
        contactId = savedInstanceState.getString("contact");
        callPlaced = savedInstanceState.getBoolean("hasCalled");
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void showCallFailure(Throwable throwable) {
        TextView textView = (TextView) this.findViewById(R.id.calling_to_message);

        // Only these two exception types change the message. Any other Throwable, or null, leaves
        // the text as it was.
        if (throwable instanceof CallbackException) {
            if (textView != null) {
                textView.setText(R.string.calling_callback_failed);
            }
        } else if (throwable instanceof ActivityNotFoundException) {
            if (textView != null) {
                textView.setText(R.string.calling_calldirect_failed);
            }
        }
    }

    public void onCallConnected(){

    }
}
