package com.belrazo.sdk.common.repo;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.Team;
import com.belrazo.sdk.common.model.User;
import java.util.List;

public interface UserRepo {

    void getUserList(ApiCallback<List<User>> callback);

    void getTeamList(ApiCallback<List<Team>> callback);

    void cleanup();

}
