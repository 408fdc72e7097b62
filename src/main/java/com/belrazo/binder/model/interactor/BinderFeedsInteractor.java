package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import java.util.Collection;
import java.util.List;

public interface BinderFeedsInteractor extends Interactor {

    void init(BinderObject binderObject, OnBinderFeedCallback callback);

    void subscribeAllFeeds(Interactor.Callback<Collection<BinderFeed>> callback);

    void retrieveFeeds(Long startId, Integer numBackward, Integer numForward, Interactor.Callback<Collection<BinderFeed>> callback);

    void subscribePendingInvites(Interactor.Callback<Collection<BinderFeed>> callback);

    BinderFeed createVoiceMessageFeed(String filePath);

    void sendVoiceMessage(BinderFeed feed, String filePath, long duration, String txtComment, Interactor.Callback<Void> callback);

    void sendVoiceMessage(BinderFeed feed, String filePath, long duration, String txtComment, EntityBase originalItem, Interactor.Callback<Void> callback);

    void sendTextMessage(String txtComment, String richTextComment, List<String> mentionedUsers, Interactor.Callback<Void> callback);

    void sendTextMessage(String txtComment, String richTextComment, List<String> mentionedUsers, EntityBase originalItem, Interactor.Callback<Void> callback);

    void updateTextMessage(BinderFeed feed, String txtComment, String richTextComment, List<String> mentionedUsers, Interactor.Callback<Void> callback);

    void forwardTextMessage(String txtComment, String richTextComment, Interactor.Callback<Void> callback);

    void setFavorite(BinderFeed feed, boolean favorite, Interactor.Callback<Void> callback);

    void setFeedStatus(BinderFeed feed, int status, Interactor.Callback<Void> callback);

    void createTodo(String title, String note, List<String> userIds, Interactor.Callback<BinderTodo> callback);

    void deleteFeed(BinderFeed feed, boolean deleteResource, Interactor.Callback<Void> callback);

    void cancelUploadingFeed(BinderFeed feed, Interactor.Callback<Void> callback);

    void copyFeedResource(BinderFeed feed, String newBoardName, Interactor.Callback<Void> callback);

    void copyFeedResource(BinderFeed feed, UserBinder binder, Interactor.Callback<Void> callback);

    void copyFeedResource(BinderFeed feed, UserBinder binder, BinderFolder folder, Interactor.Callback<Void> callback);

    void cleanup();

    void deleteComment(BinderComment comment, Interactor.Callback<Void> callback);

    void createWebAppToken(BinderFeed feed, Interactor.Callback<String> callback);

    interface OnBinderFeedCallback {
        void onBinderFeedsCreated(List<BinderFeed> feeds);

        void onBinderFeedsUpdated(List<BinderFeed> feeds);

        void onBinderFeedsDeleted(List<BinderFeed> feeds);

        void onBinderTooManyFeeds();
    }
}
