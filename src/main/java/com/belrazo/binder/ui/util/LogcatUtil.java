/*
 * Dumps the current logcat buffer into a file by running logcat as a child process and copying its
 * standard output. fetch truncates the target file and hands its stream to copyLogcat, which
 * closes it together with the process streams and then destroys the process.
 */
package com.belrazo.binder.ui.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class LogcatUtil {

    public static void fetch(File logFile) throws IOException {
        // append=false truncates any earlier log before copying.
        FileOutputStream out = new FileOutputStream(logFile, false);
        copyLogcat(out);
    }

    private static void copyLogcat(OutputStream out) throws IOException {
        Process process = null;
        InputStream in = null;

        try {
            // -d dumps the buffer and exits, which lets the read loop reach end of stream; -v time
            // adds timestamps; *:D keeps Debug and higher for every tag.
            final String logcatCommand = "logcat -d -v time *:D";

            process = Runtime.getRuntime().exec(logcatCommand);
            in = process.getInputStream();

            byte[] buf = new byte[2048];
            int n;

            n = in.read(buf);
            while (n != -1) {
                out.write(buf, 0, n);
                n = in.read(buf);
            }
            out.flush();
        } finally {
            // Runs on success and failure alike; an IOException from exec or read still reaches
            // the caller after cleanup.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
            if (process != null) {
                IOUtils.closeQuietly(process.getErrorStream());
                IOUtils.closeQuietly(process.getOutputStream());
                process.destroy();
            }
        }
    }
}
