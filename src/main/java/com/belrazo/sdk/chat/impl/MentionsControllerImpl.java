/*
 * Builds a mentions fragment for the current user and holds two caller listeners: one for opening
 * feeds and one for message history beyond permission. The constructor registers the controller in
 * ActionListenerManager under "MentionsController", so it can be looked up through that manager.
 * cleanup clears both listeners and removes that registry entry, so it should be called once the
 * controller is no longer used.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.search.MentionsFragment;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.sdk.chat.controller.MentionsController;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class MentionsControllerImpl implements MentionsController {

    private static final String logTag = MentionsControllerImpl.class.getSimpleName();
    private ActionListener<FeedData> openFeedActionListener;
    private EventListener<Long> messageHistoryBeyondPermissionEventListener;

    public MentionsControllerImpl() {
        // The key used here must match the one in cleanup so that the registry entry is removed.
        ActionListenerManager.getInstance().putObject(null, "MentionsController", this);
    }

    public ActionListener<FeedData> getOpenFeedActionListener() {
        return openFeedActionListener;
    }

    @Override
    public void setOpenFeedActionListener(ActionListener<FeedData> openFeedActionListener) {
        this.openFeedActionListener = openFeedActionListener;
    }

    @Override
    public Fragment createMentionsFragment() {
        Log.i(logTag, "Create Mentions Fragment...");
        MentionsFragment mentionsFragment = new MentionsFragment();

        // The current user is read from the profile interactor each time a fragment is created, so
        // the arguments reflect whoever is signed in at that moment.
        UserObject me = InteractorFactory.getInstance().makeMyProfileInteractor().getCurrentUser();
        Bundle arguments = new Bundle();
        // Only the user's id and object id are copied into the value object; no other profile
        // fields are passed to the fragment.
        UserObjectVO userObjectVO = new UserObjectVO();
        userObjectVO.setItemId(me.getId());
        userObjectVO.setObjectId(me.getObjectId());
        // The value object is wrapped with Parceler so it can be stored in the Bundle as a
        // Parcelable under the "entity" key.
        Parcelable wrappedMe = Parcels.wrap(userObjectVO);
        arguments.putParcelable("entity", wrappedMe);
        mentionsFragment.setArguments(arguments);

        return mentionsFragment;
    }

    public EventListener<Long> getMessageHistoryBeyondPermissionEventListener() {
        return messageHistoryBeyondPermissionEventListener;
    }

    @Override
    public void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener) {
        this.messageHistoryBeyondPermissionEventListener = listener;
    }

    @Override
    public void cleanup() {
        // Clearing the listeners first means no caller callbacks remain on this controller once it
        // is removed from the registry.
        setOpenFeedActionListener(null);
        setOnMessageHistoryBeyondPermissionEventListener(null);
        ActionListenerManager.getInstance().removeObject(null, "MentionsController");
    }
}
