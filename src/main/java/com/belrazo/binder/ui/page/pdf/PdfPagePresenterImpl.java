/*
 * Drives a PdfPageView for one BinderPage. initialize stores the page, and onViewCreate attaches
 * the view, shows progress and starts downloading the page's vector file. The download listener
 * forwards progress and passes the finished path and rotation to the view. onViewDestroy drops the
 * view, so callbacks arriving later do nothing.
 */
package com.belrazo.binder.ui.page.pdf;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;

public class PdfPagePresenterImpl implements PdfPagePresenter {

    private BinderPage page;
    private PdfPageView view;

    @Override
    public void initialize(BinderPage page) {
        this.page = page;
    }

    @Override
    public void onViewCreate(final PdfPageView view) {
        this.view = view;
        this.view.showProgress();

        // Without a prior initialize nothing is downloaded and the progress stays shown.
        if (null != this.page) {
            this.page.downloadVectorPath(new EntityBase.OnDownloadListener() {
                @Override
                public void onProgressUpdate(String s, long progress, long total) {
                    // The download can finish after onViewDestroy, so each callback checks that a
                    // view is still attached.
                    if (null != PdfPagePresenterImpl.this.view) {
                        PdfPagePresenterImpl.this.view.setProgress((int) progress, (int) total);
                    }
                }

                @Override
                public void onComplete(String s, String vectorPath) {
                    if (null != PdfPagePresenterImpl.this.view) {
                        PdfPagePresenterImpl.this.view.hideProgress();
                        // The rotation is reduced modulo 360, so 450 becomes 90, while a negative
                        // value such as -90 stays -90.
                        PdfPagePresenterImpl.this.view.showBackground(vectorPath, (int) (page.getRotation() % 360));
                    }
                }

                @Override
                public void onError(String s, int i, String s1) {
                    if (null != PdfPagePresenterImpl.this.view) {
                        PdfPagePresenterImpl.this.view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void cleanup() {

    }
}
