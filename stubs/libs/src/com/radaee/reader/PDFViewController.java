/*
 * Stand-in for com.radaee.reader.PDFViewController (Radaee PDF, which no registry serves): the
 * reader's controls around its view; the read-only reader here has none to add.
 */
package com.radaee.reader;

import android.widget.RelativeLayout;

public class PDFViewController {
    private final RelativeLayout parent;
    private final PDFLayoutView view;

    public PDFViewController(RelativeLayout parent, PDFLayoutView view) {
        this.parent = parent;
        this.view = view;
    }

    public void onDestroy() {
    }
}
