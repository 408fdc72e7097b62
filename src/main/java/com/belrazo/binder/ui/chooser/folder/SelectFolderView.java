package com.belrazo.binder.ui.chooser.folder;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

public interface SelectFolderView extends MvpView {

    void navigateTo(BinderFolder newFolder);

    void notifyFolderChanged(BinderFolder oldFolder, BinderFolder newFolder);

    void setListItems(List<BinderFolder> folders, List<BinderFile> files);

    void notifyFolderItemsAdded(List<BinderFolder> folders);

    void loadFiles(BinderFolder parent);
}
