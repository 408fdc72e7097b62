/*
 * Static helpers for sharing a link or text. One hands text/plain text to any app that handles
 * ACTION_SEND. The other copies a link to the clipboard and confirms it with a long toast. Both
 * use the application context, not an activity.
 */
package com.belrazo.binder.ui.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public class ShareMenuHelper {
    private static final String TAG = ShareMenuHelper.class.getSimpleName();

    /**
     * Starting from the application context needs FLAG_ACTIVITY_NEW_TASK; when no app handles
     * plain text, the failure is only logged.
     */
    public static void sharePlainText(String content) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, content); // content is the message you're about to send
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ApplicationDelegate.getContext().startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "cannot share this text");
        }
    }

    public static void copyLink(String link) {
        // A null or empty link does nothing: nothing is copied and no toast is shown.
        if (!TextUtils.isEmpty(link)) {
            ClipboardUtil.copyToClipboard(ApplicationDelegate.getContext(), link);
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.This_share_link_has_been_copied_to_clipboard);
        }
    }

}
