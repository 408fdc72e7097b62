package com.belrazo.binder.ui.meet.chat;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.ChatMessage;

import java.util.List;

public interface LiveChatView extends MvpView {
    void setListItems(List<ChatMessage> chats);

    void notifyItemsAdded(List<ChatMessage> chats);

    void notifyItemUpdated(List<ChatMessage> chats);

    void notifyItemRemoved(List<ChatMessage> chats);
}
