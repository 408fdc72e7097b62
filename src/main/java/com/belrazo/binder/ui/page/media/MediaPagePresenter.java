package com.belrazo.binder.ui.page.media;

import com.belrazo.binder.model.entity.BinderPage;

/**
 * Loads a media page.
 */
public interface MediaPagePresenter {
    void initialize(BinderPage page);

    void onViewCreate(MediaPageView view);

    void playOnline();

    void onVideoStatusUpdate(BinderPage page, int status, long pos);

    void onViewDestroy();

    void cleanup();
}
