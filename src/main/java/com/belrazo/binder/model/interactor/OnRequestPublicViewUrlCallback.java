package com.belrazo.binder.model.interactor;

/**
 * The public links of a file, page or recording, or why they could not be made.
 */
public interface OnRequestPublicViewUrlCallback {
    void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl);

    void onRequestPublicViewUrlFailed(int errorCode, String message);
}
