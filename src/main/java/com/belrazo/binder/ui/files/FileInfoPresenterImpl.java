/*
 * Keeps the file passed to initialize and pushes it to the view as soon as onViewCreate attaches
 * one. onViewDestroy drops the view reference, and cleanup does nothing.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;

public class FileInfoPresenterImpl implements FileInfoContract.Presenter {

    private FileInfoContract.View view;
    private BinderFile file;

    @Override
    public void initialize(BinderFile file) {
        this.file = file;
    }

    @Override
    public void onViewCreate(FileInfoContract.View view) {
        this.view = view;

        this.view.showFileInfo(file);
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void cleanup() {

    }
}
