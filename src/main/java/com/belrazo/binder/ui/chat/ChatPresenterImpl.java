package com.belrazo.binder.ui.chat;

import android.net.Uri;
import java.io.File;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Runs a chat: loads it, keeps its feeds and members up to date for the view, and sends what the
 * user writes, records, deletes or changes to the core.
 */
public class ChatPresenterImpl extends MvpPresenterBase<ChatView, UserBinder> implements ChatPresenter,
        BinderChatProvider, BinderInteractor.OnBinderCallback, BinderFeedsInteractor.OnBinderFeedCallback,
        BinderInteractor.OnTransactionCallback, PageElementsDataProvider {
    private static final String TAG = "ChatPresenterImpl";
    private static final int PAGE_SIZE = 20;

    private UserBinder userBinder;
    private BinderObject binderObject;
    private BinderInteractor binderInteractor;
    private BinderFeedsInteractor feedsInteractor;
    private BinderFileFolderInteractor signatureFilesInteractor;
    private ChatControllerImpl chatController;
    private boolean upToDate;
    private boolean loadNewest = true;
    private String entitySequenceType;
    private Long entitySequence;
    private final List<BinderFeed> loadedFeeds = new ArrayList<>();
    private final List<BinderTransaction> loadedTransactions = new ArrayList<>();
    private BinderMemberPrivileges ownerPrivileges;
    private BinderMemberPrivileges editorPrivileges;
    private BinderMemberPrivileges viewerPrivileges;
    private boolean ownerHasDelegate;
    private boolean voiceButtonHold;
    private BinderFeed copiedFeed;
    private List<BinderFile> copiedFiles;
    private BinderTodo forwardTodo;

    @Override
    public void initialize(UserBinder binder) {
        userBinder = binder;
        binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());
        binderInteractor = new BinderInteractorImpl();
        binderInteractor.init(this);
        binderInteractor.setOnTransactionCallback(this);
        feedsInteractor = new BinderFeedsInteractorImpl();
        feedsInteractor.init(binderObject, this);
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getBinderId(), "ChatController");
        com.belrazo.binder.ui.eventbus.BusProvider.getInstance().register(this);
    }

    /**
     * "Copy to" from a message's menu: ForwardBinderFragment posts the chat chosen (action 114),
     * with the message's text as "data"; the text is posted there.
     */
    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(com.belrazo.binder.ui.eventbus.ActionEvent event) {
        if (event.getId() != 114 || !(event.getSource() instanceof UserBinder) || !(event.getTag() instanceof android.os.Bundle)) {
            return;
        }
        String data = ((android.os.Bundle) event.getTag()).getString("data");
        if (android.text.TextUtils.isEmpty(data)) {
            return;
        }
        BinderObject target = new BinderObject();
        target.setObjectId(((UserBinder) event.getSource()).getBinderId());
        BinderFeedsInteractor forward = new BinderFeedsInteractorImpl();
        forward.init(target, null);
        forward.forwardTextMessage(data, null, logOnly("forwardTextMessage"));
    }

    @Override
    public void onViewCreate(ChatView view) {
        super.onViewCreate(view);
        showProgress();
        binderInteractor.load(userBinder, null);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        com.belrazo.binder.ui.eventbus.BusProvider.getInstance().unregister(this);
        if (feedsInteractor != null) {
            feedsInteractor.cleanup();
            feedsInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if (signatureFilesInteractor != null) {
            signatureFilesInteractor.cleanup();
            signatureFilesInteractor = null;
        }
    }

    private <T> Interactor.Callback<T> logOnly(final String what) {
        return new Interactor.Callback<T>() {
            @Override
            public void onCompleted(T result) {
                Log.i(TAG, "{}: done", what);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "{}: errorCode={}, message={}", what, errorCode, message);
                showError(message);
            }
        };
    }

    // ---- loading

    /**
     * The pending-documents header: the chat's documents in signing (20) whose current signee is
     * the user, as SignDocListFragment lists them; counted again on every signature change.
     */
    private void subscribePendingDocuments() {
        if (signatureFilesInteractor == null) {
            signatureFilesInteractor = new BinderFileFolderInteractorImpl();
            signatureFilesInteractor.init(binderObject, null, new BinderFileFolderInteractor.OnSignatureFileCallback() {
                @Override
                public void onSignatureFilesCreated(List<SignatureFile> files) {
                    subscribePendingDocuments();
                }

                @Override
                public void onSignatureFilesUpdated(List<SignatureFile> files) {
                    subscribePendingDocuments();
                }

                @Override
                public void onSignatureFilesDeleted(List<SignatureFile> files) {
                    subscribePendingDocuments();
                }
            });
        }
        signatureFilesInteractor.subscribeSignatureFiles(new Interactor.Callback<List<SignatureFile>>() {
            @Override
            public void onCompleted(List<SignatureFile> files) {
                int pending = 0;
                for (SignatureFile file : files) {
                    if (file.getSignStatus() == 20 && file.getCurrentSignee() != null && file.getCurrentSignee().getActor().isMyself()) {
                        pending++;
                    }
                }
                if (mView != null) {
                    mView.showPendingDocuments(pending);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSignatureFiles: {}", message);
            }
        });
    }

    @Override
    public void onBinderLoadSuccess(boolean upToDate) {
        this.upToDate = upToDate;
        feedsInteractor.subscribeAllFeeds(new Interactor.Callback<Collection<BinderFeed>>() {
            @Override
            public void onCompleted(Collection<BinderFeed> feeds) {
                loadedFeeds.clear();
                loadedFeeds.addAll(feeds);
                hideProgress();
                if (mView != null) {
                    mView.setListItems(new ArrayList<>(feeds));
                    mView.refreshSendChatUI(true);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                hideProgress();
                showError(message);
            }
        });
        binderInteractor.subscribeTransactions(new Interactor.Callback<List<BinderTransaction>>() {
            @Override
            public void onCompleted(List<BinderTransaction> transactions) {
                loadedTransactions.clear();
                onBinderTransactionsCreated(transactions);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeTransactions: {}", message);
            }
        });
        subscribePendingDocuments();
        binderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {
            @Override
            public void onCompleted(List<BinderMember> members) {
                if (mView != null) {
                    mView.reloadBinderMembers(members);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeMembers: {}", message);
            }
        });
        binderInteractor.fetchBots(new Interactor.Callback<List<Bot>>() {
            @Override
            public void onCompleted(List<Bot> bots) {
                if (mView != null) {
                    mView.reloadBots(bots);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "fetchBots: {}", message);
            }
        });
        binderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
            @Override
            public void onCompleted(Map<String, Object> cap) {
                ownerPrivileges = (BinderMemberPrivileges) cap.get("board_owner_privileges");
                editorPrivileges = (BinderMemberPrivileges) cap.get("board_editor_privileges");
                viewerPrivileges = (BinderMemberPrivileges) cap.get("board_viewer_privileges");
                ownerHasDelegate = Boolean.TRUE.equals(cap.get("has_board_owner_delegate"));
                if (mView != null) {
                    mView.showBinderMemberPrivileges();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "fetchOwnerCap: {}", message);
            }
        });
    }

    @Override
    public void onBinderLoadFailed(int errCode, String errMsg) {
        hideProgress();
        UserCapUtil.checkBinderLimitationErrorCode(errCode);
        showError(errMsg);
    }

    @Override
    public void onBinderLoadError(int errCode, String errMsg) {
        onBinderLoadFailed(errCode, errMsg);
    }

    @Override
    public void onBinderUpToDate() {
        upToDate = true;
        if (mView != null) {
            mView.updateListUI();
        }
    }

    @Override
    public void onBinderUpToDateFailed(int errCode, String errMsg) {
        Log.e(TAG, "onBinderUpToDateFailed: {}", errMsg);
    }

    @Override
    public void onBinderUpdated() {
        if (mView != null) {
            mView.notifyListDataChanged();
        }
    }

    @Override
    public void onBinderDeleted() {
        showError(ApplicationDelegate.getString(com.belrazo.sdk.R.string.This_conversation_has_been_deleted));
    }

    @Override
    public void onBinderThumbnailUpdated() {
    }

    private void membersChanged() {
        if (mView != null && binderObject != null) {
            mView.reloadBinderMembers(binderObject.getMembers());
        }
    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {
        membersChanged();
    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        membersChanged();
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {
        membersChanged();
    }

    /** The footer: the chat's transactions waiting on the user, counted again on every transaction change. */
    @Override
    public void onBinderTransactionsCreated(List<BinderTransaction> transactions) {
        loadedTransactions.removeAll(transactions);
        loadedTransactions.addAll(transactions);
        onBinderTransactionsUpdated(transactions);
    }

    @Override
    public void onBinderTransactionsUpdated(List<BinderTransaction> transactions) {
        int pending = 0;
        for (BinderTransaction transaction : loadedTransactions) {
            if (transaction.isAssignedToMe()) {
                pending++;
            }
        }
        if (mView != null) {
            mView.showPendingTransactions(pending);
        }
    }

    @Override
    public void onBinderTransactionsDeleted(List<BinderTransaction> transactions) {
        loadedTransactions.removeAll(transactions);
        onBinderTransactionsUpdated(transactions);
    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long expires) {
        if (mView != null) {
            mView.updateTypingIndicator(member, expires);
        }
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {
        if (mView != null) {
            mView.onUserEnterBinder(status);
        }
    }

    @Override
    public void onBinderFeedsCreated(List<BinderFeed> feeds) {
        loadedFeeds.addAll(feeds);
        if (mView != null) {
            mView.notifyItemsAdded(feeds, true);
        }
    }

    @Override
    public void onBinderFeedsUpdated(List<BinderFeed> feeds) {
        if (mView != null) {
            mView.notifyItemsUpdated(feeds);
        }
    }

    @Override
    public void onBinderFeedsDeleted(List<BinderFeed> feeds) {
        loadedFeeds.removeAll(feeds);
        if (mView != null) {
            mView.notifyItemsDeleted(feeds);
        }
    }

    @Override
    public void onBinderTooManyFeeds() {
        loadNewest = false;
        reloadFeeds();
    }

    @Override
    public void setEntityBase(String sequenceType, Long sequence) {
        entitySequenceType = sequenceType;
        entitySequence = sequence;
        if (sequenceType != null && sequence != null && binderInteractor != null) {
            binderInteractor.fetchEntityBySequence(sequenceType, sequence, new Interactor.Callback<EntityBase>() {
                @Override
                public void onCompleted(EntityBase entity) {
                    if (mView != null) {
                        mView.scrollToFeed(entity, true);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "fetchEntityBySequence: {}", message);
                }
            });
        }
    }

    @Override
    public void loadMoreFeeds(boolean forward) {
        loadMoreFeeds(forward, PAGE_SIZE, false);
    }

    @Override
    public void loadMoreFeeds(final boolean forward, int count, boolean scrollToFirst) {
        if (feedsInteractor == null) {
            return;
        }
        int n = count > 0 ? count : PAGE_SIZE;
        Long start = null;
        if (!loadedFeeds.isEmpty()) {
            start = forward ? loadedFeeds.get(loadedFeeds.size() - 1).getSequence() : loadedFeeds.get(0).getSequence();
        }
        feedsInteractor.retrieveFeeds(start, forward ? null : n, forward ? n : null, new Interactor.Callback<Collection<BinderFeed>>() {
            @Override
            public void onCompleted(Collection<BinderFeed> feeds) {
                List<BinderFeed> list = new ArrayList<>(feeds);
                list.removeAll(loadedFeeds);
                if (forward) {
                    loadedFeeds.addAll(list);
                } else {
                    loadedFeeds.addAll(0, list);
                }
                if (mView != null) {
                    mView.onLoadMoreData(list, true, forward);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (mView != null) {
                    mView.onLoadMoreData(Collections.<BinderFeed>emptyList(), false, forward);
                }
            }
        });
    }

    @Override
    public void reloadFeeds() {
        if (binderInteractor != null) {
            onBinderLoadSuccess(upToDate);
        }
    }

    @Override
    public boolean isLoadNewest() {
        return loadNewest;
    }

    @Override
    public boolean isBinderUpToDate() {
        return upToDate;
    }

    @Override
    public void preScrollToNewMessage() {
        if (mView != null && !mView.isLastPosition()) {
            mView.showNewMessageBadge(true, 1);
        }
    }

    @Override
    public void clearUnreadMessages() {
        if (mView != null) {
            mView.showNewMessageBadge(false, 0);
        }
        if (userBinder != null) {
            userBinder.markAsRead(null); // the chat is read: its unread count (the Chats list's badge) goes
        }
    }

    // ---- rights

    @Override
    public BinderMemberPrivileges getBinderMemberPrivileges() {
        int access = userBinder.getAccessType();
        return access >= 300 ? ownerPrivileges : access >= 200 ? editorPrivileges : viewerPrivileges;
    }

    @Override
    public boolean canWrite() {
        return userBinder.canWrite();
    }

    @Override
    public boolean hasAddFile() {
        BinderMemberPrivileges p = getBinderMemberPrivileges();
        return canWrite() && (p == null || p.canUploadFile());
    }

    @Override
    public boolean hasTodo() {
        return canWrite();
    }

    @Override
    public boolean hasShareOption() {
        BinderMemberPrivileges p = getBinderMemberPrivileges();
        return p == null || p.canShareContent();
    }

    @Override
    public boolean hasCopyMoveToAnotherBinder() {
        BinderMemberPrivileges p = getBinderMemberPrivileges();
        return p == null || p.canCopyToOtherBinder();
    }

    @Override
    public boolean ownerHasDelegate() {
        return ownerHasDelegate;
    }

    @Override
    public boolean isDelegateOrOwner() {
        BinderMember me = binderObject.getMyselfInBinder();
        return userBinder.isOwner() || (me != null && me.isDelegate());
    }

    @Override
    public boolean isPublicConversation() {
        return userBinder.isOrgPublicBinder();
    }

    @Override
    public boolean handleAddButtonClick() {
        return chatController != null && chatController.getAddFilesActionListener() != null;
    }

    // ---- BinderChatProvider

    @Override
    public String getBinderId() {
        return userBinder.getBinderId();
    }

    @Override
    public boolean isExternal() {
        return userBinder.isExternal();
    }

    @Override
    public String getFeedContentText(BinderFeed feed) {
        return BinderFeedUtil.getFullFeedContent(feed);
    }

    @Override
    public String getBinderDescription(BinderFeed feed) {
        BinderObject binder = feed.getBinderObject();
        return binder != null ? binder.getDescription() : null;
    }

    // ---- writing

    @Override
    public void setSendNotificationOff(boolean off) {
        if (binderInteractor != null) {
            binderInteractor.setSendNotificationOff(off);
        }
    }

    @Override
    public void sendTypeIndication() {
        if (binderInteractor != null) {
            binderInteractor.sendTypingIndication(null);
        }
    }

    @Override
    public void reloadMentionList() {
        membersChanged();
    }

    @Override
    public void setVoiceButtonHold(boolean hold) {
        voiceButtonHold = hold;
    }

    @Override
    public void createCommentOffline(String text, String richText, long duration, String voicePath, List<String> mentionedUserIds) {
        feedsInteractor.sendTextMessage(text, richText, mentionedUserIds, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (mView != null) {
                    mView.scrollToBottom();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                showError(message);
            }
        });
    }

    @Override
    public void updateCommentOffline(BinderFeed feed, String text, List<String> mentionedUserIds) {
        feedsInteractor.updateTextMessage(feed, text, null, mentionedUserIds, logOnly("updateTextMessage"));
    }

    @Override
    public void updateFlowComment(BinderFeed feed, String text, List<String> mentionedUserIds) {
        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }
        BinderFlowInteractor interactor = new BinderFlowInteractorImpl();
        interactor.init(flow, null, null, null, null);
        interactor.updateTextMessage(feed.getFlowComment(), text, null, mentionedUserIds, logOnly("updateFlowComment"));
    }

    @Override
    public void updatePageComment(BinderFeed feed, String text, List<String> mentionedUserIds) {
        updateCommentOffline(feed, text, mentionedUserIds);
    }

    @Override
    public void updateTodoComment(BinderFeed feed, String text, List<String> mentionedUserIds) {
        BinderTodo todo = feed.getTodo();
        BinderComment comment = feed.getTodoComment();
        if (todo == null || comment == null) {
            return;
        }
        TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
        interactor.init(todo, null);
        interactor.updateComment(comment, text, mentionedUserIds, logOnly("updateTodoComment"));
    }

    @Override
    public void createBinderTodoWithMessage(String text, List<String> mentionedUserIds) {
        createTodo(text, null, mentionedUserIds);
    }

    @Override
    public void createTodo(String title, String note, List<String> mentionedUserIds) {
        feedsInteractor.createTodo(title, note, mentionedUserIds, logOnly("createTodo"));
    }

    /**
     * "Add a To Do" on a file's message: the to-do, then its reference to the message's file.
     */
    @Override
    public void addToDoWithFeedResource(final BinderFeed feed, String title, List<String> mentionedUserIds) {
        feedsInteractor.createTodo(title, null, mentionedUserIds, new Interactor.Callback<BinderTodo>() {
            @Override
            public void onCompleted(BinderTodo todo) {
                TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
                interactor.init(todo, null);
                interactor.createReferences(Collections.<EntityBase>singletonList(feed.getFile()), logOnly("addToDoWithFeedResource"));
            }

            @Override
            public void onError(int errorCode, String message) {
                showError(message);
            }
        });
    }

    @Override
    public void createUrlFile(String url, String name, String description) {
        FileImportInteractor interactor = new FileImportInteractorImpl();
        interactor.init(binderObject);
        interactor.createUrlFile(null, url, name, false, logOnly("createUrlFile"));
    }

    @Override
    public void createVoiceMessageFeed(String path) {
        BinderFeed feed = feedsInteractor.createVoiceMessageFeed(path);
        if (mView != null) {
            mView.startRecording(feed);
        }
    }

    @Override
    public void sendVoiceMessage(BinderFeed feed, String path, long duration, String text) {
        if (UserCapUtil.checkFileSize(path)) {
            return;
        }
        feedsInteractor.sendVoiceMessage(feed, path, duration, text, logOnly("sendVoiceMessage"));
    }

    // ---- deleting and changing

    @Override
    public void deleteFeed(BinderFeed feed, boolean deleteResource) {
        feedsInteractor.deleteFeed(feed, deleteResource, logOnly("deleteFeed"));
    }

    @Override
    public void deletePageFeed(BinderFeed feed) {
        deleteFeed(feed, true);
    }

    @Override
    public void deletePageComment(BinderFeed feed) {
        BinderComment comment = feed.getPageComment();
        feedsInteractor.deleteComment(comment != null ? comment : feed.getBinderComment(), logOnly("deletePageComment"));
    }

    @Override
    public void deleteFlowComment(BinderFeed feed) {
        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }
        BinderFlowInteractor interactor = new BinderFlowInteractorImpl();
        interactor.init(flow, null, null, null, null);
        interactor.deleteTextMessage(feed.getFlowComment(), logOnly("deleteFlowComment"));
    }

    @Override
    public void deleteTodoComment(BinderFeed feed) {
        BinderTodo todo = feed.getTodo();
        BinderComment comment = feed.getTodoComment();
        if (todo == null || comment == null) {
            return;
        }
        TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
        interactor.init(todo, null);
        interactor.deleteComment(comment, logOnly("deleteTodoComment"));
    }

    @Override
    public void deleteFlowAttachment(BinderFeed feed) {
        BinderFlow flow = feed.getFlow();
        if (flow == null || feed.getFlowReference() == null) {
            return;
        }
        BinderFlowInteractor interactor = new BinderFlowInteractorImpl();
        interactor.init(flow, null, null, null, null);
        interactor.deleteReference(feed.getFlowReference(), logOnly("deleteFlowAttachment"));
    }

    @Override
    public void deleteTodoAttachment(BinderFeed feed) {
        BinderTodo todo = feed.getTodo();
        if (todo == null || feed.getTodoReference() == null) {
            return;
        }
        TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
        interactor.init(todo, null);
        interactor.deleteReference(feed.getTodoReference(), logOnly("deleteTodoAttachment"));
    }

    @Override
    public void deletePureTodo(BinderFeed feed) {
        if (feed.getFlow() != null) {
            binderInteractor.deleteTodo(feed.getFlow(), logOnly("deletePureTodo"));
        }
    }

    @Override
    public void deleteSignatureFile(BinderFeed feed) {
        if (feed.getSignatureFile() != null) {
            binderInteractor.deleteSignatureFile(feed.getSignatureFile(), logOnly("deleteSignatureFile"));
        }
    }

    @Override
    public void cancelUploading(BinderFeed feed) {
        feedsInteractor.cancelUploadingFeed(feed, logOnly("cancelUploading"));
    }

    @Override
    public void setFavorite(BinderFeed feed, boolean favorite) {
        feedsInteractor.setFavorite(feed, favorite, logOnly("setFavorite"));
    }

    @Override
    public void setFlowBookmark(BinderFlow flow, boolean bookmark) {
        if (flow == null) {
            return;
        }
        BinderFlowInteractor interactor = new BinderFlowInteractorImpl();
        interactor.init(flow, null, null, null, null);
        interactor.setBookmarked(bookmark, logOnly("setFlowBookmark"));
    }

    @Override
    public void updateBinderDescription(String description) {
        binderInteractor.updateDescription(description, logOnly("updateDescription"));
    }

    // ---- copy, forward and share

    @Override
    public void setForwardTodo(BinderTodo todo) {
        forwardTodo = todo;
    }

    @Override
    public void setCopiedFeed(BinderFeed feed) {
        copiedFeed = feed;
        copiedFiles = null;
    }

    @Override
    public void setCopiedFiles(List<BinderFile> files) {
        copiedFiles = files;
        copiedFeed = null;
    }

    /**
     * Copies what was picked (a feed's file, files, or a todo) into the chosen chat.
     */
    @Override
    public void uploadOpenInFiles(final UserBinder targetBinder) {
        Interactor.Callback<Void> done = new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (mView != null) {
                    mView.onCopyFeedResourceSuccess(targetBinder, false);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (mView != null) {
                    mView.onCopyFeedResourceFailed();
                }
            }
        };
        if (forwardTodo != null) {
            TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
            interactor.init(forwardTodo, null);
            interactor.copyTodo(targetBinder, done);
            forwardTodo = null;
        } else if (copiedFeed != null) {
            feedsInteractor.copyFeedResource(copiedFeed, targetBinder, done);
        } else if (copiedFiles != null) {
            BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
            interactor.init(binderObject, null, null);
            interactor.copyFiles(copiedFiles, targetBinder, null, new Interactor.Callback<List<BinderFile>>() {
                @Override
                public void onCompleted(List<BinderFile> result) {
                    done.onCompleted(null);
                }

                @Override
                public void onError(int errorCode, String message) {
                    done.onError(errorCode, message);
                }
            });
        } else if (ApplicationDelegate.getInstance().getOpenInUris() != null) {
            // files shared in from another app (ShareReceiveHelper) go into the picked chat
            BinderObject target = new BinderObject();
            target.setObjectId(targetBinder.getBinderId());
            FileImportInteractor importer = new FileImportInteractorImpl();
            importer.init(target);
            final int[] pending = {1};
            for (Uri uri : ApplicationDelegate.getInstance().getOpenInUris()) {
                if (uri.getScheme() == null || uri.getScheme().startsWith("http")) {
                    importer.createUrlFile(null, uri.toString(), null, false, null); // shared text that is a web link
                    continue;
                }
                String path = FileUriParser.uriToCacheFilepath(ApplicationDelegate.getContext(), uri);
                pending[0]++;
                importer.uploadResourceFile(null, path, new File(path).getName(), false, new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile result) {
                        if (--pending[0] == 0) {
                            done.onCompleted(null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        done.onError(errorCode, message);
                    }
                });
            }
            ApplicationDelegate.getInstance().setOpenInUris(null);
            if (--pending[0] == 0) {
                done.onCompleted(null);
            }
        }
    }

    private OnRequestPublicViewUrlCallback shareCallback(final BinderFeed feed) {
        return new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (mView != null) {
                    mView.onResourceRequestPublicViewUrlSuccess(feed, viewUrl, null, null);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                if (mView != null) {
                    mView.onResourceRequestPublicViewUrlFailed(errorCode, message);
                }
            }
        };
    }

    @Override
    public void fetchMeetRecordUrlForShare(BinderFeed feed, UserBinder meet, long recordSequence) {
        BinderObject meetBinder = new BinderObject();
        meetBinder.setObjectId(meet != null ? meet.getBinderId() : binderObject.getObjectId());
        new BinderInteractorImpl(meetBinder).fetchMeetRecordingPublicViewUrl(shareCallback(feed));
    }

    @Override
    public void fetchPublicViewUrlForShare(BinderFeed feed, BinderResource resource) {
        binderInteractor.fetchPublicViewUrl(resource, shareCallback(feed));
    }

    @Override
    public void requestFilePublicViewUrlForShare(final BinderFile file, final List<BinderPage> pages) {
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderObject, null, null);
        interactor.requestPublicViewUrl(file != null ? Collections.singletonList(file) : null, pages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (mView != null) {
                    mView.onPageRequestPublicViewUrlSuccess(file, pages, viewUrl, null, null);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                if (mView != null) {
                    mView.onPageRequestPublicViewUrlFailed(errorCode, message);
                }
            }
        });
    }

    /**
     * A page's annotations, for sharing and opening it in another app with or without them.
     */
    @Override
    public List<BinderPageElement> getPageElements(BinderPage page) {
        final List<BinderPageElement> elements = new ArrayList<>();
        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> result) {
                elements.addAll(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeElements: {}", message);
            }
        });
        interactor.cleanup();
        return elements;
    }

    @Override
    public boolean handleShareResource(String url, String pin, String expiredDate) {
        return false;
    }

    @Override
    public boolean handleShareResourceFailed(int errorCode, String errorMessage) {
        return false;
    }

    @Override
    public void requestDownloadUrl(String type, final BinderResource resource) {
        binderInteractor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (mView != null) {
                    mView.onRequestDownloadUrlSuccess(downloadUrl, resource.getName());
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                if (mView != null) {
                    mView.onRequestDownloadUrlFailed(errorCode, message);
                }
            }
        });
    }

    @Override
    public void requestDownloadUrl(String type, final List<BinderPage> pages, boolean downloadPdf) {
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderObject, null, null);
        interactor.requestPublicViewUrl(null, pages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (mView != null) {
                    BinderFile file = pages.isEmpty() ? null : pages.get(0).getFile();
                    mView.onRequestDownloadUrlSuccess(downloadUrl, file != null ? file.getName() : null);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                if (mView != null) {
                    mView.onRequestDownloadUrlFailed(errorCode, message);
                }
            }
        });
    }

    // ---- people, bots and meetings

    @Override
    public boolean handleUserProfile(BinderMember member) {
        return false;
    }

    @Override
    public void requestBinderEmailAddress() {
        if (mView != null) {
            mView.showBinderEmail(binderObject.getEmailAddress());
        }
    }

    @Override
    public void createWebAppToken(BinderFeed feed) {
        feedsInteractor.createWebAppToken(feed, new Interactor.Callback<String>() {
            @Override
            public void onCompleted(String url) {
                if (mView != null) {
                    mView.navigateToBotAutoLink(url);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                showError(message);
            }
        });
    }

    @Override
    public void botPostBack(BinderFeed feed, String data, String url, String subType, String domain) {
        new BotPostBackTask(feed, data, url, subType, domain, mView).execute();
    }

    @Override
    public void initateVoiceCall(BinderMember member) {
        if (mView != null) {
            mView.navigateToMeet(null);
        }
    }

    @Override
    public void joinMeet(UserBinder binder) {
        if (mView != null) {
            mView.navigateToMeet(binder.getMeetUrl());
        }
    }

    @Override
    public void startScheduledMeet(UserBinder binder) {
        joinMeet(binder);
    }
}
