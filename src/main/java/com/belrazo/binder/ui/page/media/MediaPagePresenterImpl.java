/*
 * Holds a media page's state for its view: it caches the downloaded background path, reports
 * download progress and turns play requests into audio or video calls based on the page type.
 * initialize must come before onViewCreate. The view reference is cleared on destroy, so late
 * download callbacks skip it. A video-started flag makes the first start status trigger playback,
 * and other statuses are rebroadcast on the core bus.
 */
package com.belrazo.binder.ui.page.media;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.eventbus.CoreBusProvider;
import com.belrazo.binder.ui.eventbus.CoreEvent;

import org.apache.commons.lang3.StringUtils;

/**
 * A implementation of {@link MediaPagePresenter}.
 */
public class MediaPagePresenterImpl implements MediaPagePresenter {
    private final static String TAG = MediaPagePresenterImpl.class.getSimpleName();

    private BinderPage page;
    private MediaPageView view;
    private String backgroundPath;

    private boolean videoStarted = false;

    @Override
    public void initialize(BinderPage page) {
        this.page = page;
        CoreBusProvider.getInstance().register(this);
    }

    @Override
    public void onViewCreate(MediaPageView view) {
        if(page == null) {
            throw new IllegalStateException();
        }
        this.view = view;
        // Ask background path
        if(StringUtils.isEmpty((CharSequence) backgroundPath)) {
            this.view.showProgress();
            final MediaPagePresenterImpl impl = this;
            page.downloadBackgroundPath(new EntityBase.OnDownloadListener() {
                @Override
                public final void onComplete(String id, String path) {
                    impl.backgroundPath = path;
                    // The view may have been destroyed during the download, so each callback
                    // checks it before touching the UI; the path is cached either way.
                    if(impl.view != null) {
                        impl.view.hideProgress();
                        impl.view.showBackground(path);
                    }
                }
                @Override
                public final void onError(String id, int errorCode, String message) {
                    if(impl.view != null)
                        impl.view.hideProgress();
                }

                @Override
                public final void onProgressUpdate(String id, long current, long total) {
                    if(impl.view != null)
                        impl.view.setProgress((int)current, (int)total);
                }
            });
        } else {
            this.view.showBackground(backgroundPath);
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void cleanup() {
        CoreBusProvider.getInstance().unregister(this);
    }

    @Override
    public void playOnline() {
        if(page != null) {
            String url = page.getVectorUrl();
            // Type 40 plays as audio, types 30 and 70 play as video with the page's vector name,
            // and any other type does nothing.
            switch (page.getType()) {
                case 40:
                    view.playAudio(url);
                    break;
                case 30:
                case 70:
                    view.playVideo(url, page.getVectorName());
                    break;
            }
        }
    }

    @Override
    public void onVideoStatusUpdate(BinderPage page, int status, long pos) {
        if (page != null && this.page != null) {
            if (page == this.page || TextUtils.equals(page.getId(), this.page.getId())) {
                // Sequence example: status 10 starts playback and posts nothing; a second 10 is
                // rebroadcast; 0 clears the flag and is rebroadcast, so the next 10 plays again.
                if(status == 10) {
                    if(!videoStarted) {
                        // video started
                        videoStarted = true;
                        // play it now
                        playOnline();
                        return;
                    }
                } else if (status == 0) {
                    videoStarted = false;
                }

                // The event carries the boxed position as its first argument, followed by the
                // status.
                final CoreEvent event = CoreEvent.obtain(Long.valueOf(pos),
                        505, status, 0);
                CoreBusProvider.getInstance().post(event);
            }
        }
    }
}
