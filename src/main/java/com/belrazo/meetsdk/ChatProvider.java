package com.belrazo.meetsdk;

import java.util.List;

public interface ChatProvider {

    interface OnChatEventListener {
        void onReceiveMessages(ChatProvider provider, List<ChatMessage> messages);

        void onDeleteMessages(ChatProvider provider, List<ChatMessage> messages);
    }

    void sendMessage(String message, ApiCallback<Void> callback);

    void deleteChat(ChatMessage chat, ApiCallback<Boolean> callback);

    void quitChat(ApiCallback<Void> callback);

    List<ChatMessage> getMessages();
}
