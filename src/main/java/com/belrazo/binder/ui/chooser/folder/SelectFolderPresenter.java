package com.belrazo.binder.ui.chooser.folder;

import android.os.Bundle;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface SelectFolderPresenter extends MvpPresenter<SelectFolderView, BinderObject> {

    void onFolderSelected(UserBinder binder, Bundle bundle);

    void openFolder(BinderFolder folder);

    void createFolder(String folderName);
}
