/*
 * Keeps MyProfileInteractorImpl.tags in step with the tag list subscription opened by subscribe.
 * onExecute puts an entry for each tag id in its response. onResponse applies ADD, DELETE and
 * UPDATE operations by tag id, and only UPDATE notifies the profile listeners.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import android.text.TextUtils;

import java.util.List;

final class TagSubscribeListener implements MxBinderSdk.OnSubscribeListener {
    private MyProfileInteractorImpl interactor;

    TagSubscribeListener(MyProfileInteractorImpl interactor) {
        this.interactor = interactor;
    }

    @Override
    public void onExecute(JsonResponse resp, String requestId) {
        if (resp.isRequestSuccess()) {
            JsonResponseData respStr = resp.getDatas();
            if (respStr != null) {
                List<JsonResponseData> tags = respStr.datasWithKey("tags");

                String tagKey;
                for (JsonResponseData jsonValue : tags) {
                    tagKey = jsonValue.stringValueWithKey("id");

                    if (!TextUtils.isEmpty(tagKey)) {
                        // Entries created here hold only the tag id and the user as object; this
                        // class never sets a key or value.
                        MxTag tag = new MxTag();
                        tag.setId(tagKey);
                        tag.setObjectId(interactor.sdk.getUserId());
                        // An id that is already cached is replaced by this fresh MxTag.
                        interactor.tags.put(tagKey, tag);
                    }
                }
            }
        }
    }

    @Override
    public void onResponse(JsonResponse resp, String requestId) {
        if (resp.isRequestSuccess()) {
            JsonResponseData respStr = resp.getDatas();
            if (respStr == null) {
                return;
            }
            List<JsonResponseData> tags = respStr.datasWithKey("tags");

            String id;
            String operation;
            for (JsonResponseData jsonValue : tags) {
                id = jsonValue.stringValueWithKey("id");
                operation = jsonValue.stringValueWithKey("operation");

                // Entries without an id are skipped, and an operation other than the three below
                // is ignored.
                if (TextUtils.isEmpty(id)) {
                    continue;
                }

                if ("DELETE".equals(operation)) {
                    MxTag tag = interactor.tags.get(id);
                    if (tag != null) {
                        interactor.tags.remove(id);
                    }
                } else if ("ADD".equals(operation)) {
                    // ADD keeps an existing cached object and only creates one for an unknown id.
                    MxTag tag = interactor.tags.get(id);
                    if (tag == null) {
                        tag = new MxTag();
                        tag.setObjectId(interactor.sdk.getUserId());
                        tag.setId(id);

                        interactor.tags.put(id, tag);
                    }
                } else if ("UPDATE".equals(operation)) {
                    // UPDATE leaves the cached tag unchanged and passes the cached object to the
                    // listeners; an id that is not cached produces no notification.
                    MxTag tag = interactor.tags.get(id);
                    if (tag != null) {
                        Log.d(MyProfileInteractorImpl.TAG, "Tag update and current decice tag key is " + tag.getKey() + "tag value is " + tag.getValue());
                        // Takes the same monitor as the interactor's own synchronized listener
                        // methods while looping over the listener list.
                        synchronized (interactor) {
                            for (MyProfileInteractor.OnMyProfileCallback callback : interactor.myProfileCallbacks) {
                                callback.onTagUpdated(tag);
                            }
                        }
                    }
                }
            }
        }

    }

}
