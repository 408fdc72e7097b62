package com.belrazo.binder.model;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

/**
 * Turns the answers to a RETRIEVE_PROPERTY request for a file path into download progress,
 * completion (with the local path) or error.
 */
public class DownloadAdapter implements MxBinderSdk.OnResponseListener {

    private final String property;
    private final EntityBase.OnDownloadListener listener;

    public DownloadAdapter(String property, EntityBase.OnDownloadListener listener) {
        this.property = property;
        this.listener = listener;
    }

    @Override
    public void onResponse(JsonResponse response, String requestId) {
        if (listener == null) {
            return;
        }
        JsonResponseData data = response.getDatas();
        if (response.isRequestPending()) {
            if (data != null) {
                listener.onProgressUpdate(property, data.longValueWithKey("bytes"), data.longValueWithKey("total_bytes"));
            }
        } else if (response.isRequestSuccess()) {
            listener.onComplete(requestId, data == null ? null : data.stringValueWithKey(property));
        } else {
            listener.onError(requestId, response.getErrorCode(), response.getErrorDescription());
        }
    }
}
