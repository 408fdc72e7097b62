package com.belrazo.sdk.chat.model;

/**
 * One message (feed) of a chat that the user opened from a search, mentions or favourites.
 */
public class FeedData {
    private final Chat chat;
    private final String feedId;

    public FeedData(Chat chat, String feedId) {
        this.chat = chat;
        this.feedId = feedId;
    }

    public Chat getChat() {
        return chat;
    }

    public String getFeedId() {
        return feedId;
    }
}
