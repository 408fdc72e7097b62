/*
 * Posted by ChatFragmentListPaddingListener after it changes the list's side padding. When it
 * runs, it makes the chat adapter rebind its rows, and does nothing if no adapter is set.
 */
package com.belrazo.binder.ui.chat;

final class ChatFragmentListPaddingRefresh implements Runnable {
    private ChatFragmentListPaddingListener layoutListener;

    ChatFragmentListPaddingRefresh(ChatFragmentListPaddingListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    public void run() {
        if (this.layoutListener.fragment.chatAdapter != null) {
            this.layoutListener.fragment.chatAdapter.notifyDataSetChanged();
        }
    }
}
