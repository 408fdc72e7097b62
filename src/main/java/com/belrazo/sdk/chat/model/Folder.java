package com.belrazo.sdk.chat.model;

import android.os.Parcelable;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Folder;

public interface Folder extends Parcelable {

    String getName();

    long getUpdatedTime();

    long getCreatedTime();

    Folder getParentFolder();

    Chat getChat();



}
