/*
 * Displays a media page: a background image, a progress overlay and a play button, driven by a
 * presenter that each container owns. On attach, the view tag supplies the page, either directly
 * or as a file's first page, and the presenter is initialized and given this view. On detach the
 * view and presenter are released. Play requests from the presenter leave as events posted on the
 * core bus. Video status updates are forwarded only when they concern this container's page.
 */
package com.belrazo.binder.ui.page.media;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.eventbus.CoreBusProvider;
import com.belrazo.binder.ui.eventbus.CoreEvent;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.BackgroundLayer;
import com.belrazo.core.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A container contains a image view.
 */
public class MediaPageContainer extends PageContainer implements View.OnClickListener, MediaPageView {
    private BackgroundLayer backgroundLayer;
    private ActionLayer actionLayer;

    private ImageButton playButton;

    /**
     * Created in init, so every constructor path has one before an attach or a click can reach it.
     */
    private MediaPagePresenter presenter;

    public MediaPageContainer(Context context) {
        super(context);
        init();
    }

    public MediaPageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MediaPageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        BinderPage page = null;
        // The tag must be set before attaching; a tag of any other type, or a file with no first
        // page, leaves the presenter uninitialized.
        Object obj = super.getTag();
        if(obj instanceof BinderPage) {
            page = (BinderPage) obj;
            mPage = page;
            presenter.initialize(page);
        } else if(obj instanceof BinderFile) {
            BinderFile binderFile = (BinderFile) obj;
            page = binderFile.getFirstPage();
            if(page != null) {
                mPage = page;
                presenter.initialize(page);
            }
        }
        // Runs only when a tag branch set a page; the presenter throws IllegalStateException
        // if initialize was never called.
        if(page != null)
            presenter.onViewCreate(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The view reference is released before cleanup unregisters the presenter from the bus,
        // and both run before the base class detaches.
        presenter.onViewDestroy();
        presenter.cleanup();
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View view) {
        long id = view.getId();
        if(id == R.id.btn_play) {
            if(presenter != null)
                presenter.playOnline();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_media_page;
    }

    @Override
    public void showBackground(String backgroundPath) {
        if(backgroundLayer != null) {
            // The background path is handed to the layer as a parsed URI rather than opened as a
            // file.
            Uri uri = Uri.parse(backgroundPath);
            backgroundLayer.setImageURI(uri);
        }
    }

    @Override
    public void showProgress() {
        if(actionLayer != null) {
            actionLayer.showProgress();
        }
    }

    @Override
    public void hideProgress() {
        if(actionLayer != null)
            actionLayer.hideProgress();
    }

    @Override
    public void setProgress(int progress, int total) {
        if(actionLayer != null)
            actionLayer.setProgress(progress, total);
    }

    @Override
    public void playVideo(String url, String fileName) {
         // The payload is a map with url and fileName keys; playAudio below posts only the URL
         // string, under a different event code.
         Map map = new HashMap();
        map.put("url", url);
        map.put("fileName", fileName);
        final CoreEvent event = CoreEvent.obtain(this,
                502, map);
        CoreBusProvider.getInstance().post(event);
    }

    @Override
    public void playAudio(String url) {
        final CoreEvent event = CoreEvent.obtain(this,
                503, url);
        CoreBusProvider.getInstance().post(event);
    }

    protected void init() {
        // These lookups cast by id, so the layout must put a BackgroundLayer at background, an
        // ActionLayer at top and an ImageButton at btn_play.
        backgroundLayer = (BackgroundLayer) super.findViewById(R.id.background);
        actionLayer = (ActionLayer) super.findViewById(R.id.top);

        playButton = (ImageButton) super.findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);

        presenter = new MediaPagePresenterImpl();
    }

    @Override
    public void onVideoStatusUpdate(BinderPage page, int status, long pos) {
        // Updates for another page are dropped: a match needs the same object or an equal id, and
        // nothing is forwarded before a page is known.
        if(page == null || mPage == null)
            return;
        if (page == mPage || TextUtils.equals(page.getId(), mPage.getId())) {
            if(presenter != null)
                presenter.onVideoStatusUpdate(page, status, pos);
        }
    }
}
