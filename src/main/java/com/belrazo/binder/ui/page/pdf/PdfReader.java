package com.belrazo.binder.ui.page.pdf;

import android.graphics.Bitmap;

/**
 * Opens a PDF file and draws its pages into bitmaps.
 */
public interface PdfReader {
    Bitmap getBitmap(int pageIndex, int screenWidth, int screenHeight);

    int open(String pdfPath);

    void close();
}
