package com.belrazo.meetsdk;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;

import java.util.List;

public interface FilePresentingProvider {

    interface OnFilePresentingEventListener {
        void onFilePresentingStopped(FilePresentingProvider provider);
    }

    void addFile(String filePath, ApiCallback<Void> callback);

    void addWhiteBoard(long width, long height, ApiCallback<Void> callback);

    void shareBinderFiles(String binderId, List<BinderFile> files, ApiCallback<Void> callback);

    void shareWebNote(String filePath, String fileName, ApiCallback<Void> callback);

    void shareUrlFile(String filePath, String fileName, ApiCallback<Void> callback);

    void shareVideoFile(String filePath, String fileName, long width, long height, String thumbnailPath, String thumbnailName, long duration, ApiCallback<Void> callback);

    void quitShare(ApiCallback<Void> callback);

    void startShareWithPage(BinderPage page, ApiCallback<Void> callback);

    void deleteCurrentPage(ApiCallback<Boolean> callback);

    boolean isSharingStarted();

    BinderPage getSharingPage();

    Fragment createFilePresentingFragment();

    ViewGroup getPresentingView();

    AnnotationToolProvider getToolProvider();
}
