package com.belrazo.binder.ui.widget;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

final class BinderCoverContainer$1 implements EntityBase.OnDownloadListener {
    private BinderCoverContainer container;
    private String tag;

    BinderCoverContainer$1(BinderCoverContainer container, String tag) {
        this.container = container;
        this.tag = tag;
    }

    @Override
    public final void onProgressUpdate(String objectId, long downloadBytes, long totalSize) {
    }

    @Override
    public final void onError(String objectId, int errorCode, String errorMessage) {
        Log.e(BinderCoverContainer.TAG, "downloadThumbnailPath: errorCode={}, errorMessage={}",
              Integer.valueOf(errorCode), errorMessage);
    }

    @Override
    public final void onComplete(String objectId, String result) {
        Log.d(BinderCoverContainer.TAG, "downloadThumbnailPath: result={}", result);
        if (this.container.thumbnail == null ||
                !TextUtils.equals(this.tag, (String) this.container.thumbnail.getTag(R.id.glide_image_view_tag))) {
            return;
        }

        if (TextUtils.isEmpty(result)) {
            result = Branding.getInstance().getDefaultBrandingCoverPath();
        }

        if (!TextUtils.isEmpty(result)) {
            DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
            Glide.with(ApplicationDelegate.getContext()).asDrawable().load(result).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).centerInside()).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
                    .with(factory)).into(this.container.thumbnail);
        }
    }
}
