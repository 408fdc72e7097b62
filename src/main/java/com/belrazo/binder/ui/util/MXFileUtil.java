/*
 * Static file helpers: copying files, reading and writing a whole file as text, and measuring
 * sizes against a 2 MB threshold, with one method showing an MXAlertDialog alert when a file
 * exceeds it. IO errors are printed and swallowed, so callers get a default such as nothing done,
 * 0 or an empty string instead of an exception.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.http.util.EncodingUtils;

public class MXFileUtil {
    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes; every check uses strict >, so a file of exactly this size
     * is not large. The field is public, static and not final.
     */
    public static int THESHOLD_LARGE_FILE = 2 * 1024 * 1024;// 2 MB
    /**
     * Created on the first getFileSizes call and reused afterwards.
     */
    private static DecimalFormat decimalFormat;

    /**
     * A missing source returns without creating the target; the copy itself is done by commons-io.
     */
    public static void copyFile(String sourceFilePath, String targetFilePath) {
        File file1 = new File(sourceFilePath);
        if (!file1.exists()) {
            return;
        }
        File file2 = new File(targetFilePath);
        try {
            FileUtils.copyFile(file1, file2);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void checkLargeFileToAlert(String path, Context context, String message) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        } else {
            try {
                FileInputStream in = new FileInputStream(file);
                // available() is used as the file size
                if (in.available() > THESHOLD_LARGE_FILE) {
                    // Shown with no listener, so the alert only has its OK button.
                    MXAlertDialog.showAlert(context, message, null);
                }
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Missing or unreadable files count as 0; the long total avoids int overflow, and 1.5 MB plus
     * 1 MB gives 2.5 MB, which is over the threshold and returns true.
     */
    public static boolean isFilesSizeLarger(List<String> paths) {
        long totalSize = 0;
        for (String path : paths) {
            totalSize += getFileSize(path);
        }
        return totalSize > THESHOLD_LARGE_FILE;
    }

    /**
     * Returns available() as the size, and 0 for a missing file or an IO error.
     */
    public static int getFileSize(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return 0;
        } else {
            try {
                FileInputStream in = new FileInputStream(file);
                int len = in.available();
                in.close();
                return len;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Uses File.length rather than available(), skips missing paths and returns "" for a null
     * list.
     */
    public static String getFileSizes(List<String> files) {
        if (files == null)
            return "";
        long totalSize = 0;
        File file = null;
        for (String filePath : files) {
            file = new File(filePath);
            if (file.exists()) {
                totalSize += file.length();
            }
        }

        if (decimalFormat == null) {
            decimalFormat = new DecimalFormat("0.0");
        }
        // Megabytes with one decimal: 1,572,864 bytes / 1,048,576 = 1.5, formatted as "1.5".
        return decimalFormat.format(((float) totalSize) / (1024 * 1024));
    }

    /**
     * Read the content from file path.
     */
    public static String readFileFromPath(String filePath) {
        String res = "";
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(filePath);
            // The buffer is sized by available() and filled by a single read call.
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            // Decoded as UTF-8; on any exception the method returns "".
            res = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }

    /**
     * Write the content to file
     */
    public static void writeContentToFile(String filePath, String content) {
        FileOutputStream fos = null;
        try {
            // FileOutputStream creates or truncates the file, and getBytes encodes with the
            // platform default charset.
            fos = new FileOutputStream(filePath);
            fos.write(content.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
