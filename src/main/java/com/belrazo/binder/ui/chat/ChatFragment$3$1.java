package com.belrazo.binder.ui.chat;

final class ChatFragment$3$1 implements Runnable {
    private ChatFragment$3 layoutListener;

    ChatFragment$3$1(com.belrazo.binder.ui.chat.ChatFragment$3 layoutListener) {
        super();
        this.layoutListener = layoutListener;
    }

    /**
     * Runs after the padding change so the list rebuilds its rows at the new content width.
     */
    public void run() {
        if (this.layoutListener.fragment.chatAdapter != null) {
            this.layoutListener.fragment.chatAdapter.notifyDataSetChanged();
        }

        return;
    }
}
