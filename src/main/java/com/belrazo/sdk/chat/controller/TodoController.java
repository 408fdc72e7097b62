package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;

public interface TodoController {

    Fragment createTodoDetailFragment(TodoDetailActionListener actionListener);

    void cleanup();

    interface TodoDetailActionListener {
        void onClose();
    }
}
