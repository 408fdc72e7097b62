package com.evrizo.mobile.android.events;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;

import com.evrizo.mobile.android.AppNotifier;
import com.evrizo.mobile.android.AppTestBase;
import com.evrizo.mobile.android.ChatsManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.fragments.ChatFragment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import stubs.phoneserver.PhoneServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's own instant messages: a message from another user arrives over the event channel. */
@RunWith(RobolectricTestRunner.class)
public class InstantMessagesTest extends AppTestBase {

    private static void postFromBob(String text) throws Exception {
        String message = "MESSAGE " + text.length() + " sip:alice@evrizo.test\r\nRequest: im-1\r\n"
                + "From: \"Bob Brown\" <sip:bob@evrizo.test>\r\n\r\n" + text;
        String json = "{\"userId\":\"alice\",\"message\":" + new com.google.gson.Gson().toJson(message) + "}";
        HttpURLConnection c = (HttpURLConnection) new URL(PhoneServer.get().getBaseUrl() + "/stub/event").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        c.getResponseCode();
    }

    @Test
    public void aMessageFromBobIsStored() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        configureAlice();

        ChatsManager.getInstance().openConversation(new EventChannel2.EventChannelImpl("ticket-alice",
                PhoneServer.get().getBaseUrl(), "ticket-alice"));

        for (int i = 0; i < 30; i++) {
            idle(50);
            Thread.sleep(50);
        }
        postFromBob("Hello");
        // the channel thread stores the message; the main looper keeps running meanwhile
        for (int i = 0; i < 40; i++) {
            idle(50);
            Thread.sleep(50);
        }

        Cursor c = app.getContentResolver().query(ContactsProvider.immessagesUri, null, null, null, null);
        try {
            assertTrue(c != null && c.getCount() == 1);
        } finally {
            if (c != null) c.close();
        }
    }

    /** A channel server that keeps the bodies sent to it: the first PUT gets firstStatus, a connect CONNECTED, and a poll waits. */
    private static HttpServer channelServer(final List<String> received, final int firstStatus) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            received.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (received.size() > 1 && ex.getRequestURI().getQuery().contains("id=")) return;
            byte[] out = "CONNECTED 0 c1\r\nExpires: 30\r\n\r\n".getBytes(StandardCharsets.UTF_8);
            int status = received.size() == 1 ? firstStatus : 200;
            ex.sendResponseHeaders(status, status == 200 ? out.length : -1);
            if (status == 200) ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        return server;
    }

    @Test
    public void aChannelWithExcludedTopicsSubscribesThem() throws Exception {
        configureAlice();
        List<String> received = new CopyOnWriteArrayList<>();
        HttpServer server = channelServer(received, 200);
        try {
            final String path = "http://127.0.0.1:" + server.getAddress().getPort() + "/mcc/eventchannel";
            EventChannel.create(new EventChannel2.AbstractEventChannel() {
                public Set<String> getExcludedTopics() { return Collections.singleton("presence"); }
                public String getPath() { return path; }
            });
            assertTrue(waitFor(() -> !received.isEmpty() && received.get(0).contains("Subscriptions: presence")));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aChannelWithExcludedTopicsKeepsPollingOnceTheyAreSubscribed() throws Exception {
        configureAlice();
        final List<String> requests = new CopyOnWriteArrayList<>();
        EventChannel channel = EventChannel.create(new EventChannel2.AbstractEventChannel() {
            public Set<String> getExcludedTopics() { return Collections.singleton("presence"); }
            public String getPath() { return PhoneServer.get().getBaseUrl() + super.getPath(); }
            public String getTicket() { return "ticket-alice"; }
        });
        channel.addListener(new EventChannelListener() {
            public void onEventReceived(Message2 message) { }
            public void onEventResponse(Message2 request, Message2 response) { requests.add(request.getMethod()); }
            public void onEventDelivered(Message2 message) { }
            public void onDisconnected() { }
            public void onConnected() { }
            public EventFilter getFilter() { return event -> true; }
            public boolean isActive() { return false; }
        });
        assertTrue(waitFor(() -> channel.getConnectionId() != null));
        postFromBob("Hello");
        assertTrue(waitFor(() -> requests.contains("MESSAGE")));
    }

    @Test
    public void aPollAnsweredWithAServerErrorIsMadeAgain() throws Exception {
        configureAlice();
        List<String> received = new CopyOnWriteArrayList<>();
        HttpServer server = channelServer(received, 500);
        try {
            EventChannel channel = EventChannel.create(new EventChannel2.EventChannelImpl("alice",
                    "http://127.0.0.1:" + server.getAddress().getPort(), "alice"));
            assertTrue(waitFor(() -> channel.getConnectionId() != null));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aMessagesNotificationOpensItsConversation() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        configureAlice();
        String session = ChatFragment2.SessionStore.createSession(app, "bob@evrizo.test", "Bob Brown");

        Intent tap = new Intent(app, MainFragmentActivity.class).putExtra("ntype", AppNotifier.NT_MESSAGE).putExtra("session", session);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, tap).setup().get();
        idle(500);

        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof ChatFragment2);
        assertEquals("bob@evrizo.test", shown.getArguments().getString("id"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void aMessageWithItsBodyCutShortIsRefused() {
        Message2.parse("MESSAGE 5 sip:alice@evrizo.test\r\nRequest: im-1\r\n\r\nHel");
    }

    @Test
    public void aSenderWithoutAngleBracketsHasNoServerUrl() {
        Message2 m = Message2.parse("MESSAGE 2 sip:alice@evrizo.test\r\nRequest: im-1\r\nFrom: Bob Brown\r\n\r\nHi").iterator().next();
        assertNull(m.getNameAddressHeader("From").getServerUrl());
    }
}
