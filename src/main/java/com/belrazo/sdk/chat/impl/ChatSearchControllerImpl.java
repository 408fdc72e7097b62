package com.belrazo.sdk.chat.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.search.binder.BinderSearchFragment;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.sdk.chat.controller.ChatSearchController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import org.parceler.Parcels;

/**
 * Search in one chat. While alive it is registered in ActionListenerManager under the chat's id
 * and "ChatSearchController", where the result screens look it up.
 */
public class ChatSearchControllerImpl extends BaseSearchControllerImpl implements ChatSearchController {

    private final Chat chat;

    public ChatSearchControllerImpl(Chat chat) {
        this.chat = chat;
        ActionListenerManager.getInstance().putObject(chat.getId(), ActionListenerManager.TAG_CHAT_SEARCH_CONTROLLER, this);
    }

    @Override
    public Fragment createSearchFragment() {
        BinderObject binderObject = new BinderObject();
        binderObject.setObjectId(chat.getId());
        BinderObjectVO vo = new BinderObjectVO();
        vo.copyFrom(binderObject);
        Bundle args = new Bundle();
        args.putParcelable("entity", Parcels.wrap(vo));
        BinderSearchFragment fragment = new BinderSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        ActionListenerManager.getInstance().removeObject(chat.getId(), ActionListenerManager.TAG_CHAT_SEARCH_CONTROLLER);
    }
}
