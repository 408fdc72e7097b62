package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;

/**
 * What the chat list asks of the chat it shows.
 */
public interface BinderChatProvider {
    String getBinderId();

    boolean isExternal();

    boolean isPublicConversation();

    String getFeedContentText(BinderFeed feed);

    /** A chat's description made from its feed when the chat has none of its own. */
    String getBinderDescription(BinderFeed feed);
}
