package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import java.util.List;

public interface TodoRepo extends BaseRepo<Todo> {

    void setOnChangedListener(BaseRepo.OnRepoChangedListener<Todo> listener);

    List<Todo> getList();

    void fetchTodos(ApiCallback<List<Todo>> apiCallback);

    void cleanup();

}
