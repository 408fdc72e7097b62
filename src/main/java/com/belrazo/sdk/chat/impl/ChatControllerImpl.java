/*
 * Holds the per-chat settings and callbacks for an embedded chat screen and builds the
 * BinderFragment that shows it. The constructor registers the instance in ActionListenerManager
 * under the chat id and the key "ChatController", and cleanup removes that entry. Until cleanup,
 * the stored listeners, filter and config stay reachable through the getters. Setters only store
 * values; createChatFragment reads the chosen tab index when it builds the fragment's arguments,
 * so switchTab must be called before it. The fragment it creates is kept, and the navigation
 * methods delegate to that fragment. They do nothing before createChatFragment succeeds or after
 * cleanup.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

public class ChatControllerImpl implements ChatController {
    private static final String TAG = ChatControllerImpl.class.getSimpleName();

    /**
     * Not final, because cleanup clears it through setChatConfig(null).
     */
    private ChatConfig chatConfig;
    /**
     * The chat supplies the registration key for ActionListenerManager and, as a ChatImpl, the
     * UserBinder that backs the fragment.
     */
    private final Chat chat;

    /**
     * Set only by createChatFragment and cleared by cleanup. While it is null, scrollToFeed,
     * openTodo and openPage return early and closeTodoDetail returns false.
     */
    private BinderFragment binderFragment;
    // Copy file to operation listener
    private EventListener<Chat> copyFileEventListener;

    // Move file to operation listener
    private EventListener<Chat> moveFileEventListener;

    // Member Avatar click action
    private ActionListener<User> memberAvatarClickedActionListener;

    // Member Avatar long click action
    private ActionListener<User> memberAvatarLongClickedActionListener;

    // Share File click action
    private ActionListener<ShareData> shareActionListener;

    // addFiles click action
    private ActionListener<Void> addFilesActionListener;

    // shareMore file click action
    private ActionListener<Void> moreFilesActionListener;

    // on chat deleted event
    private EventListener<Void> onChatDeletedEventListener;

    // on user storage exceeded event
    private EventListener<Void> onUserStorageExceededEventListener;

    /**
     * Receives a Long payload; what that value stands for is decided by whoever fires the event.
     */
    private EventListener<Long> onMessageHistoryBeyondPermissionEventListener;

    // open todo action listener
    private ActionListener<Todo> openTodoActionListener;

    // join meet action listener
    private ActionListener<Meet> joinMeetActionListener;

    /**
     * Stored and exposed through getChatMessageFilter; this class never calls it.
     */
    private ChatMessageTextFilter chatMessageTextFilter;

    private EventListener<UploadFilesData> uploadFilesDataEventListener;

    private ActionListener<ApiCallback<Boolean>> twoFAActionListener;

    private EventListener<List<ChangedChatMemberInfo>> onMembersChangedEventListener;

    private ActionListener<TransactionData> onTransactionButtonClickedActionListener;

    private ActionListener<User> onMissedCallClickedActionListener;

    private ActionListener<Meet> editMeetActionListener;

    /**
     * Set by setExtraTabs without copying, so later changes to the caller's list are visible
     * through getExtraTabs.
     */
    private List<ChatTab> extraTabs;

    /**
     * The tab the fragment should open on, from 0 to 2, passed as arg_jump_to_tab. It starts at 0
     * and keeps its value across cleanup.
     */
    private int tabIndex = 0;

    public ChatControllerImpl(Chat chat) {
        this.chat = chat;
        // The chat id is dereferenced here, so a null chat throws before the instance is built.
        ActionListenerManager.getInstance().putObject(chat.getId(), "ChatController", this);
    }

    @Override
    public Fragment createChatFragment() {
        Log.i(TAG, "createChatFragment() called");

        // Returning null lets the caller tell that no fragment could be built.
        if (chat == null) {
            Log.i(TAG, "Chat item is null!");
            return null;
        }
        // The chat must be a ChatImpl, or the cast throws ClassCastException. A ChatImpl with no
        // binder yields null instead of a fragment.
        UserBinder binder = ((ChatImpl) chat).getUserBinder();
        if (binder == null) {
            Log.e(TAG, "createChatFragment: can't find UserBinder.");
            return null;
        }
        Bundle args = new Bundle();
        UserBinderVO binderVO = new UserBinderVO();
        // The binder entity is copied into a view object and wrapped with Parceler, so it can
        // travel in the Bundle under the key "UserBinderVO".
        binderVO.copyFrom(binder);
        UserBinderVO vo = binderVO;
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        args.putInt("arg_jump_to_tab", tabIndex);
        // Each call replaces the stored fragment, so later navigation calls go to the most
        // recently created fragment.
        binderFragment = new BinderFragment();
        binderFragment.setArguments(args);

        Log.i(TAG, "createChatFragment() returned: " + binderFragment);
        return binderFragment;
    }

    @Override
    public void setExtraTabs(List<ChatTab> tabs) {
        extraTabs = tabs;
    }

    @Override
    public void switchTab(int tabIndex) {
        Log.i(TAG, "switchTab() called with: tabIndex = {}", tabIndex);
        // Only 0, 1 and 2 are accepted. For example, switchTab(3) or switchTab(-1) returns
        // silently and leaves the earlier index in place. The value affects only fragments created
        // afterwards.
        if (tabIndex > 2 || tabIndex < 0) return;
        this.tabIndex = tabIndex;
    }

    @Override
    public void scrollToFeed(String feedId) {
        Log.i(TAG, "scrollToFeed() called with: feedId = {}", feedId);
        if (binderFragment == null) {
            Log.i(TAG, "scrollToFeed(), BinderFragment is null");
            return;
        }
        binderFragment.scrollToFeed(feedId);
    }

    @Override
    public void openTodo(String todoId) {
        Log.i(TAG, "openTodo() called with: todoId = {}", todoId);
        if (binderFragment == null) {
            Log.i(TAG, "openTodo(), BinderFragment is null");
            return;
        }
        binderFragment.openTodo(todoId);
    }

    @Override
    public void openPage(String pageId) {
        Log.i(TAG, "openPage() called with: pageId = {}", pageId);
        if (binderFragment == null) {
            Log.i(TAG, "openPage(), BinderFragment is null");
            return;
        }
        binderFragment.openPage(pageId);
    }

    @Override
    public void cleanup() {
        // Every stored listener, the text filter and the config are reset through their own
        // setters.
        setChatConfig(null);
        setCopyFileEventListener(null);
        setMoveFileEventListener(null);
        setAddFilesActionListener(null);
        setMemberAvatarClickedActionListener(null);
        setMemberAvatarLongClickedActionListener(null);
        setMoreFilesActionListener(null);
        setShareActionListener(null);
        setOnChatDeletedEventListener(null);
        setOnMessageHistoryBeyondPermissionEventListener(null);
        setOnUserStorageExceededEventListener(null);
        setOpenTodoActionListener(null);
        setJoinMeetActionListener(null);
        setChatMessageTextFilter(null);
        setUploadFilesDataEventListener(null);
        set2FAActionListener(null);
        setOnMembersChangedEventListener(null);
        setOnTransactionButtonClickedActionListener(null);
        setOnMissedCallClickedActionListener(null);
        setEditMeetActionListener(null);
        // This removes the registration made in the constructor, so the instance can no longer be
        // looked up by chat id.
        ActionListenerManager.getInstance().removeObject(chat.getId(), "ChatController");
        // After this, the navigation methods no longer reach the fragment built earlier.
        binderFragment = null;
        extraTabs = null;
    }

    @Override
    public void setChatConfig(ChatConfig chatConfig) {
        this.chatConfig = chatConfig;
    }

    @Override
    public boolean closeTodoDetail() {
        if (binderFragment != null) {
            // Returns whatever the fragment reports; false when no fragment exists.
            return binderFragment.closeTodoDetail();
        }
        return false;
    }

    @Override
    public void setCopyFileEventListener(EventListener<Chat> listener) {
        this.copyFileEventListener = listener;
    }

    @Override
    public void setMoveFileEventListener(EventListener<Chat> listener) {
        this.moveFileEventListener = listener;
    }

    @Override
    public void setMemberAvatarClickedActionListener(ActionListener<User> listener) {
        this.memberAvatarClickedActionListener = listener;
    }

    @Override
    public void setMemberAvatarLongClickedActionListener(ActionListener<User> listener) {
        this.memberAvatarLongClickedActionListener = listener;
    }

    @Override
    public void setShareActionListener(ActionListener<ShareData> listener) {
        this.shareActionListener = listener;
    }

    @Override
    public void setAddFilesActionListener(ActionListener<Void> listener) {
        this.addFilesActionListener = listener;
    }

    @Override
    public void setMoreFilesActionListener(ActionListener<Void> listener) {
        this.moreFilesActionListener = listener;
    }

    @Override
    public void setOpenTodoActionListener(ActionListener<Todo> listener) {
        this.openTodoActionListener = listener;
    }

    @Override
    public void setOnChatDeletedEventListener(EventListener<Void> listener) {
        this.onChatDeletedEventListener = listener;
    }

    @Override
    public void setOnUserStorageExceededEventListener(EventListener<Void> listener) {
        this.onUserStorageExceededEventListener = listener;
    }

    @Override
    public void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener) {
        this.onMessageHistoryBeyondPermissionEventListener = listener;
    }

    @Override
    public void setJoinMeetActionListener(ActionListener<Meet> listener) {
        this.joinMeetActionListener = listener;
    }

    @Override
    public void setOnMissedCallClickedActionListener(ActionListener<User> listener) {
        this.onMissedCallClickedActionListener = listener;
    }

    @Override
    public void setChatMessageTextFilter(ChatMessageTextFilter chatMessageTextFilter) {
        this.chatMessageTextFilter = chatMessageTextFilter;
    }

    @Override
    public void setUploadFilesDataEventListener(EventListener<UploadFilesData> listener) {
        this.uploadFilesDataEventListener = listener;
    }

    @Override
    public void setOnMembersChangedEventListener(EventListener<List<ChangedChatMemberInfo>> chatMemberInfoListener) {
        this.onMembersChangedEventListener = chatMemberInfoListener;
    }

    @Override
    public void set2FAActionListener(ActionListener<ApiCallback<Boolean>> twoFAActionListener) {
        this.twoFAActionListener = twoFAActionListener;
    }

    @Override
    public void setOnTransactionButtonClickedActionListener(final ActionListener<TransactionData> onTransactionButtonClickedActionListener) {
        this.onTransactionButtonClickedActionListener = onTransactionButtonClickedActionListener;
    }

    /**
     * The getters below return the stored values exactly as set, including null after cleanup or
     * before a setter is called.
     */
    public ChatConfig getChatConfig() {
        return chatConfig;
    }

    public EventListener<Chat> getCopyFileEventListener() {
        return copyFileEventListener;
    }

    public EventListener<Chat> getMoveFileEventListener() {
        return moveFileEventListener;
    }

    public ActionListener<User> getMemberAvatarClickedActionListener() {
        return memberAvatarClickedActionListener;
    }

    public ActionListener<User> getMemberAvatarLongClickedActionListener() {
        return memberAvatarLongClickedActionListener;
    }

    public ActionListener<ShareData> getShareActionListener() {
        return shareActionListener;
    }

    public ActionListener<Void> getAddFilesActionListener() {
        return addFilesActionListener;
    }

    public ActionListener<Void> getMoreFilesActionListener() {
        return moreFilesActionListener;
    }

    public EventListener<Void> getOnChatDeleteEventListener() {
        return onChatDeletedEventListener;
    }

    public EventListener<Void> getOnUserStorageExceededEventListener() {
        return onUserStorageExceededEventListener;
    }

    public EventListener<Long> getOnMessageHistoryBeyondPermissionEventListener() {
        return onMessageHistoryBeyondPermissionEventListener;
    }

    public ActionListener<Todo> getOpenTodoActionListener() {
        return openTodoActionListener;
    }

    public ActionListener<Meet> getJoinMeetActionListener() {
        return joinMeetActionListener;
    }

    public ChatMessageTextFilter getChatMessageFilter() {
        return chatMessageTextFilter;
    }

    public EventListener<UploadFilesData> getUploadFilesDataEventListener() {
        return uploadFilesDataEventListener;
    }

    public ActionListener<ApiCallback<Boolean>> get2FAActionListener() {
        return twoFAActionListener;
    }

    public EventListener<List<ChangedChatMemberInfo>> getOnMembersChangedEventListener() {
        return onMembersChangedEventListener;
    }

    public ActionListener<TransactionData> getOnTransactionButtonClickedListener() {
        return onTransactionButtonClickedActionListener;
    }

    public ActionListener<User> getOnMissedCallClickedListener() {
        return onMissedCallClickedActionListener;
    }

    public ActionListener<Meet> getEditMeetActionListener() {
        return editMeetActionListener;
    }

    public void setEditMeetActionListener(ActionListener<Meet> editMeetActionListener) {
        this.editMeetActionListener = editMeetActionListener;
    }

    /**
     * Returns the same list reference passed to setExtraTabs, or null before it is set or after
     * cleanup.
     */
    public List<ChatTab> getExtraTabs() {
        return extraTabs;
    }
}
