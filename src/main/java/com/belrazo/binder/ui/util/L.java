/*
 * Captures the device log into log.txt in the app's files directory, zips it into the temp folder
 * and offers the archive as an email attachment through a chooser. The capture and zipping run in
 * an AsyncTask's background step, which hands the archive's absolute path, or null, to
 * onPostExecute on the main thread. LogcatUtil writes the log, ZipFileUtil compresses it and
 * FileUriParser turns the archive into the URI placed in the email.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class L {

    private static final String TAG = L.class.getSimpleName();

    /**
     * Returns at once; subject and message become the email's subject and body text, and a short
     * toast replaces the chooser when no readable archive was produced.
     */
    public static void sendLogs(final Context context, final String subject, final String message) {
        new AsyncTask() {

            @Override
            protected final Object doInBackground(Object[] params) {
                return buildLogArchive();
            }

            private String buildLogArchive() {
                File file;
                File tempDir;
                File logFile;

                logFile = new File(context.getFilesDir(), "log.txt");
                try {
                    // A failed capture is only printed, and zipping still goes ahead with whatever
                    // log.txt holds at that point.
                    LogcatUtil.fetch(logFile);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                tempDir = new File(ApplicationDelegate.getTempFolder());
                file = zipLogs(tempDir, new File[] { logFile });

                // zipLogs returns its File even when nothing was written, so this check is what
                // decides between a path and null.
                if (file.exists() && file.canRead()) {
                    return file.getAbsolutePath();
                }

                return null;
            }

            @Override
            protected final void onPostExecute(Object result) {
                Intent email;
                File file;
                String logPath = (String) result;

                Log.i(TAG, "onPostExecute: logPath={}", logPath);
                // isEmpty also covers the null returned when the archive was missing or
                // unreadable.
                if (StringUtils.isEmpty(logPath)) {
                    Toast.makeText(context, "Attachment Error", Toast.LENGTH_SHORT).show();
                    return;
                }

                email = new Intent(Intent.ACTION_SEND);
                email.setType("application/zip");
                email.putExtra(Intent.EXTRA_SUBJECT, subject);
                email.putExtra(Intent.EXTRA_TEXT, message);
                file = new File(logPath);

                // If the archive vanished since the background step, nothing is sent and no toast
                // is shown.
                if (file.exists()) {
                    email.putExtra(Intent.EXTRA_STREAM,
                            FileUriParser.fileToUri(ApplicationDelegate.getContext(), file));

                    context.startActivity(Intent.createChooser(email, "Email Logs.."));
                }
            }
        }.execute();
    }

    /**
     * The output name is fixed, so every call targets the same zip in dir; with null or empty
     * files nothing is compressed, and the returned File may not exist.
     */
    public static File zipLogs(File dir, File[] files) {
        File output = new File(dir, "BelrazoProductionLogs.zip");
        if (files != null && files.length > 0) {
            ZipFileUtil.compressFiles(files, output);
        }
        return output;
    }
}
