package com.belrazo.sdk.common.model;

import android.os.Parcelable;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import java.util.List;

public interface User extends Parcelable {

    String getOrgId();

    String getUniqueId();

    String getFirstName();

    String getLastName();

    String getEmail();

    String getTitle();

    boolean isMyself();

    void fetchAvatar(ApiCallback<String> callback);

    void getSharedChats(ApiCallback<List<Chat>> callback);



}
