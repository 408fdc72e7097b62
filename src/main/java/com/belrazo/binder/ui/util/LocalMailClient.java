/*
 * Opens the device's mail app with a prefilled mailto intent carrying subject, an HTML-rendered
 * body and, for sendMailToShare, an optional file attachment. Both methods start the intent
 * directly without a chooser; when no app can handle it the failure is only logged, so callers get
 * no signal.
 */
package com.belrazo.binder.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import com.belrazo.util.Log;

import java.io.File;

public class LocalMailClient {

    private static final String TAG = LocalMailClient.class.getSimpleName();

    /**
     * Only static helpers; no instances.
     */
    private LocalMailClient() {

    }

    /**
     * Send mail
     * 
     * @param context Activity Context
     * @param to recipient
     * @param subject mail subject
     * @param message mail message body
     */
    public static void send(Context context, String to, String subject, String message) {
        Intent i = new Intent(android.content.Intent.ACTION_SENDTO);

        // Needed because the context may not be an Activity, and starting an activity from other
        // contexts requires a new task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setType("text/html");

        // A null recipient gives a bare "mailto:", leaving the address for the user to fill in the
        // mail app.
        i.setData(Uri.parse("mailto:" + (to == null ? "" : to)));

        i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // The same styled text built from the HTML goes into both the plain and HTML extras.
        i.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(message));
        i.putExtra(android.content.Intent.EXTRA_HTML_TEXT, Html.fromHtml(message));

        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, LocalMailClient.class.getSimpleName(), "No mail client");
        }
    }

    /**
     * Same as send, plus an attachment; filePath must be non-null because new File(null) throws,
     * and a path to a missing file just sends without an attachment.
     */
    public static void sendMailToShare(Context context, String to, String subject, String message,
            String filePath) {
        Intent i = new Intent(android.content.Intent.ACTION_SENDTO);

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setType("text/html");

        i.setData(Uri.parse("mailto:" + (to == null ? "" : to)));

        i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // A null or empty message leaves both body extras out rather than passing it to
        // Html.fromHtml.
        if (!TextUtils.isEmpty(message)) {
            i.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(message));
            i.putExtra(android.content.Intent.EXTRA_HTML_TEXT, Html.fromHtml(message));
        }

        File file = new File(filePath);
        if (file.exists()) {
            i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }

        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, LocalMailClient.class.getSimpleName(), "No mail client");
        }
    }
}
