package com.belrazo.binder.ui.page.web;

import com.belrazo.binder.ui.base.MvpView;

public interface WebPageView extends MvpView {

    void setProgress(int progress, int max);

    void showWebDoc(String url);

    void showWebContent(String url, boolean html);

    void showWebEmail(String url);

    void showBackground(String url);
}
