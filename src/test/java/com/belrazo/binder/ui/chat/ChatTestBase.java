package com.belrazo.binder.ui.chat;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.CollabTestBase;
import com.belrazo.sdk.chat.model.Chat;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.SplashActivity;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as alice, linked, and opens a chat the way the phone app does. */
public abstract class ChatTestBase extends CollabTestBase {

    protected MainFragmentActivity main;

    protected BelrazoChatManager manager() {
        return BelrazoChatManager.getInstance(EvrizoApplication.getInstance());
    }

    protected void startApp() throws Exception {
        configureAlice();
        // The phone's download manager is there, as on the shell's device (a file's menu asks for its package).
        android.content.pm.PackageInfo downloads = new android.content.pm.PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new android.content.pm.ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        shadowOf(EvrizoApplication.getInstance().getPackageManager()).installPackage(downloads);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(3000);
        main = Robolectric.buildActivity(MainFragmentActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        assertTrue("not linked", waitFor(ChatClient::isLinked));
    }

    /** A new group chat of alice's, opened by id from the main screen; returns its chat screen. */
    protected ChatFragment openNewChat(String topic) throws Exception {
        if (main == null) {
            startApp();
        }
        Chat chat = result(cb -> manager().getChatRepo().createGroupChat(topic, cb));
        manager().openChatById(chat.getId(), main);
        assertTrue("no chat screen", waitFor(() -> find(main.getSupportFragmentManager()) != null));
        ChatFragment fragment = find(main.getSupportFragmentManager());
        assertTrue("chat not loaded", waitFor(() -> fragment.chatAdapter != null && fragment.mPresenter != null
                && fragment.mPresenter.isBinderUpToDate()));
        return fragment;
    }

    /** A new group chat of alice's with these people, made and opened as the Chats screen's invite dialog does. */
    protected ChatFragment openChatWith(String topic, String... identities) throws Exception {
        if (main == null) {
            startApp();
        }
        manager().createGroupChat(topic, java.util.Arrays.asList(identities), main);
        assertTrue("no chat screen", waitFor(() -> find(main.getSupportFragmentManager()) != null));
        ChatFragment fragment = find(main.getSupportFragmentManager());
        assertTrue("chat not loaded", waitFor(() -> fragment.chatAdapter != null && fragment.mPresenter != null
                && fragment.mPresenter.isBinderUpToDate()));
        return fragment;
    }

    /** Checks a tab button of the chat (R.id.btn_files, btn_todo) and returns the tab's screen once it shows. */
    protected <T extends Fragment> T showTab(ChatFragment chat, int tabButton, Class<T> screen) throws Exception {
        Fragment binder = chat.getParentFragment();
        ((android.widget.RadioButton) binder.getView().findViewById(tabButton)).setChecked(true);
        java.util.concurrent.atomic.AtomicReference<T> shown = new java.util.concurrent.atomic.AtomicReference<>();
        assertTrue("tab not shown", waitFor(() -> {
            for (Fragment f : binder.getChildFragmentManager().getFragments()) {
                if (screen.isInstance(f) && f.isVisible()) shown.set(screen.cast(f));
            }
            return shown.get() != null;
        }));
        return shown.get();
    }

    /** The chat screen among the fragments shown, at any depth. */
    protected static ChatFragment find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof ChatFragment) {
                return (ChatFragment) f;
            }
            if (f != null && f.isAdded()) {
                ChatFragment inner = find(f.getChildFragmentManager());
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** The feeds that the chat lists, in order. */
    protected static java.util.List<com.belrazo.binder.model.entity.BinderFeed> feeds(ChatFragment chat) {
        java.util.List<com.belrazo.binder.model.entity.BinderFeed> out = new java.util.ArrayList<>();
        for (int i = 0; i < chat.chatAdapter.getCount(); i++) {
            out.add(chat.chatAdapter.getItem(i).getOriginalFeed());
        }
        return out;
    }

    /** The text view with this id and text in a view tree (a row of the chat as shown), or null. */
    protected static android.widget.TextView shown(android.view.View v, int id, String text) {
        if (v.getId() == id && v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return (android.widget.TextView) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.widget.TextView found = shown(((android.view.ViewGroup) v).getChildAt(i), id, text);
            if (found != null) return found;
        }
        return null;
    }

    /** Whether a message with this text is listed in the chat. */
    protected static boolean listed(ChatFragment chat, String text) {
        return listedFeed(chat, text) != null;
    }

    /** The listed feed of the message with this text, or null. */
    protected static com.belrazo.binder.model.entity.BinderFeed listedFeed(ChatFragment chat, String text) {
        for (com.belrazo.binder.model.entity.BinderFeed feed : feeds(chat)) {
            String content = com.belrazo.binder.ui.util.BinderFeedUtil.getFullFeedContent(feed);
            if (content != null && content.contains(text)) {
                return feed;
            }
        }
        return null;
    }

    /** Sends a message as the chat's input does and gives its feed once the chat lists it. */
    protected static com.belrazo.binder.model.entity.BinderFeed send(ChatFragment chat, String text) throws Exception {
        chat.mPresenter.createCommentOffline(text, null, 0, null, null);
        assertTrue("message not in the chat", waitFor(() -> listed(chat, text)));
        return listedFeed(chat, text);
    }
}
