/*
 * Runs on an AsyncTask thread and uploads crash files left in the app data folder. Each name
 * containing ".dmp" (a native dump) or "lastcrash.exception" (an exception log) is copied into the
 * SDK temp folder under a built name and sent with uploadCrashReport. An exception log also sends
 * lastlogs.zip when it exists. A native dump also zips and sends crash.log. Each handled source
 * file is then deleted, and files with other names are left alone.
 */
package com.belrazo.binder.ui.app;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.util.ZipFileUtil;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

final class CrashLogUploadTask extends AsyncTask<Void, Void, Void> {

    private ApplicationDelegate delegate;

    CrashLogUploadTask(ApplicationDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // getAppDataFolder() throws if the folder was never created; ApplicationDelegate starts
        // this task only after initialize().
        File crashFolder = new File(delegate.getAppDataFolder());
        File[] sourceFiles = crashFolder.listFiles();
        // A missing or unreadable folder gives null, and the task ends without uploading.
        if (sourceFiles == null) {
            return null;
        }

        File zipFile = new File(crashFolder, "lastlogs.zip");
        try {
            for (File sourceFile : sourceFiles) {
                String sourceFileName = sourceFile.getName();
                boolean isNativeCrashLog = (sourceFileName.indexOf(".dmp") != -1);
                boolean isCrashExceptionLog = (sourceFileName.indexOf("lastcrash.exception") != -1);

                if (isNativeCrashLog || isCrashExceptionLog) {
                    StringBuffer prefixName = new StringBuffer();
                    prefixName.append("android.xeshare.");
                    // Requires setVersionFactory() beforehand, because the version name goes into
                    // every upload name.
                    String userAgent = delegate.getVersionFactory().getVersionProvider().getVersionName();
                    // Falls back to "5.2.7" when StringUtils.isEmpty(userAgent) holds.
                    if (StringUtils.isEmpty(userAgent)) {
                        userAgent = "5.2.7";
                    }
                    prefixName.append(userAgent);

                    File destFile = null;
                    if (isNativeCrashLog) {
                        prefixName.append("-native");
                        final String deviceInfo = String.format("%s/%s", Build.VERSION.RELEASE, Build.MODEL);
                        Log.i(ApplicationDelegate.TAG, "originalDeviceInfo={}", deviceInfo);
                        try {
                            // URL-safe Base64 without padding or line breaks keeps '/', '+', '='
                            // and newlines out of the file name.
                            String base64DeviceInfo = new String(Base64.encode(deviceInfo.getBytes("utf-8"), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), "utf-8");
                            Log.i(ApplicationDelegate.TAG, "encodedDeviceInfo={}", base64DeviceInfo);
                            prefixName.append(".").append(base64DeviceInfo);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        File crashLogFile = new File(sourceFile.getParent(), "crash.log");
                        // Add device info
                        if (crashLogFile.exists()) {
                            // Appends the OS release and model to crash.log before it is zipped
                            // below.
                            FileUtils.writeStringToFile(crashLogFile, String.format("\r\n(Device: %s/%s)", Build.VERSION.RELEASE, Build.MODEL), "utf-8", true);
                        }
                        destFile = crashLogFile;
                    }

                    prefixName.append(".crash.");

                    // Upload names end in ".crash." plus a timestamp with seconds. An existing
                    // file of the same name in the temp folder is deleted before the copy.
                    String formatString = "MM-dd-yyyy.HH.mm.ss";
                    String suffix = org.apache.commons.lang3.time.DateFormatUtils.format(new Date(), formatString);
                    prefixName.append(suffix);

                    String destFileName = String.format("%s.exception",
                            prefixName);
                    File stackTraceFile = new File(ApplicationDelegate.getTempFolder(), destFileName);
                    if (stackTraceFile.exists()) {
                        stackTraceFile.delete();
                    }
                    Log.v(ApplicationDelegate.TAG, "uploadCrashLogs(), stack trace file: {}", stackTraceFile.getAbsolutePath());
                    FileUtils.copyFile(sourceFile, stackTraceFile);
                    SdkFactory.getBinderSdk().uploadCrashReport(stackTraceFile.getAbsolutePath());

                    // The shared zip is sent with the first exception log and then deleted, so
                    // later files in the loop skip it.
                    if (zipFile.exists() && isCrashExceptionLog) {
                        Log.v(ApplicationDelegate.TAG, "upload all logs");
                        destFileName = String.format("%s.zip", prefixName.toString());
                        File destFileFile = new File(ApplicationDelegate.getTempFolder(), destFileName);
                        Log.v(ApplicationDelegate.TAG, "uploadCrashLogs(), log file: {}", destFileFile.getAbsolutePath());
                        if (destFileFile.exists()) {
                            destFileFile.delete();
                        }
                        FileUtils.copyFile(zipFile, destFileFile);
                        SdkFactory.getBinderSdk().uploadCrashReport(destFileFile.getAbsolutePath());
                        FileUtils.deleteQuietly(zipFile);
                    }

                    if (destFile != null && destFile.exists() && isNativeCrashLog) {
                        Log.v(ApplicationDelegate.TAG, "upload all logs");
                        destFileName = String.format("%s.zip", prefixName.toString());
                        File destFileFile = new File(ApplicationDelegate.getTempFolder(), destFileName);
                        Log.v(ApplicationDelegate.TAG, "uploadCrashLogs(), log file: {}", destFileFile.getAbsolutePath());
                        if (!destFileFile.exists()) {
                            destFileFile.createNewFile();
                        }
                        ZipFileUtil.compressFiles(new File[] {destFile}, destFileFile);
                        FileUtils.deleteQuietly(destFile);
                        SdkFactory.getBinderSdk().uploadCrashReport(destFileFile.getAbsolutePath());
                    }
                    // Each handled source is deleted after its uploads are queued. An IOException
                    // ends the whole loop, leaving the remaining files for the next run.
                    FileUtils.deleteQuietly(sourceFile);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
