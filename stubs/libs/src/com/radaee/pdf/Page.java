/*
 * Stand-in for com.radaee.pdf.Page (Radaee PDF, which no registry serves): one page of a
 * Document, drawn by the platform's PdfRenderer.
 */
package com.radaee.pdf;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;

public class Page {
    private final Document document;
    private final int index;

    Page(Document document, int index) {
        this.document = document;
        this.index = index;
    }

    public boolean RenderToBmp(Bitmap bitmap, Matrix matrix) {
        PdfRenderer renderer = document.renderer;
        if (renderer == null) return false;
        synchronized (renderer) {
            PdfRenderer.Page page = renderer.openPage(index);
            try {
                page.render(bitmap, null, matrix.toAndroid(page.getHeight()), PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            } finally {
                page.close();
            }
        }
        return true;
    }

    public void Close() {
    }

    /** An annotation on a page; this stand-in reports none. */
    public static class Annotation {
    }
}
