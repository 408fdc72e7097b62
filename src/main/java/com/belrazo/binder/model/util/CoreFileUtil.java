package com.belrazo.binder.model.util;

import android.content.Context;
import android.net.Uri;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.sdk.R;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files into the SDK's folders and tells file names and types apart.
 */
public class CoreFileUtil {

    /** Copies the file at path into the folder; null when it could not be copied. */
    public static File copyFileToDirectory(String path, String directory) {
        File src = new File(path);
        File dest = new File(directory, src.getName());
        if (dest.getAbsoluteFile().equals(src.getAbsoluteFile())) {
            return dest; // already there: a voice recording is made in the folder that it is copied to
        }
        try {
            FileUtils.copyFile(src, dest);
            return dest;
        } catch (IOException e) {
            return null;
        }
    }

    /** Copies the content at uri into the folder, under its last path segment. */
    public static File copyFileToDirectory(Context context, Uri uri, String directory) {
        String name = uri.getLastPathSegment();
        File dest = new File(directory, name == null ? "file" : new File(name).getName());
        return copyFile(context, uri, dest) ? dest : null;
    }

    public static boolean copyFile(Context context, Uri uri, File dest) {
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(dest)) {
            if (in == null) {
                return false;
            }
            IOUtils.copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String getFileExtension(BinderFile file) {
        return file == null ? null : file.getExtension();
    }

    public static String getSignFileExtension(SignatureFile file) {
        return FilenameUtils.getExtension(file.getName());
    }

    public static String getFileNameNoExtend(String name) {
        return FilenameUtils.removeExtension(name);
    }

    /** Whether opening the file needs a password. */
    public static boolean hasPassword(BinderFile file) {
        return file != null && file.isResourceInvalidPassword();
    }

    public static int getFileTypeIcon(BinderFile file, boolean large) {
        return large ? R.drawable.file_type_default_large : R.drawable.file_type_default;
    }
}
