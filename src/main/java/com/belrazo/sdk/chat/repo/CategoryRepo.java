package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import java.util.List;

public interface CategoryRepo extends BaseRepo<Category> {

    List<Category> getList();

    void setOnChangedListener(BaseRepo.OnRepoChangedListener<Category> listener);

    void deleteCategory(Category category, ApiCallback<Void> callback);

    void fetchCategories(ApiCallback<List<Category>> callback);

    void cleanup();

    void createCategory(String name, ApiCallback<Category> callback);

    void updateCategoryName(Category category, String name, ApiCallback<Void> callback);

}
