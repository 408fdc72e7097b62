package com.belrazo.binder.ui.meet.chat;

import com.belrazo.binder.ui.base.MvpPresenter;

public interface LiveChatPresenter extends MvpPresenter<LiveChatView, Void> {
    void sendMessage(String message);
}
