package com.belrazo.sdk.chat.model;

import android.os.Parcelable;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.model.User;

public interface Todo extends Parcelable {

    User getCreator();

    User getAssignee();

    String getTitle();

    long getDueTime();

    long getCreatedTime();

    Chat getChat();

    boolean isFlagged();

    boolean isCompleted();



}
