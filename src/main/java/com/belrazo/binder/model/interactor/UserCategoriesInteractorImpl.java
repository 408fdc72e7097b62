/*
 * Keeps a user's binder categories in step with the server through the SDK: one long-lived
 * subscription delivers a full category list and later change notices, while one-shot requests
 * create, rename, delete and reorder categories, assign binders to them and list a category's
 * binders. The full list goes to the callback passed to subscribeCategories, but change notices go
 * to the OnUserCategoryCallback stored by init, so init must run first for updates to be reported.
 * Both subscription paths share categoryCache, keyed by category id, so the same UserCategory
 * instance is handed out for an id until a DELETE notice removes it. cleanup drops the
 * subscription and the stored callback.
 */
package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class UserCategoriesInteractorImpl implements UserCategoriesInteractor {
    private static final String TAG = "UserCategoriesInteractorImpl";

    /**
     * Obtained once in the constructor; every request and the user id stamped on each entity come
     * from it.
     */
    private MxBinderSdk binderSdk;
    /**
     * Id of the live subscription, used both as the request id and as the listener key; null or
     * empty means none is registered.
     */
    private String subscribeId;
    /**
     * Receives subscription change notices; set by init and cleared by cleanup, after which
     * notices are still parsed but not reported.
     */
    private OnUserCategoryCallback callback;
    /**
     * Maps category id to the instance last handed out, so the list and update handlers return the
     * same object for an id; only DELETE notices remove entries.
     */
    private Map<String, UserCategory> categoryCache = new HashMap<>();

    public UserCategoriesInteractorImpl() {
        this.binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public void init(OnUserCategoryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void subscribeCategories(final Interactor.Callback<List<UserCategory>> callback) {
        // Drops any earlier subscription first so at most one listener is registered; calling this
        // twice leaves only the second one live.
        unsubscribe();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        // A fresh id per subscription; it is registered as the listener key before the request is
        // sent, so the listener is in place for the first reply.
        subscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(final JsonResponse response, String msg) {
                // Replies delivered through onExecute are parsed as a full category list and
                // reported to this method's callback, not to the one set by init.
                handleCategoriesResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String msg) {
                // Replies delivered through onResponse are parsed as per-category ADD, UPDATE or
                // DELETE notices and reported to the callback set by init.
                handleCategoriesUpdate(response);
            }
        });
        req.setRequestId(subscribeId);
        req.setObjectId(binderSdk.getUserId());
        req.setSubscribe(true);
        req.addDataItem("property", "categories");
        // Asks for each category's boards_count alongside the list; both handlers read it into the
        // binder count.
        req.addDataItem("properties", Arrays.asList("boards_count"));

        Log.d(TAG, "subscribeCategories(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void retrieveBinders(@NonNull UserCategory category, final Interactor.Callback<List<UserBinder>> callback) {
        // The @NonNull annotation does not stop a null at run time, so the check is made
        // explicitly and throws before any request is built.
        if(category == null) {
            throw new IllegalArgumentException("<category> must not be null!");
        }

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        // The category is addressed as the item id and the user as the object id.
        req.setItemId(category.getId());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("property", "boards");

        Log.d(TAG, "retrieveBinders(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(final JsonResponse response, String msg) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // On success the list is built even when the response has no data or no boards
                    // entry, so the callback then gets an empty list rather than null.
                    List<UserBinder> binders = new ArrayList<>();

                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        List<JsonResponseData> binderDatas = datas.datasWithKey("boards");
                        if (binderDatas != null) {
                            for (JsonResponseData binderData : binderDatas) {
                                // Each binder carries only its id and the current user's id; other
                                // fields keep their defaults.
                                String binderId = binderData.stringValueWithKey("id");
                                UserBinder binder = new UserBinder();
                                binder.setId(binderId);
                                binder.setObjectId(binderSdk.getUserId());
                                binders.add(binder);
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(binders);
                    }
                    
                    return;
                }

                // Any code other than SUCCESS goes to onError with the server's error code and
                // description; a null callback makes the request fire-and-forget.
                if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void updateCategory(@NonNull UserCategory category, String categoryName, final Interactor.Callback<Void> callback) {
        if(category == null) {
            throw new IllegalArgumentException("<category> must not be null!");
        }

        // StringUtils.isEmpty rejects both null and "", so a name made only of spaces such as " "
        // is still sent.
        if(StringUtils.isEmpty(categoryName)) {
            throw new IllegalArgumentException("<name> must not be null!");
        }

        JsonRequest req = new JsonRequest("UPDATE_CATEGORY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(category.getId());
        req.setObjectId(binderSdk.getUserId());
        // Only the new name is sent; neither the passed category object nor categoryCache is
        // changed here.
        req.addDataItem("category_name", categoryName);

        Log.d(TAG, "updateCategory(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(final JsonResponse response, String msg) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }

                    return;
                }

                if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void createCategory(@NonNull String name, final Interactor.Callback<UserCategory> callback) {

        if(StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("<name> must not be null!");
        }

        JsonRequest req = new JsonRequest("CREATE_CATEGORY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("category_name", name);

        Log.d(TAG, "createCategory(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(final JsonResponse response, String msg) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // Stays null when a successful response carries no data, so onCompleted can
                    // receive null.
                    UserCategory category = null;

                    JsonResponseData datas = response.getDatas();
                    if (datas != null) {
                        String categoryId = datas.stringValueWithKey("category_id");
                        // The new category is not put into categoryCache; if an ADD notice for the
                        // same id arrives later, it creates a separate cached instance.
                        category = new UserCategory();
                        category.setId(categoryId);
                        category.setObjectId(binderSdk.getUserId());
                    }

                    if (callback != null) {
                        callback.onCompleted(category);
                        return;
                    }

                    return;
                }

                if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void deleteCategory(@NonNull UserCategory category, final Interactor.Callback<Void> callback) {
        if(category == null) {
            throw new IllegalArgumentException("<category> must not be null!");
        }

        JsonRequest req = new JsonRequest("DELETE_CATEGORY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        // Unlike updateCategory, the category id goes in a data item rather than in the item id.
        req.addDataItem("category_id", category.getId());

        Log.d(TAG, "deleteCategory(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(final JsonResponse response, String msg) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }

                    return;
                }

                if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void assignToCategory(UserBinder binder, UserCategory category, final Interactor.Callback<Void> callback) {
        // Both arguments are checked together, so the message does not say which one was null.
        if(binder == null || category == null) {
            throw new IllegalArgumentException("<binder> or <category> must not be null!");
        }

        JsonRequest req = new JsonRequest("ASSIGN_BOARD_TO_CATEGORY");
        req.setRequestId(UUID.randomUUID().toString());
        // The binder is the item being assigned and the target category travels as a data item.
        req.setItemId(binder.getId());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("category_id", category.getId());

        Log.d(TAG, "assignToCategory(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(final JsonResponse response, String msg) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }

                    return;
                }

                if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Always throws UnsupportedOperationException before looking at any argument; only the
     * three-argument overload sends a request.
     */
    @Override
    public void assignToCategory(UserBinder binder, UserCategory category, UserBinder beforeBinder, final Interactor.Callback<Void> callback) {
        // TODO support this API in the future
        throw new UnsupportedOperationException("This API is supported in future.");
    }

    @Override
    public void moveCategory(UserCategory srcCategory, UserCategory toCategory, final Interactor.Callback<Void> callback) {
        // Only the moved category is required; toCategory may be null.
        if(srcCategory == null) {
            throw new IllegalArgumentException("<category> must not be null!");
        }

        JsonRequest req = new JsonRequest("USER_REORDER_CATEGORY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("src_category", srcCategory.getId());
        // With a null toCategory no before_category item is sent, so the request names only the
        // source category.
        if(toCategory != null) {
            req.addDataItem("before_category", toCategory.getId());
        }

        Log.d(TAG, "moveCategory(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(final JsonResponse response, String msg) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }

                    return;
                }

                if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void cleanup() {
        // Unregisters first, then drops the callback; categoryCache is kept, so after init and
        // subscribeCategories run again the new list reuses the same instances.
        unsubscribe();
        callback = null;
    }

    /**
     * Does nothing when StringUtils.isEmpty(subscribeId) is true. It clears the id afterwards, so a second call
     * does nothing.
     */
    private void unsubscribe() {
        if (!StringUtils.isEmpty(subscribeId)) {
            binderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }

    private void handleCategoriesResponse(final JsonResponse response, final Interactor.Callback<List<UserCategory>> callback) {
        // A null response is only logged; no callback is told, so the subscriber gets neither
        // onCompleted nor onError for it.
        if (response == null) {
            Log.w(TAG, "handleCategoriesResponse(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<UserCategory> categories = new ArrayList<>();
            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                List<JsonResponseData> categoryDatas = datas.datasWithKey("categories");
                if (categoryDatas != null) {
                    for (JsonResponseData categoryData : categoryDatas) {
                        String categoryId = categoryData.stringValueWithKey("id");
                        // The plain cast from long keeps only the low 32 bits; a count of 7 stays
                        // 7.
                        final int boardCount = (int) categoryData.longValueWithKey("boards_count");
                        // An instance already in the cache is reused. The count read above is
                        // applied to it as well as to newly created entries.
                        UserCategory category = categoryCache.get(categoryId);
                        if (category == null) {
                            category = new UserCategory();
                            category.setId(categoryId);
                            category.setObjectId(binderSdk.getUserId());
                            categoryCache.put(categoryId, category);
                        }
                        category.setBinderCount(boardCount);
                        // The returned list follows response order, and categories cached from
                        // earlier lists stay cached even when this one omits them.
                        categories.add(category);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(categories);
            }
            return;
        }

        if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    private void handleCategoriesUpdate(JsonResponse response) {
        // Same null handling as the list path: logged and ignored.
        if (response == null) {
            Log.w(TAG, "handleCategoriesUpdate(), no response content!");
            return;
        }

        // Non-success notices are dropped silently; nothing reaches the callback.
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<UserCategory> updatedCategories = new ArrayList<>();
            List<UserCategory> createdCategories = new ArrayList<>();
            List<UserCategory> deletedCategories = new ArrayList<>();

            JsonResponseData datas = response.getDatas();
            if (datas != null) {
                List<JsonResponseData> categoryDatas = datas.datasWithKey("categories");
                if (categoryDatas != null) {
                    for (JsonResponseData categoryData : categoryDatas) {
                        String categoryId = categoryData.stringValueWithKey("id");
                        final int boardCount = (int) categoryData.longValueWithKey("boards_count");
                        String operation = categoryData.stringValueWithKey("operation");
                        // ADD reuses an already cached instance, and then its binder count is left
                        // as it was; only a newly created entry gets boardCount from this notice.
                        if ("ADD".equals(operation)) {
                            UserCategory category = categoryCache.get(categoryId);
                            if (category == null) {
                                category = new UserCategory();
                                category.setId(categoryId);
                                category.setObjectId(binderSdk.getUserId());
                                category.setBinderCount(boardCount);
                                categoryCache.put(categoryId, category);
                            }
                            createdCategories.add(category);
                        } else if ("UPDATE".equals(operation)) {
                            UserCategory category = categoryCache.get(categoryId);
                            // UPDATE for an id not in the cache is skipped, so a notice for an
                            // unknown category changes nothing and is not reported.
                            if (category != null) {
                                category.setBinderCount(boardCount);
                                updatedCategories.add(category);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // remove both evicts and returns the instance, so the deleted list
                            // holds the same objects callers were given earlier; unknown ids are
                            // skipped.
                            UserCategory category = categoryCache.remove(categoryId);
                            if (category != null) {
                                deletedCategories.add(category);
                            }
                        }
                    }
                }
            }

            // Trace: notices [ADD c1 uncached, UPDATE c9 uncached, DELETE c2 cached] give
            // created=[c1], updated empty and deleted=[c2], so onUserCategoriesCreated then
            // onUserCategoriesDeleted are called and onUserCategoriesUpdated is not; calls run in
            // the order created, updated, deleted whatever the notice order.
            if(callback != null) {
                if(!createdCategories.isEmpty()) {
                    callback.onUserCategoriesCreated(createdCategories);
                }
                if(!updatedCategories.isEmpty()) {
                    callback.onUserCategoriesUpdated(updatedCategories);
                }
                if(!deletedCategories.isEmpty()) {
                    callback.onUserCategoriesDeleted(deletedCategories);
                }
            }
        }
    }
}
