/*
 * Connects the chat view to LiveMeetManager's chat provider and to the meeting event bus.
 * initialize registers this presenter on the bus, and cleanup unregisters it. Between those calls,
 * onViewCreate joins the chat and loads the provider's current messages into the view. Later chat
 * events are then forwarded to the view until onViewDestroy clears it. Outgoing text goes straight
 * to the provider, and the result is only logged.
 */
package com.belrazo.binder.ui.meet.chat;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 *  The presenter of chat list for live meet.
 */
public class LiveChatPresenterImpl implements LiveChatPresenter {

    private static final String TAG = LiveChatPresenterImpl.class.getSimpleName();


    private LiveChatView view;

    public LiveChatPresenterImpl() {
    }

    @Override
    public void initialize(Void voidValue) {
        MxMeetBusProvider.register(this);
    }

    @Override
    public void cleanup() {
        MxMeetBusProvider.unregister(this);
    }

    @Override
    public void onViewCreate(LiveChatView view) {
        this.view = view;

        // The chat is joined before the messages are read. When no chat provider exists, the view
        // keeps an empty list.
        LiveMeetManager.getInst().joinChat();

        // set the chat list items.
        if (LiveMeetManager.getInst().getChatProvider() != null) view.setListItems(LiveMeetManager.getInst().getChatProvider().getMessages());
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void sendMessage(String message) {
        // send chat
        if (LiveMeetManager.getInst().getChatProvider() != null) LiveMeetManager.getInst().getChatProvider().sendMessage(message, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.d(TAG, "sendChat(), success={}", result);
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(TAG, "sendChat(), code={}, message={}", error.getErrorCode(), error.getErrorMessage());
            }
        });
    }

    /**
     * Otto calls this for each posted MeetChatEvent while the presenter is registered. Events
     * arriving while no view is attached are dropped, and ids other than the three matched below
     * are ignored.
     */
    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetChatEvent event) {
        switch (event.getId()) {
            case 2058: {
                // event.param1 is cast unchecked to a list of ChatMessage in each case, so the
                // poster must supply that type.
                if (view != null) view.notifyItemsAdded((List<ChatMessage>) event.param1);
                break;
            }
            case 2059: {
                if (view != null) view.notifyItemUpdated((List<ChatMessage>) event.param1);
                break;
            }
            case 2060: {
                if (view != null) view.notifyItemRemoved((List<ChatMessage>) event.param1);
                break;
            }
        }

    }
}
