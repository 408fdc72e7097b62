package com.belrazo.binder.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.chat.ChatTestBase;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.CollabTestBase;
import com.belrazo.sdk.chat.model.Chat;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.firebase.FirebaseMessageReceiver;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A collaboration push about a new message shows a notification; one for another user does not. With no push app info, the default Firebase token step ends the link, so a later link is taken. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest extends ChatTestBase {

    private static Map<String, String> push(String chatId, String userId) {
        Map<String, String> data = new HashMap<>();
        data.put("is_notification", "1");
        data.put("action_loc_key", "BCA");
        data.put("board_id", chatId);
        data.put("board_name", "Standup");
        data.put("alert", "Bob: the build is green");
        data.put("user_id", userId);
        return data;
    }

    @Test
    public void pushForTheLinkedUserIsShown() throws Exception {
        startLinked();
        Chat chat = result(cb -> manager().getChatRepo().createGroupChat("Standup", cb));
        FirebaseMessageReceiver receiver = Robolectric.setupService(FirebaseMessageReceiver.class);
        NotificationManager nm = (NotificationManager) EvrizoApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        receiver.onMessageReceived(new RemoteMessage.Builder("server@gcm").setData(push(chat.getId(), "U-somebody-else")).build());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        receiver.onMessageReceived(new RemoteMessage.Builder("server@gcm")
                .setData(push(chat.getId(), SdkFactory.getBinderSdk().getUserId())).build());
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertTrue(String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)).contains("the build is green"));

        // A tap on it opens its chat on the main screen.
        com.evrizo.mobile.android.ui.MainFragmentActivity opened = Robolectric.buildActivity(com.evrizo.mobile.android.ui.MainFragmentActivity.class,
                shadowOf(shown.get(0).contentIntent).getSavedIntent()).setup().get();
        assertTrue("chat not opened", waitFor(() -> find(opened.getSupportFragmentManager()) != null));
        assertEquals("Standup", opened.getSupportActionBar().getTitle());
    }

    @Test
    public void aLinkAfterTheDefaultPushTokenStepIsTaken() throws Exception {
        startLinked();
        idle(3000);
        AtomicBoolean ready = new AtomicBoolean();
        manager().addChatListener(new BelrazoChatManager.ChatStateListener() {
            @Override
            public void onStateReady() {
                ready.set(true);
            }

            @Override
            public void onStateFailed() {
            }
        });
        CollabTestBase.<Void>done(cb -> MyProfileInteractorImpl.getInstance().logout(cb)); // the collaboration session ends
        manager().onSuccess(); // the credentials fetched again, as startChatService does when not linked
        assertTrue("not linked again", waitFor(ChatClient::isLinked));
        assertTrue("not ready", waitFor(ready::get));
    }
}
