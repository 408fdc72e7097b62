/*
 * Stand-in for com.radaee.pdf.Matrix (Radaee PDF, which no registry serves): a PDF-to-bitmap
 * transform x' = sx * x + x0, y' = sy * y + y0, with y up as in PDF.
 */
package com.radaee.pdf;

public class Matrix {
    final float sx, sy, x0, y0;

    public Matrix(float sx, float sy, float x0, float y0) {
        this.sx = sx;
        this.sy = sy;
        this.x0 = x0;
        this.y0 = y0;
    }

    /** The same transform for a y-down page of the given height, as PdfRenderer wants it. */
    android.graphics.Matrix toAndroid(float pageHeight) {
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.postScale(sx, -sy);
        m.postTranslate(x0, y0 + sy * pageHeight);
        return m;
    }

    public void Destroy() {
    }
}
