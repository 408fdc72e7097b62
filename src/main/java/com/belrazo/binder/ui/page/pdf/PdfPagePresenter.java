package com.belrazo.binder.ui.page.pdf;

import com.belrazo.binder.model.entity.BinderPage;

/**
 * Loads a PDF page.
 */
public interface PdfPagePresenter {
    void initialize(BinderPage page);

    void onViewCreate(PdfPageView view);

    void onViewDestroy();

    void cleanup();
}
