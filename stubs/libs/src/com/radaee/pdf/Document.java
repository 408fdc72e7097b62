/*
 * Stand-in for com.radaee.pdf.Document (Radaee PDF, which no registry serves): opens a PDF file
 * with the platform's PdfRenderer. Open returns 0, or -10 for a missing file, -2 for an
 * encrypted one (passwords are not supported) and -3 for a file that is not a PDF.
 */
package com.radaee.pdf;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.radaee.util.PDFFileStream;

import java.io.File;
import java.io.IOException;

public class Document {
    PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;

    public int Open(String path, String password) {
        Close();
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            return -10;
        }
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            return 0;
        } catch (SecurityException e) {
            Close();
            return -2;
        } catch (IOException | RuntimeException e) {
            Close();
            return -3;
        }
    }

    public int OpenStream(PDFFileStream stream, String password) {
        return Open(stream.getPath(), password);
    }

    public int GetPageCount() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    public Page GetPage(int index) {
        return renderer == null ? null : new Page(this, index);
    }

    public float GetPageWidth(int index) {
        return pageSize(index)[0];
    }

    public float GetPageHeight(int index) {
        return pageSize(index)[1];
    }

    private float[] pageSize(int index) {
        if (renderer == null) return new float[]{0, 0};
        synchronized (renderer) {
            PdfRenderer.Page page = renderer.openPage(index);
            try {
                return new float[]{page.getWidth(), page.getHeight()};
            } finally {
                page.close();
            }
        }
    }

    public void Close() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
            }
            descriptor = null;
        }
    }
}
