package com.belrazo.binder.ui.chat;

import android.content.Context;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.vo.DecoratedFeed;

import java.util.List;

/**
 * The chat's list: the feeds in the order they came (older ones put in front), and a "new
 * messages" line before the first message that arrived after the user last looked at the chat.
 */
public class ChatAdapter extends ChatListViewAdapter {
    private long lastAccessedTime;
    private DecoratedFeed unreadLine;
    private BinderMemberPrivileges memberPrivileges;
    private DecoratedFeed editingFeed;
    private int editingPosition = -1;

    public ChatAdapter(Context context, BinderChatProvider provider) {
        super(context, provider);
    }

    /**
     * Starts the list afresh with the chat's feeds; the line goes before the first feed newer
     * than lastAccessedTime that someone else wrote.
     */
    public void initOriginalFeeds(List<BinderFeed> feeds, long lastAccessedTime) {
        this.lastAccessedTime = lastAccessedTime;
        unreadLine = null;
        clear();
        addAllWithInsertUnreadMessageLineFeed(feeds);
    }

    public void addAll(List<BinderFeed> feeds) {
        super.addAll(DecoratedFeed.wrap(feeds));
    }

    public void addAllWithInsertUnreadMessageLineFeed(List<BinderFeed> feeds) {
        addAll(feeds);
        if (unreadLine != null || feeds == null) {
            return;
        }
        for (BinderFeed feed : feeds) {
            if (feed.getCreatedTime() > lastAccessedTime && !DecoratedFeed.wrap(feed).isMyself()) {
                BinderFeed line = new BinderFeed();
                line.setId("unread_message_line");
                unreadLine = DecoratedFeed.wrap(line, DecoratedFeed.TYPE_UNREAD_MESSAGE_LINE);
                insert(unreadLine, Math.max(0, getPosition(feed.getId())));
                return;
            }
        }
    }

    /**
     * Puts older feeds (in their order) in front of the list.
     */
    public void showMore(List<BinderFeed> olderFeeds) {
        if (olderFeeds == null) {
            return;
        }
        for (int i = olderFeeds.size() - 1; i >= 0; i--) {
            insert(DecoratedFeed.wrap(olderFeeds.get(i)), 0);
        }
    }

    public void remove(BinderFeed feed) {
        remove(DecoratedFeed.wrap(feed));
    }

    /** The position of the feed with this id, or -1. */
    public int getPosition(String feedId) {
        for (int i = 0; i < getCount(); i++) {
            if (feedId != null && feedId.equals(getItem(i).getOriginalFeed().getId())) {
                return i;
            }
        }
        return -1;
    }

    public int getDisplayPosition(String feedId) {
        return getPosition(feedId);
    }

    /** The position of the "new messages" line, or -1. */
    public int getNewMessagesDisplayPosition() {
        return unreadLine == null ? -1 : getPosition(unreadLine);
    }

    /** How many feeds follow the "new messages" line, or -1 without one. */
    public int getUnreadFeedIndex() {
        int line = getNewMessagesDisplayPosition();
        return line < 0 ? -1 : getCount() - line - 1;
    }

    /** Takes the feed being edited out of the list while its text is in the message box. */
    public void removeEditFeedFromUI(DecoratedFeed feed) {
        int position = getPosition(feed.getOriginalFeed().getId());
        if (position >= 0) {
            editingFeed = getItem(position);
            editingPosition = position;
            remove(editingFeed);
        }
    }

    /** Puts the feed being edited back where it was. */
    public void resumeEditFeedToUI(BinderFeed feed) {
        if (editingFeed != null && feed != null && feed.equals(editingFeed.getOriginalFeed())) {
            insert(editingFeed, Math.min(editingPosition, getCount()));
        }
        editingFeed = null;
        editingPosition = -1;
    }

    public void setMemberPrivileges(BinderMemberPrivileges privileges) {
        this.memberPrivileges = privileges;
        notifyDataSetChanged();
    }
}
