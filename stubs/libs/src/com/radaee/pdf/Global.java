/*
 * Stand-in for com.radaee.pdf.Global (the Radaee PDF library's set-up, which no registry
 * serves): pages are drawn by the platform's PdfRenderer, which needs no set-up or fonts.
 */
package com.radaee.pdf;

import android.content.Context;

public class Global {
    public static boolean Init(Context context) {
        return true;
    }

    /** Removes the temporary files of rendering; the platform renderer keeps none. */
    public static void RemoveTmp() {
    }
}
