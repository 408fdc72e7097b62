/*
 * Jumps the chat list to the first new message when tapped. If the adapter already has a display
 * position for new messages, it posts a scroll to that row on the list view. Otherwise it marks a
 * scroll as pending and asks the presenter to load more feeds. The reply layout is hidden in every
 * case.
 */
package com.belrazo.binder.ui.chat;

import android.view.View;

final class ChatFragmentNewMessagesClickListener implements View.OnClickListener {
    final ChatFragment fragment;

    ChatFragmentNewMessagesClickListener(final ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        if (this.fragment.chatAdapter != null) {
            final int newMessagesDisplayPosition = this.fragment.chatAdapter.getNewMessagesDisplayPosition();
            // A position of -1 sends the click to the load-more branch instead of scrolling.
            if (newMessagesDisplayPosition != -1) {
                this.fragment.chatListView.post(new ChatFragmentNewMessagesScroll(this, newMessagesDisplayPosition));
            }
            else {
                this.fragment.isScrollPending = true;
                // Not clamped. When the adapter already holds unreadFeedCount rows or more, this is 0
                // or negative.
                final int remainingCount = this.fragment.unreadFeedCount - this.fragment.chatAdapter.getCount();
                if (this.fragment.mPresenter != null) {
                    this.fragment.mPresenter.loadMoreFeeds(true, remainingCount, false);
                }
            }
        }
        this.fragment.replyLayout.setVisibility(View.GONE);
    }
}
