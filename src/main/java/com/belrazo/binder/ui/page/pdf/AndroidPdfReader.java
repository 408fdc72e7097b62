/*
 * Renders pages of a PDF file into bitmaps using the platform PdfRenderer. A successful open must
 * come before getBitmap returns anything, and open replaces any renderer left from an earlier
 * call. The renderer, the last page and the last bitmap are kept in fields across calls. close
 * releases the renderer and recycles the last bitmap handed out.
 */
package com.belrazo.binder.ui.page.pdf;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.belrazo.util.Log;

import java.io.File;

public class AndroidPdfReader implements PdfReader {
    private final static String logTag = "AndroidPdfReader";

    private PdfRenderer pdfRenderer;
    private PdfRenderer.Page page;
    private Bitmap bitmap;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Bitmap getBitmap(int pageIndex, int screenWidth, int screenHeight) {
        // Until open has succeeded, or after close, no renderer exists and the caller gets null.
        if (pdfRenderer == null) {
            Log.w(logTag, "getBitmap: mPdfRenderer is null!");
            return null;
        }
        Log.d(logTag, "android sdk getBitmap");

        // PdfRenderer allows only one open page at a time, so this page is closed before
        // returning.
        page = pdfRenderer.openPage(pageIndex);

        float pdfWidth = page.getWidth();
        float pdfHeight = page.getHeight();
        float scaleX = screenWidth / pdfWidth;
        float scaleY = screenHeight / pdfHeight;
        // The smaller scale makes the whole page fit; a 600x800 page on a 1080x1920 screen gives
        // scaleX 1.8 and scaleY 2.4, so 1.8 and a 1080x1440 bitmap.
        float scale = scaleX > scaleY ? scaleY : scaleX;

        int bitmapWidth = (int) (scale * pdfWidth);
        int bitmapHeight = (int) (scale * pdfHeight);
        // create a new bitmap object
        bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        // Filling white first keeps pages without an opaque background from showing as
        // transparent.
        bitmap.eraseColor(0xFFFFFFFF);
        // render the page
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
        return bitmap;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public int open(String pdfPath) {
        Log.i(logTag, "android sdk open(), path={}", pdfPath);

        try {
            // Closing the earlier renderer keeps a reopen from leaking it.
            if (pdfRenderer != null) {
                pdfRenderer.close();
                pdfRenderer = null;
            }
            ParcelFileDescriptor descriptor =
                    ParcelFileDescriptor.open(new File(pdfPath), ParcelFileDescriptor.MODE_READ_ONLY);
            try {
                pdfRenderer = new PdfRenderer(descriptor);
            } catch (Exception e) {
                descriptor.close();
                throw e;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void close() {
        Log.d(logTag, "android sdk close()");
        if (pdfRenderer != null) {
            pdfRenderer.close();
            pdfRenderer = null;
        }
        // This recycles the bitmap last returned by getBitmap, so callers must stop using it after
        // close.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

}
