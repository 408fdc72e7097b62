package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import java.util.List;

public interface ChatController {

    Fragment createChatFragment();

    void setExtraTabs(List<ChatTab> tabs);

    void switchTab(int tabIndex);

    void scrollToFeed(String feedId);

    void openTodo(String todoId);

    void openPage(String pageId);

    void cleanup();

    void setChatConfig(ChatConfig chatConfig);

    boolean closeTodoDetail();

    void setCopyFileEventListener(EventListener<Chat> listener);

    void setMoveFileEventListener(EventListener<Chat> listener);

    void setMemberAvatarClickedActionListener(ActionListener<User> listener);

    void setMemberAvatarLongClickedActionListener(ActionListener<User> listener);

    void setShareActionListener(ActionListener<ShareData> listener);

    void setAddFilesActionListener(ActionListener<Void> listener);

    void setMoreFilesActionListener(ActionListener<Void> listener);

    void setOpenTodoActionListener(ActionListener<Todo> listener);

    void setOnChatDeletedEventListener(EventListener<Void> listener);

    void setOnUserStorageExceededEventListener(EventListener<Void> listener);

    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener);

    void setJoinMeetActionListener(ActionListener<Meet> listener);

    void setOnMissedCallClickedActionListener(ActionListener<User> listener);

    void setChatMessageTextFilter(ChatMessageTextFilter chatMessageTextFilter);

    void setUploadFilesDataEventListener(EventListener<UploadFilesData> listener);

    void setOnMembersChangedEventListener(EventListener<List<ChangedChatMemberInfo>> chatMemberInfoListener);

    void set2FAActionListener(ActionListener<ApiCallback<Boolean>> twoFAActionListener);

    void setOnTransactionButtonClickedActionListener(ActionListener<TransactionData> onTransactionButtonClickedActionListener);

    /**
     * An extra tab of the chat screen: its title and the fragment that it shows.
     */
    interface ChatTab {
        int getTitleResId();

        Fragment getFragment();
    }

    /**
     * Rewrites the text of a message before the chat shows it.
     */
    interface ChatMessageTextFilter {
        String filter(String text);
    }
}
