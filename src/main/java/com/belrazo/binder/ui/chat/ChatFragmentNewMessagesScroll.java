/*
 * Runnable that, when run, selects its stored row in the fragment's chat list and places it 50
 * pixels below the list's top edge.
 */
package com.belrazo.binder.ui.chat;

final class ChatFragmentNewMessagesScroll implements Runnable {
    private int position;
    private ChatFragmentNewMessagesClickListener clickListener;

    ChatFragmentNewMessagesScroll(final ChatFragmentNewMessagesClickListener clickListener, final int position) {
        this.clickListener = clickListener;
        this.position = position;
    }

    @Override
    public final void run() {
        this.clickListener.fragment.chatListView.setSelectionFromTop(this.position, 50);
    }
}
