/*
 * Stands in for net.explorer.files.FileExplorerUtil of the file explorer library (not served by
 * any registry): whether the shared storage can be read.
 */
package net.explorer.files;

import android.os.Environment;

public class FileExplorerUtil {

    public static boolean isStorageReady() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }
}
