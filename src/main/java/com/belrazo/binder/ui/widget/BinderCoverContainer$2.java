package com.belrazo.binder.ui.widget;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.h;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.drawable.CircleCrop;
import com.belrazo.sdk.R;

final class BinderCoverContainer$2 implements EntityBase.OnDownloadListener {
    private BinderCoverContainer container;
    private String tag;

    BinderCoverContainer$2(BinderCoverContainer container, String tag) {
        this.container = container;
        this.tag = tag;
    }

    @Override
    public final void onProgressUpdate(String objectId, long downloadBytes, long totalSize) {
    }

    @Override
    public final void onError(String objectId, int errorCode, String errorMessage) {
    }

    @Override
    public final void onComplete(String objectId, String result) {
        if (this.container.thumbnail == null || TextUtils.isEmpty(result) ||
                !TextUtils.equals(this.tag, (String) this.container.thumbnail.getTag(R.id.glide_image_view_tag))) {
            return;
        }

        DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.a_2().a(true).a();
        Glide.b(ApplicationDelegate.getContext()).i().a(result).a(RequestOptions.a(h.b).j().a(new CircleCrop(2, ApplicationDelegate.getColor(R.color.mxCommon5)))).a(com.bumptech.glide.load.a.c.b_2.a(factory)).a(this.container.thumbnail);
    }
}
