package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

/**
 * The signed-in user's chats, kept up to date from the server.
 */
public interface ChatRepo extends BaseRepo<Chat> {

    Chat getChatById(String chatId);

    void startIndividualChat(String uniqueId, String orgId, ApiCallback<Chat> callback);

    void createGroupChat(String topic, ApiCallback<Chat> callback);

    void acceptChat(Chat chat, ApiCallback<Void> callback);

    void deleteOrLeaveChat(Chat chat, ApiCallback<Void> callback);
}
