package com.belrazo.sdk.chat.model;

import android.os.Parcelable;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.chat.model.ChatDetail;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import java.util.Map;

public interface Chat extends Parcelable {

    ChatDetail getChatDetail();

    String getId();

    boolean isIndividualChat();

    String getTopic();

    long getLastFeedTimeStamp();

    int getUnreadFeedCount();

    String getLastFeedContent();

    User getLastFeedMember();

    Category getCategory();

    boolean isFavorite();

    boolean isMute();

    boolean isAccepted();

    int getTotalTodosCount();

    int getOpenTodosCount();

    int getAssignToMeTodosCount();

    long getMyTurnSignFilesCount();

    long getSignFilesCount();

    long getCreatedTime();

    User getOwner();

    void fetchCover(ApiCallback<String> apiCallback);

    void markAsRead(ApiCallback<Void> apiCallback);

    void markAsFavorite(boolean isFavorite, ApiCallback<Void> apiCallback);

    Map<String, String> getTags();

    void setMute(boolean mute, ApiCallback<Void> apiCallback);

    void moveToCategory(Category category, ApiCallback<Void> apiCallback);

    ChatMember getIndividualPeerMember();

    enum MemberAccessType {
        NONE, VIEWER, EDITOR, OWNER
    }

    enum MemberStatus {
        MEMBER, INVITED
    }
}
