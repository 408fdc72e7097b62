package com.belrazo.sdk.meet.repo;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.meet.model.Meet;

import java.util.List;

public interface MeetRepo extends BaseRepo<Meet> {
    void fetchMeets(ApiCallback<List<Meet>> callback);
}
