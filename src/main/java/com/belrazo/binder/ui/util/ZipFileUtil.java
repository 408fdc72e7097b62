package com.belrazo.binder.ui.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.compress.archivers.zip.Zip64Mode;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

public class ZipFileUtil {

    private ZipFileUtil() {
    }

    /**
     * Each non-null file becomes a top-level entry named by its file name only, so folder paths
     * are dropped. A null or empty array returns before the zip file is created.
     */
    public static void compressFiles(File[] srcFiles, File zipFile) {
        if (srcFiles == null || srcFiles.length <= 0)
            return;

        ZipArchiveOutputStream zipOutput = null;

        try {
            zipOutput = new ZipArchiveOutputStream(zipFile);
            // Zip64 records are added only when an entry or the archive goes past the classic zip
            // size limits.
            zipOutput.setUseZip64(Zip64Mode.AsNeeded);

            for (int i = 0, len = srcFiles.length; i < len; ++i) {
                File file = srcFiles[i];
                if (file == null)
                    continue;
                ZipArchiveEntry entry = new ZipArchiveEntry(file, file.getName());
                zipOutput.putArchiveEntry(entry);

                BufferedInputStream fis = null;
                try {
                    fis = new BufferedInputStream(new FileInputStream(file));

                    byte[] bytesBuff = new byte[5120];
                    int read = 0;

                    while ((read = fis.read(bytesBuff)) != -1) {
                        zipOutput.write(bytesBuff, 0, read);
                    }

                    zipOutput.closeArchiveEntry();

                } catch (Exception e) {
                    // Ends the whole loop. The outer catch only prints it, so the method still
                    // returns normally, possibly leaving a partial archive.
                    throw new RuntimeException(e);

                } finally {
                    if (fis != null) {
                        fis.close();
                    }
                }
            }// for end
            // Writes the central directory. Without it the archive cannot be read; close below
            // then releases the file.
            zipOutput.finish();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipOutput != null) {
                    zipOutput.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
