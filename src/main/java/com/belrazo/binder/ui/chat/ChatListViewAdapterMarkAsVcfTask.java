/*
 * Runnable that changes a feed's type to TYPE_VCF and then calls notifyDataSetChanged so the list
 * rebinds its rows with the new type.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.ui.vo.DecoratedFeed;

final class ChatListViewAdapterMarkAsVcfTask implements Runnable {
    private ChatListViewAdapter adapter;
    private DecoratedFeed feed;

    ChatListViewAdapterMarkAsVcfTask(final ChatListViewAdapter adapter, final DecoratedFeed feed) {
        this.adapter = adapter;
        this.feed = feed;
    }

    @Override
    public final void run() {
        this.feed.mType = DecoratedFeed.TYPE_VCF;
        this.adapter.notifyDataSetChanged();
    }
}
