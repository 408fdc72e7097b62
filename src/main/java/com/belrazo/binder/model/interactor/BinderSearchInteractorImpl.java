package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Sends SEARCH_BOARD for one binder and hands back its matching feeds, pages, files and todos.
 */
public class BinderSearchInteractorImpl implements BinderSearchInteractor {

    private final MxBinderSdk binderSdk = SdkFactory.getBinderSdk();

    @Override
    public void search(final String keyword, final BinderObject binder, final OnSearchCallback callback) {
        JsonRequest request = new JsonRequest("SEARCH_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binder.getObjectId());
        request.addDataItem("keyword", keyword);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (callback == null) {
                    return;
                }
                if (response.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
                    callback.onSearchRequestFailed(response.getErrorCode(), response.getErrorDescription());
                    return;
                }
                JsonResponseData data = response.getDatas();
                callback.onSearchRequestSuccess(list(data, "feeds", BinderFeed.class, binder),
                        list(data, "pages", BinderPage.class, binder), list(data, "files", BinderFile.class, binder),
                        list(data, "todos", BinderTodo.class, binder), keyword);
            }
        });
    }

    private static <T extends EntityBase> List<T> list(JsonResponseData data, String key, Class<T> type, BinderObject binder) {
        List<T> out = new ArrayList<>();
        List<JsonResponseData> items = data == null ? null : data.datasWithKey(key);
        if (items != null) {
            for (JsonResponseData item : items) {
                T entity;
                try {
                    entity = type.newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                entity.setObjectId(binder.getObjectId());
                entity.setId(item.stringValueWithKey("id"));
                out.add(entity);
            }
        }
        return out;
    }
}
