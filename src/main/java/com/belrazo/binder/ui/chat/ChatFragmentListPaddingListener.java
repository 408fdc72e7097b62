package com.belrazo.binder.ui.chat;

import android.view.View;

import com.belrazo.binder.ui.util.UIDevice;

final class ChatFragmentListPaddingListener implements View.OnLayoutChangeListener {
    final ChatFragment fragment;

    ChatFragmentListPaddingListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int width = right - left;
        // Wide layouts get 10% horizontal padding on each side
        int padding = width > UIDevice.dip2px(this.fragment.getActivity(), 600) ? (width * 10) / 100 : 0;
        // listPadding holds the last padding applied, so padding and refresh happen only on a
        // change. For example, a 1500 px width over the 600dp limit gives 150 px per side.
        if (this.fragment.listPadding != padding) {
            this.fragment.chatListView.setPadding(padding, this.fragment.chatListView.getPaddingTop(), padding, this.fragment.chatListView.getPaddingBottom());
            this.fragment.chatListView.post(new ChatFragmentListPaddingRefresh(this));
            this.fragment.listPadding = padding;
        }
    }
}
