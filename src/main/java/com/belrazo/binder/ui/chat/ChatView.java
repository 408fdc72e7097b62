package com.belrazo.binder.ui.chat;

import android.text.Spannable;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface ChatView extends MvpView {

    void onLoadMoreData(List<BinderFeed> data, boolean received, boolean isForward);

    void setListItems(List<BinderFeed> feeds);

    void updateListUI();

    void notifyItemsAdded(List<BinderFeed> feeds, boolean userFeed);

    void notifyItemsUpdated(List<BinderFeed> feeds);

    void notifyItemsDeleted(List<BinderFeed> feeds);

    void updateTypingIndicator(BinderMember binderMember, long chatTimeStamp);

    void refreshSendChatUI(boolean success);

    void reloadBinderMembers(List<BinderMember> binderMembers);

    void reloadBots(List<Bot> bots);

    void startRecording(BinderFeed feed);

    void onPageRequestPublicViewUrlSuccess(BinderFile file, List<BinderPage> ids, String url, String pin, String expiredDate);

    void onPageRequestPublicViewUrlFailed(int errorCode, String errorMessage);

    void onResourceRequestPublicViewUrlSuccess(BinderFeed feed, String url, String pin, String expiredDate);

    void onResourceRequestPublicViewUrlFailed(int errorCode, String errorMessage);

    void showBinderEmail(String email);

    void onCopyFeedResourceSuccess(UserBinder binder, boolean isMoveOp);

    void onCopyFeedResourceFailed();

    void onRequestDownloadUrlSuccess(String uri, String filename);

    void onRequestDownloadUrlFailed(int status, String msg);

    void scrollToFeed(EntityBase feed, boolean needLoadIfNotExist);

    void navigateToMeet(String joinUrl);

    void addLoadingFootView();

    void removeLoadingFootView();

    void notifyListDataChanged();

    void showPendingInvites(int pendingInvitesCount);

    void showPendingDocuments(int pendingDocumentsCount);

    void showPendingTransactions(int pendingTransactions);

    void navigateToBotAutoLink(String api);

    void onUserEnterBinder(BinderInteractor.ReadStatus readStatus);

    void showBinderMemberPrivileges();

    boolean isLastPosition();

    void showNewMessageBadge(boolean show, int count);

    void scrollToBottom();

    void setTargetFeed(BinderFeed feed);

    void addPageButtonClicked();
}
