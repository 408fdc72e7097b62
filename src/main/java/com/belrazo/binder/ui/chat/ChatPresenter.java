package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

public interface ChatPresenter extends MvpPresenter<ChatView, UserBinder> {

    void setEntityBase(String sequenceType, Long sequence);

    void loadMoreFeeds(boolean forward);

    /**
     * Loads count more feeds (all the rest with a count of 0 or less).
     */
    void loadMoreFeeds(boolean forward, int count, boolean scrollToFirst);

    void sendTypeIndication();

    void reloadMentionList();

    void setVoiceButtonHold(boolean hold);

    void addToDoWithFeedResource(BinderFeed feed, String title, List<String> mentionedUserIds);

    void requestDownloadUrl(String type, BinderResource resource);

    void requestDownloadUrl(String type, List<BinderPage> pages, boolean downloadPdf);

    void reloadFeeds();

    boolean isLoadNewest();

    boolean isBinderUpToDate();

    void preScrollToNewMessage();

    void clearUnreadMessages();

    BinderMemberPrivileges getBinderMemberPrivileges();

    boolean canWrite();

    boolean hasAddFile();

    boolean hasTodo();

    boolean hasShareOption();

    boolean hasCopyMoveToAnotherBinder();

    boolean ownerHasDelegate();

    boolean isDelegateOrOwner();

    boolean isPublicConversation();

    boolean handleAddButtonClick();

    void setSendNotificationOff(boolean off);

    void createCommentOffline(String text, String richText, long duration, String voicePath, List<String> mentionedUserIds);

    void updateCommentOffline(BinderFeed feed, String text, List<String> mentionedUserIds);

    void updateFlowComment(BinderFeed feed, String text, List<String> mentionedUserIds);

    void updatePageComment(BinderFeed feed, String text, List<String> mentionedUserIds);

    void updateTodoComment(BinderFeed feed, String text, List<String> mentionedUserIds);

    void createBinderTodoWithMessage(String text, List<String> mentionedUserIds);

    void createTodo(String title, String note, List<String> mentionedUserIds);

    void createUrlFile(String url, String name, String description);

    void createVoiceMessageFeed(String path);

    void sendVoiceMessage(BinderFeed feed, String path, long duration, String text);

    void deleteFeed(BinderFeed feed, boolean deleteResource);

    void deletePageFeed(BinderFeed feed);

    void deletePageComment(BinderFeed feed);

    void deleteFlowComment(BinderFeed feed);

    void deleteTodoComment(BinderFeed feed);

    void deleteFlowAttachment(BinderFeed feed);

    void deleteTodoAttachment(BinderFeed feed);

    void deletePureTodo(BinderFeed feed);

    void deleteSignatureFile(BinderFeed feed);

    void cancelUploading(BinderFeed feed);

    void setFavorite(BinderFeed feed, boolean favorite);

    void setFlowBookmark(BinderFlow flow, boolean bookmark);

    void setForwardTodo(BinderTodo todo);

    void setCopiedFeed(BinderFeed feed);

    void setCopiedFiles(List<BinderFile> files);

    void uploadOpenInFiles(UserBinder targetBinder);

    void fetchMeetRecordUrlForShare(BinderFeed feed, UserBinder meet, long recordSequence);

    void fetchPublicViewUrlForShare(BinderFeed feed, BinderResource resource);

    void requestFilePublicViewUrlForShare(BinderFile file, List<BinderPage> pages);

    boolean handleShareResource(String url, String pin, String expiredDate);

    boolean handleShareResourceFailed(int errorCode, String errorMessage);

    boolean handleUserProfile(BinderMember member);

    void requestBinderEmailAddress();

    void updateBinderDescription(String description);

    void createWebAppToken(BinderFeed feed);

    void botPostBack(BinderFeed feed, String data, String url, String subType, String domain);

    void initateVoiceCall(BinderMember member);

    void joinMeet(UserBinder binder);

    void startScheduledMeet(UserBinder binder);
}
