package com.belrazo.binder.ui.chooser.file;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

public interface SelectPageView extends MvpView {

    void setListItems(List<BinderFolder> folders, List<BinderFile> files);

    void closeView();
}
