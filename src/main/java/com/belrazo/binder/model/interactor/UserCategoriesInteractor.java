package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;

import java.util.List;

/**
 * Category operations for the current user. Changes pushed after subscribeCategories go to the
 * OnUserCategoryCallback passed to init.
 */
public interface UserCategoriesInteractor extends Interactor {

    /**
     * Be first invoked.
     */
    public void init(OnUserCategoryCallback callback);

    /**
     * Subscribe all user categories.
     */
    public void subscribeCategories(Callback<List<UserCategory>> callback);

    /**
     * Retrieve all user binders under this category.
     */
    public void retrieveBinders(@NonNull UserCategory category, Callback<List<UserBinder>> callback);

    /**
     * Assign user binder to an user category.
     */
    public void assignToCategory(@NonNull UserBinder binder, @NonNull UserCategory category, Callback<Void> callback);

    /**
     * Assign user binder to an user category and move it under another binder.
     */
    public void assignToCategory(UserBinder binder, UserCategory category, UserBinder before, Callback<Void> callback);

    /**
     * Create a new user category.
     */
    public void createCategory(@NonNull String name, Callback<UserCategory> callback);

    /**
     * Rename a user category.
     */
    public void updateCategory(@NonNull UserCategory category, @NonNull String name, Callback<Void> callback);

    /**
     * Move the category behind another category.
     *
     * @param before   - null means the end
     */
    public void moveCategory(@NonNull UserCategory category, UserCategory before, Callback<Void> callback);

    /**
     * Delete an user category.
     */
    public void deleteCategory(@NonNull UserCategory category, Callback<Void> callback);

    /**
     * Clean up
     */
    public void cleanup();

    /**
     * Receives categories grouped by the kind of change: created, updated or deleted.
     */
    public interface OnUserCategoryCallback {
        public void onUserCategoriesCreated(List<UserCategory> categories);

        public void onUserCategoriesUpdated(List<UserCategory> categories);

        public void onUserCategoriesDeleted(List<UserCategory> categories);
    }
}
