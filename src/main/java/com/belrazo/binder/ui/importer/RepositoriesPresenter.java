package com.belrazo.binder.ui.importer;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.FileImportEntry;
import java.util.List;

public interface RepositoriesPresenter extends MvpPresenter<MvpView, Object> {

    void save(List<FileImportEntry> entries);
}
