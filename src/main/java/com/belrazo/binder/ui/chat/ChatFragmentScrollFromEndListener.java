/*
 * Waits for the chat list's next global layout and then, 600 ms later, selects the row that lies
 * offset places from the end of the adapter. It unregisters itself during that first callback, so
 * it acts for a single layout only.
 */
package com.belrazo.binder.ui.chat;

import android.os.Build;
import android.view.ViewTreeObserver;

final class ChatFragmentScrollFromEndListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ChatFragment fragment;
    final int offset;

    ChatFragmentScrollFromEndListener(ChatFragment fragment, int offset) {
        this.fragment = fragment;
        this.offset = offset;
    }

    public void onGlobalLayout() {
        this.fragment.chatListView.postDelayed(new Runnable() {
            public void run() {
                if (fragment.chatAdapter != null) {
                    // With 50 rows and an offset of 1, this selects position 49, the last row.
                    int position = fragment.chatAdapter.getCount() - offset;
                    fragment.chatListView.setSelection(position);
                }
            }
        }, 600);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.fragment.chatListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            return;
        }
        // Below API 16, the older method name is used.
        this.fragment.chatListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
