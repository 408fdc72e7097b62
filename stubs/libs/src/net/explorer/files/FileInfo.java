/*
 * Stands in for net.explorer.files.FileInfo of the file explorer library (not served by any
 * registry): one file or folder of the device's storage.
 */
package net.explorer.files;

import java.io.File;

public class FileInfo {
    public String name;
    public String path;
    public boolean isDir;
    public long size;
    public long modified;

    public static FileInfo of(File file) {
        FileInfo info = new FileInfo();
        info.name = file.getName();
        info.path = file.getAbsolutePath();
        info.isDir = file.isDirectory();
        info.size = file.length();
        info.modified = file.lastModified();
        return info;
    }
}
