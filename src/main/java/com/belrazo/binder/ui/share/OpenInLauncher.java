package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.MimeUtil;

import java.io.File;

/**
 * Hands a local file to the apps that can open it.
 */
final class OpenInLauncher {

    static void open(Activity activity, String path) {
        if (activity == null || path == null) {
            return;
        }
        Uri uri = FileUriParser.fileToUri(activity, new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, MimeUtil.getMimeType(path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (ActivityNotFoundException e) {
            // nothing on the device opens this kind of file
        }
    }
}
