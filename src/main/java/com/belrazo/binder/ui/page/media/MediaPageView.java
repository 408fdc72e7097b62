package com.belrazo.binder.ui.page.media;

/**
 * A page that plays a media file.
 */
public interface MediaPageView {
    void showBackground(String backgroundPath);

    void showProgress();

    void hideProgress();

    void setProgress(int progress, int total);

    void playVideo(String url, String fileName);

    void playAudio(String url);
}
