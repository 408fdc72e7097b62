/*
 * Stand-in for com.radaee.reader.PDFLayoutView (Radaee PDF's reader view, which no registry
 * serves): shows the pages of a Document one under the other, fitted to the view's width.
 */
package com.radaee.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;
import com.radaee.view.PDFLayout;
import com.radaee.view.VPage;

public class PDFLayoutView extends View {
    private Document document;
    private PDFLayoutListener listener;
    private boolean readOnly;

    public PDFLayoutView(Context context) {
        super(context);
    }

    public PDFLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void PDFOpen(Document document, PDFLayoutListener listener) {
        this.document = document;
        this.listener = listener;
        invalidate();
    }

    public void PDFClose() {
        document = null;
        invalidate();
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.LTGRAY);
        if (document == null || getWidth() == 0) return;
        float top = 0;
        for (int i = 0; i < document.GetPageCount() && top < getHeight(); i++) {
            float w = document.GetPageWidth(i), h = document.GetPageHeight(i);
            float scale = getWidth() / w;
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), Math.max(1, (int) (h * scale)), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            Page page = document.GetPage(i);
            Matrix matrix = new Matrix(scale, -scale, 0, h * scale);
            page.RenderToBmp(bitmap, matrix);
            canvas.drawBitmap(bitmap, 0, top, null);
            bitmap.recycle();
            top += h * scale + 8;
            if (listener != null) {
                listener.onPDFPageRendered(i);
            }
        }
    }

    /** Told what happens in the reader. */
    public interface PDFLayoutListener {
        void OnPDFSelectEnd(String text);

        boolean OnPDFDoubleTapped(PDFLayout vw, float xPos, float yPos);

        void OnPDFLongPressed(PDFLayout vw, float xPos, float yPos);

        void OnPDFBlankTapped();

        void OnPDFAnnotTapped(VPage page, Page.Annotation annot);

        void OnPDFPageChanged(int pageno);

        void OnPDFPageModified(int pageno);

        void OnPDFZoomStart();

        void OnPDFZoomEnd();

        void OnPDFOpenJS(String js);

        void OnPDFOpenURI(String url);

        void OnPDFOpen3D(String jsonInfo);

        void OnPDFOpenMovie(String jsonInfo);

        void OnPDFOpenSound(int[] bytes, String jsonInfo);

        void OnPDFOpenAttachment(String jsonInfo);

        void onPDFCacheRendered(int pageno);

        void onPDFPageDisplayed(Canvas canvas, VPage vpage);

        void onPDFSearchFinished(boolean found);

        void onPDFPageRendered(int pageno);
    }
}
