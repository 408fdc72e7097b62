/*
 * Stands in for net.explorer.files.FileViewInteractionHub of the file explorer library (not
 * served by any registry): the folder being shown, the files picked in it, and going back up.
 */
package net.explorer.files;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileViewInteractionHub {
    private final File root;
    private File current;
    private final ArrayList<FileInfo> selected = new ArrayList<>();
    /** Runs when another folder is shown. */
    Runnable onFolderChanged;

    public FileViewInteractionHub(File root) {
        this.root = root;
        this.current = root;
    }

    public File getCurrentFolder() {
        return current;
    }

    /** The folders first, then the files, each by name. */
    public List<FileInfo> list() {
        List<FileInfo> out = new ArrayList<>();
        File[] files = current.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                    : a.getName().compareToIgnoreCase(b.getName()));
            for (File f : files) {
                if (!f.isHidden()) {
                    out.add(FileInfo.of(f));
                }
            }
        }
        return out;
    }

    /** Opens a folder, or picks a file (a second tap leaves it again). */
    public void onItemTapped(FileInfo info) {
        if (info.isDir) {
            current = new File(info.path);
            return;
        }
        for (FileInfo f : selected) {
            if (f.path.equals(info.path)) {
                selected.remove(f);
                return;
            }
        }
        selected.add(info);
    }

    public boolean isSelected(FileInfo info) {
        for (FileInfo f : selected) {
            if (f.path.equals(info.path)) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<FileInfo> getSelectedFiles() {
        return selected;
    }

    /** Goes up one folder; false at the top, where back leaves the screen. */
    public boolean onBackPressed() {
        if (current.equals(root) || current.getParentFile() == null) {
            return false;
        }
        current = current.getParentFile();
        if (onFolderChanged != null) {
            onFolderChanged.run();
        }
        return true;
    }
}
