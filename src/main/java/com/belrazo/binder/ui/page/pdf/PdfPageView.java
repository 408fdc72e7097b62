package com.belrazo.binder.ui.page.pdf;

import com.belrazo.binder.ui.base.MvpView;

/**
 * A page of a PDF file.
 */
public interface PdfPageView extends MvpView {
    void showBackground(String path, int rotation);

    void setProgress(int now, int max);
}
