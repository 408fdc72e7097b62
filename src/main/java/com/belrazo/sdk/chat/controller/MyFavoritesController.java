package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;

public interface MyFavoritesController {

    void setOpenFeedActionListener(ActionListener<FeedData> openFeedActionListener);

    Fragment createMyFavoritesFragment();

    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener);

    void cleanup();

}
