package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.util.Log;

/**
 * Final stage of shareFolders(). ShareData keeps the view id and URL; the download id is not
 * passed on.
 */
final class FolderRepoImpl$4$1 implements OnRequestPublicViewUrlCallback {

    private FolderRepoImpl$4 owner;

    FolderRepoImpl$4$1(FolderRepoImpl$4 owner) {
        this.owner = owner;
    }

    @Override
    public final void onRequestPublicViewUrlSuccess(String viewDownloadId, String viewId, String viewURL) {
        Log.i(FolderRepoImpl.logTag, "shareFiles() done with download url = {}", viewURL);
        owner.callback.onCompleted(new ShareData(viewId, viewURL));
    }

    @Override
    public final void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
        Log.e(FolderRepoImpl.logTag, "shareFiles requestPublicViewUrl(), code={}, message={}", errorCode, errorMessage);
        // Failure code and message reach the caller unconverted.
        owner.callback.onError(errorCode, errorMessage);
    }
}
