package com.belrazo.binder.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.Log;

public class LocalSMSClient {

    private static final String TAG = LocalSMSClient.class.getSimpleName();

    private LocalSMSClient() {

    }

    /**
     * Open local SMS client.
     * 
     * @param context Activity context
     * @param message message to be written in new SMS
     */
    public static void send(Context context, String message) {
        // With no phone, KitKat and later take the share path instead of addressing a recipient.
        send(context, message, null);
    }

    /**
     * Open local SMS client for user with specified phone number.
     * 
     * @param context Activity context
     * @param message message to be written in new SMS
     * @param phone recipient phone number, may be empty
     */

    public static void send(Context context, String message, String phone) {
        Intent i = null;

        // From KitKat on, a number goes to smsto: via SENDTO. With no number, the text is shared
        // via ACTION_SEND. It is pinned to the default SMS app when one is set; otherwise any
        // text/plain handler may be offered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            if (!TextUtils.isEmpty(phone)) {
                Uri smsToUri = Uri.parse("smsto:" + phone);
                i = new Intent(Intent.ACTION_SENDTO, smsToUri);
                i.putExtra("sms_body", message);
            } else {
                // no phone number set: share the text through the default SMS app
                String myPackageName = Telephony.Sms.getDefaultSmsPackage(ApplicationDelegate
                        .getContext());

                i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, message);

                if (myPackageName != null) {
                    i.setPackage(myPackageName);
                }
            }

        } else {
            // Older releases open the combined MMS-SMS viewer. The number goes both in the sms:
            // URI and in the "address" extra.
            try {
                i = new Intent(Intent.ACTION_VIEW);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("sms_body", message);
                i.setType("vnd.android-dir/mms-sms");

                if (!TextUtils.isEmpty(phone)) {
                    i.setData(Uri.parse("sms:" + phone));
                    i.putExtra("address", phone);
                }
            } catch (ActivityNotFoundException ex) {
                Log.e(TAG, "LocalSMSClient", "send()", ex);
            }
        }

        if (i != null) {
            // NEW_TASK is added on every path so a non-Activity context works.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A missing handler throws ActivityNotFoundException from here to the caller.
            context.startActivity(i);
        }
    }

    /**
     * Open local SMS client for user with specified phone number.
     * 
     * @param context Activity context
     * @param message message to be written in new SMS
     * @param phone recipient phone number
     */

    public static void sendSMSTo(Context context, String message, String phone) {
        // This always uses the ACTION_VIEW form, whatever the OS version.
        Intent i = null;
        try {
            i = new Intent(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("address", phone);

            i.putExtra("sms_body", message);
            i.setData(Uri.parse("sms:" + phone));
            i.setType("vnd.android-dir/mms-sms");

            context.startActivity(i);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "LocalSMSClient", "send()", ex);
        }
    }
}
