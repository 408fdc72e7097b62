package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;

public interface MyTodosController {

    void cleanup();

    Fragment createMyTodosFragment();

    void setOpenTodoActionListener(ActionListener<Todo> actionListener);

}
