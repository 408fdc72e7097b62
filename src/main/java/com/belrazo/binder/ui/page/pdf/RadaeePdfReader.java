/*
 * Renders PDF pages into bitmaps through the Radaee Document API. open first clears earlier state,
 * then opens a file stream and a document over it. It returns 0 on success, -1 when the stream
 * cannot open, or the nonzero code from OpenStream. getBitmap fits page 0 or any index into the
 * requested size, and close releases the document, the stream and the last bitmap.
 */
package com.belrazo.binder.ui.page.pdf;

import android.graphics.Bitmap;

import com.belrazo.util.Log;
import com.radaee.pdf.Document;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;
import com.radaee.util.PDFFileStream;

public class RadaeePdfReader implements PdfReader {
    private final static String logTag = "RadaeePdfReader";

    private Document document;
    private PDFFileStream fileStream;

    private Bitmap bitmap;

    @Override
    public Bitmap getBitmap(int pageIndex, int bitmapWidth, int bitmapHeight) {
        // The document is null until open succeeds, and again after close.
        if (document == null) {
            return null;
        }
        Log.d(logTag, "getBitmap()");

        Page page = document.GetPage(pageIndex);

        float pdfWidth = document.GetPageWidth(pageIndex);
        float pdfHeight = document.GetPageHeight(pageIndex);
        float scaleX = bitmapWidth / pdfWidth;
        float scaleY = bitmapHeight / pdfHeight;

        // The smaller scale keeps the whole page inside the requested box while preserving its
        // aspect ratio.
        float scale = scaleX > scaleY ? scaleY : scaleX;

        bitmapWidth = (int) (scale * pdfWidth);
        bitmapHeight = (int) (scale * pdfHeight);
        // The negative y scale mirrors the vertical axis and the pdfHeight*scale offset shifts it
        // back, so the top of the page lands at bitmap row 0.
        Matrix matrix = new Matrix(scale, -scale, 0.0f, pdfHeight * scale);

        // create a new bitmap object
        bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        // render the page
        page.RenderToBmp(bitmap, matrix);
        // The page and matrix are freed here, but the bitmap stays in a field so close can recycle
        // it.
        page.Close();
        matrix.Destroy();
        return bitmap;
    }

    @Override
    public int open(String pdfPath) {
        Log.d(logTag, "open(), path={}", pdfPath);
        // Closing first releases any earlier document and stream, and recycles the bitmap
        // previously returned.
        close();
        document = new Document();
        fileStream = new PDFFileStream();
        if (!fileStream.open(pdfPath)) {
            // The stream object stays in its field and is released by the next close.
            document = null;
            return -1;
        }
        int iRet = document.OpenStream(fileStream, null);
        if (iRet != 0) {
            // Only the document is closed here; the open stream remains until close runs.
            document.Close();
            document = null;
            return iRet;
        }
        return 0;
    }


    @Override
    public void close() {
        Log.d(logTag, "close()");
        if (document != null) {
            document.Close();
            document = null;
        }
        if (fileStream != null) {
            fileStream.close();
            fileStream = null;
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
