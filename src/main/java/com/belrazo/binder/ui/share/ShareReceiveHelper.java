/*
 * Turns content that other apps send with ACTION_SEND or ACTION_SEND_MULTIPLE into a list of URIs
 * stored as pending open-in URIs on ApplicationDelegate, then opens the OpenInFragment chooser for
 * a result. Shared text that is a web URL becomes that URL. Other text is written to a temporary
 * .txt or .html file in the cache directory, and streams come from EXTRA_STREAM. The chooser opens
 * only after a URI list has been stored.
 */
package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class ShareReceiveHelper {
    private static final String TAG = ShareReceiveHelper.class.getSimpleName();

    private ShareReceiveHelper() {
    }

    /**
     * A null intent, any other action or a missing MIME type leaves everything untouched.
     */
    public static void selectBinder(Activity activity, int requestCode, Intent data) {

        Log.d(TAG, "Share intent: " + data);
        boolean directlyProcess = (data != null && (Intent.ACTION_SEND.equals(data.getAction())
                || Intent.ACTION_SEND_MULTIPLE.equals(data.getAction())));

        if (directlyProcess) {
            final String action = data.getAction();
            final String type = data.getType();
            // The MIME type picks the path: text/plain with EXTRA_TEXT "notes" becomes a
            // share*.txt file, while an image type goes straight to the stream handler.
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/plain".equals(type)) {
                    if (handleSharedText(activity, data, ".txt")) {
                        UIDevice.showAdaptiveUIForResult(activity, requestCode,
                                Navigator.getActivity(8),
                                OpenInFragment.class.getName(), null);
                    }
                } else if ("text/html".equals(type)) {
                    if (handleSharedText(activity, data, ".html")) {
                        UIDevice.showAdaptiveUIForResult(activity, requestCode,
                                Navigator.getActivity(8),
                                OpenInFragment.class.getName(), null);
                    }
                } else {
                    if (handleSharedStream(data)) {
                        UIDevice.showAdaptiveUIForResult(activity, requestCode,
                                Navigator.getActivity(8),
                                OpenInFragment.class.getName(), null);
                    }
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                // Every stream URI is stored as one list; only a missing extra is rejected, so an
                // empty list still opens the chooser.
                ArrayList<Uri> parcelableUris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                boolean ok = false;
                if (parcelableUris != null) {
                    ApplicationDelegate.getInstance().setOpenInUris(parcelableUris);
                    ok = true;
                }

                if (ok) {
                    UIDevice.showAdaptiveUIForResult(activity, requestCode,
                            Navigator.getActivity(8),
                            OpenInFragment.class.getName(), null);
                }
            }
        }
    }

    /**
     * Returns true only once a URI list has been stored. It checks for a URL first, then any other
     * non-empty text, then falls back to the stream extra.
     */
    private static boolean handleSharedText(Context context, Intent intent, String ext) {
        boolean ok = false;
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        // The whole text must match WEB_URL, so a URL surrounded by other words is saved as a file
        // instead.
        if (sharedText != null && Patterns.WEB_URL.matcher(sharedText).matches()) {
            ApplicationDelegate.getInstance().setOpenInUris(Arrays.asList(Uri.parse(sharedText)));
            ok = true;
        } else if (!TextUtils.isEmpty(sharedText)) {
            List<Uri> uris = new ArrayList<Uri>(1);
            try {
                // The file gets the prefix "share" and the given extension; an IOException is
                // logged and leaves the list empty, so false is returned.
                File f = File.createTempFile("share", ext, context.getCacheDir());
                FileUtils.write(f, sharedText);
                uris.add(Uri.fromFile(f));
            } catch (IOException e) {
                Log.e(TAG, "Error when save text file.", e);
            }
            if (!uris.isEmpty()) {
                ApplicationDelegate.getInstance().setOpenInUris(uris);
                ok = true;
            }
        } else {
            // Missing or empty text falls back to EXTRA_STREAM, so a text/plain share carrying
            // only a file URI still works.
            ok = handleSharedStream(intent);
        }
        return ok;
    }


    /**
     * Reads a single EXTRA_STREAM URI and stores it as a one-element list; without one it stores
     * nothing and returns false.
     */
    private static boolean handleSharedStream(Intent intent) {
        Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null) {
            List<Uri> uris = new ArrayList<Uri>(1);
            uris.add(uri);
            ApplicationDelegate.getInstance().setOpenInUris(uris);
            return true;
        }
        return false;
    }
}
