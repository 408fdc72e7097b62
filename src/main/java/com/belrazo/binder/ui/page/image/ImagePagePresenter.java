package com.belrazo.binder.ui.page.image;

import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;

import android.content.Context;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface ImagePagePresenter extends MvpPresenter<ImagePageView, BinderPage>, ModelCallback {

    void setContext(Context context);

    void downloadBackgroundPath();

    void downloadOriginalPath();
}
