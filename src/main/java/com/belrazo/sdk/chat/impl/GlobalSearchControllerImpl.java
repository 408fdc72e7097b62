/*
 * Creates the global search fragment for SDK callers and holds a listener that receives string
 * arrays for creating chats. The constructor registers the instance in ActionListenerManager under
 * "GlobalSearchController", and cleanup removes that entry after running the base cleanup and
 * clearing the listener.
 */
package com.belrazo.sdk.chat.impl;

import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.search.global.GlobalSearchFragment;
import com.belrazo.sdk.chat.controller.GlobalSearchController;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

public class GlobalSearchControllerImpl extends BaseSearchControllerImpl implements GlobalSearchController {

    private static final String logTag = GlobalSearchControllerImpl.class.getSimpleName();
    private EventListener<String[]> onCreateChatListener;

    public GlobalSearchControllerImpl() {
        super();
        // The registration key must match the one removed in cleanup, or the manager keeps a
        // reference to this controller.
        ActionListenerManager.getInstance().putObject(null, "GlobalSearchController", this);
    }

    @Override
    public Fragment createSearchFragment() {
        Log.i(logTag, "createGlobalSearchFragment() called");
        // Each call returns a new fragment; this controller does not keep a reference to it.
        GlobalSearchFragment fragment = GlobalSearchFragment.createInstance();
        Log.i(logTag, "createGlobalSearchFragment() returned: " + fragment);
        return fragment;
    }

    public EventListener<String[]> getOnCreateChatListener() {
        return onCreateChatListener;
    }

    public void setOnCreateChatListener(EventListener<String[]> onCreateChatListener) {
        this.onCreateChatListener = onCreateChatListener;
    }

    @Override
    public void cleanup() {
        // Base cleanup runs first, then the listener is cleared, then the registry entry is
        // removed.
        super.cleanup();
        setOnCreateChatListener(null);

        ActionListenerManager.getInstance().removeObject(null, "GlobalSearchController");
    }
}
