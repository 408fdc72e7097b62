/*
 * Forwards a tap to the adapter's onEmailAttachmentClick, together with the feed and list position
 * captured when the listener was created. The tapped view itself is not consulted.
 */
package com.belrazo.binder.ui.chat;

import android.view.View;

import com.belrazo.binder.ui.vo.DecoratedFeed;

final class ChatListViewAdapterEmailAttachmentClickListener implements View.OnClickListener {
    private ChatListViewAdapter adapter;
    private DecoratedFeed feed;
    private int position;

    ChatListViewAdapterEmailAttachmentClickListener(final ChatListViewAdapter adapter, final DecoratedFeed feed, final int position) {
        this.adapter = adapter;
        this.feed = feed;
        this.position = position;
    }

    @Override
    public final void onClick(final View view) {
        this.adapter.onEmailAttachmentClick(this.feed, this.position);
    }
}
