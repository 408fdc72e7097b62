package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface WebClipPresenter extends MvpPresenter<WebClipView, UserBinder> {

    void createUrlFile(String url, BinderFolder binderFolder, String title);

    void createImageFile(BinderFolder binderFolder, String imagePath, String tmpName, long width, long height, String thumbPath, String originalPath);
}
