/*
 * Sends and receives SIP-style MESSAGE chat messages over an event channel, and records sessions
 * and messages through the ContactsProvider content URIs. openConversation must be called first:
 * it creates the channel session and registers this singleton as its listener. sendMessage then
 * looks up the contact's active session row to address the message, and stores the message as
 * outgoing. Incoming messages arrive in onEventResponse, which skips duplicates by call ID,
 * matches or creates a session row, answers 440 for an unmatched conversation-party tag, stores
 * the message and may post a notification. A broadcast receiver tracks the chat on screen, and
 * when running as the autotest package, states and messages are also broadcast to it.
 */
package com.evrizo.mobile.android;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evrizo.mobile.android.Preferences.SettingKey;
import com.evrizo.mobile.android.events.EventChannel;
import com.evrizo.mobile.android.events.EventChannel2;
import com.evrizo.mobile.android.events.EventChannelListener;
import com.evrizo.mobile.android.events.EventFilter;
import com.evrizo.mobile.android.events.Message2;
import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.providers.ContactsProvider;

import java.util.UUID;

public class ChatsManager implements EventChannelListener {

    private static ChatsManager instance;
    private ContentResolver resolver;

    /**
     * Session tag (localCpt) of the chat currently on screen, set from the ACTIVE_CHAT broadcast.
     * onEventResponse does not notify for messages in this session.
     */
    private String activeChatId;

    private BroadcastReceiver activeChatReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A broadcast without the CHAT_ID extra sets this to null, so messages in every
            // session are then notified.
            activeChatId = intent.getStringExtra("CHAT_ID");
        }
    };

    /**
     * Stored by name in the mType column of message rows.
     */
    public enum ChatMessageType {INCOMING_MESSAGE, OUTGOING_MESSAGE,
        INFORMATION_MESSAGE}



    private ChatsManager() {
        resolver = EvrizoApplication.getInstance().getContentResolver();
        // The receiver is registered once, when the singleton is first created.
        EvrizoApplication.getInstance().registerReceiver(activeChatReceiver, new
                IntentFilter("ACTIVE_CHAT"));
    }

    public static ChatsManager getInstance() {
        if (instance == null) {
            instance = new ChatsManager();
        }
        return instance;
    }

    private EventChannel2 conversation;

    private EventChannel session;
    /**
     * Shared cursor over all session rows. Each querySessions call closes the previous cursor, so
     * sendMessage and onEventResponse always reassign this field with the result.
     */
    private Cursor sessionsCursor;

    public void openConversation(EventChannel2 conversation) {
        if (conversation == null) {
            return;
        }

        // A conversation with the same ticket reuses the existing channel by reconnecting it. Any
        // other conversation replaces the channel, the listener registration and the cursor.
        if (session != null && TextUtils.equals(conversation.getTicket(), this.conversation.getTicket())) {
            session.reconnect();
        } else {
            this.conversation = conversation;
            session = EventChannel.create(conversation);
            session.addListener(this);
            sessionsCursor = querySessions();
        }
    }

    public void sendMessage(String cid, String data) {
        if (session == null) {
            return;
        }

        // Queried again so that session rows added by onEventResponse since the last query are
        // seen.
        sessionsCursor = querySessions();
        if (!sessionsCursor.moveToFirst()) {
            Logger2.debug("evrizo.debug",
                    "ChatsManager active session not found (" + cid + "). Message not sent");
            logError("no active session");
            return;
        }
        // find the active session of this contact
        do {
            if (sessionsCursor.getString(sessionsCursor.getColumnIndex("cid"))
                            .equals(cid) &&
                            sessionsCursor.getInt(sessionsCursor.getColumnIndex("active")) == 1) {
                break;
            }
        } while (sessionsCursor.moveToNext());
        // If the loop ran out of rows without a match, moveToNext has left the cursor after the
        // last row.
        if (sessionsCursor.isAfterLast()) {
            Logger2.debug("evrizo.debug",
                    "ChatsManager active session not found (" + cid + "). Message not sent");
            logError("no active session");
            return;
        }

        String remoteUri;
        // Without a stored Reply-To address, the contact id is turned into a sip: URI; for
        // example, cid user@domain becomes sip:user@domain.
        if(sessionsCursor.getString(sessionsCursor.getColumnIndex("replyTo")) == null){
            remoteUri = "sip:" + cid;
        }
        else{
            remoteUri = sessionsCursor.getString(sessionsCursor.getColumnIndex("replyTo"));
        }

        Message2 msg = Message2.request("MESSAGE", remoteUri);

        // Builds a From header of the form "Display Name" <sip:identity>.
        StringBuilder from = new StringBuilder();
        from.append("\"");
        from.append(Preferences.getInstance()
                .getString(SettingKey.UserDisplayName, ""));
        from.append("\"");
        from.append(" <sip:");
        from.append(Preferences.getInstance().getUserIdentity());
        from.append(">");
        msg.addHeader("From", from.toString());

        // Reply-To carries this channel's connection id in gr and the session's local tag. That
        // local tag is what onEventResponse compares against an incoming Conversation-Party-Tag
        // header.
        StringBuilder replyTo = new StringBuilder();
        replyTo.append("<sip:");
        replyTo.append(Preferences.getInstance()
                .getUserIdentity());
        replyTo.append(";gr=");
        replyTo.append(this.session.getConnectionId());
        replyTo.append(">");
        replyTo.append(";conversation-party-tag=");
        replyTo.append(
                sessionsCursor.getString(
                        sessionsCursor.getColumnIndex("localCpt"))

        );
        msg.addHeader("Reply-To", replyTo.toString());

        // The remote tag is sent back only when the session row has one.
        if (sessionsCursor.getString(sessionsCursor
                .getColumnIndex("remoteCpt")) != null) {
            msg.addHeader("Conversation-Party-Tag", sessionsCursor.getString(sessionsCursor
                    .getColumnIndex("remoteCpt")));
        }

        msg.setBody(data);

        session.send(msg);

        // The stored cid is the user's own identity, not the recipient's. The message is tied to
        // its conversation through the session column, which holds localCpt.
        ContentValues content = new ContentValues();
        content.put("cid", Preferences.getInstance().getUserIdentity());
        content.put("mType", ChatMessageType.OUTGOING_MESSAGE.name());
        content.put("mData", data);
        content.put("session", sessionsCursor.getString(sessionsCursor
                .getColumnIndex("localCpt")));
        content.put("time", System.currentTimeMillis());
        // Outgoing rows are stored with isRead false, while incoming rows in onEventResponse are
        // stored with isRead true.
        content.put("isRead", false);
        Uri uri = resolver.insert(ContactsProvider.immessagesUri, content);
        if(uri != null) {
            resolver.notifyChange(uri, null);
        }

        // Only the autotest package receives copies of sent messages; ContentValues is Parcelable,
        // so it can travel as an extra.
        if ("com.evrizo.mobile.android.autotest".equals(EvrizoApplication.getInstance().getPackageName()))
        {

            Intent intent = new Intent("BROADCAST_CHAT_MESSAGE");
            intent.setPackage("com.evrizo.mobile.android.autotest");
            intent.putExtra("state", "MESSAGE_SENT");

            intent.putExtra("message", content);

            EvrizoApplication.getInstance().sendBroadcast(intent);
        }

    }

    /**
     * Synchronized so that incoming messages are handled one at a time, and the duplicate check
     * and session creation of two messages do not interleave.
     */
    @Override
    public synchronized void onEventResponse(Message2 inMessage, Message2 responseMessage) {
        // skip messages that were already stored
        Cursor cursor = resolver.query(ContactsProvider.immessagesUri, null, "mId LIKE ? ",
                new String[]{"%" + inMessage.getCallId() + "%"}, null);
        if (cursor != null) {
            try
            {
                if (cursor.getCount() > 0) {
                    // Returning here leaves responseMessage unchanged for an already stored
                    // message.
                    return;
                }
            } finally
            {
                cursor.close();
            }
        }


        sessionsCursor = querySessions();

        // cid is the sender address taken from the From header.
        String cid = inMessage.getNameAddressHeader("From").getServerUrl();
        String remoteCpt = inMessage.getHeader("Conversation-Party-Tag");
        // reject starts as true whenever the message carries a non-empty Conversation-Party-Tag.
        // It is cleared only if some active session has that tag as its localCpt, so a tag for a
        // closed or unknown session is answered with 440.
        boolean reject = remoteCpt != null && !TextUtils.isEmpty(remoteCpt);
        String session = "";
        boolean disposable = true;
        // Position -1 makes the first moveToNext land on row 0.
        sessionsCursor.moveToPosition(-1);
        while (sessionsCursor.moveToNext()) {
            if (remoteCpt != null && !TextUtils.isEmpty(remoteCpt) &&
                    sessionsCursor.getString(sessionsCursor
                            .getColumnIndex("localCpt")).trim()
                            .equals(remoteCpt.trim()) &&
                    sessionsCursor.getInt(sessionsCursor
                            .getColumnIndex("active")) == 1) {
                reject = false;
            }
            // If several active rows share this cid, the last one in cursor order supplies the
            // session.
            if (sessionsCursor.getString(sessionsCursor
                    .getColumnIndex("cid")).equals(cid) &&
                    sessionsCursor.getInt(sessionsCursor
                            .getColumnIndex("active")) == 1) {
                session = sessionsCursor.getString(sessionsCursor
                        .getColumnIndex("localCpt"));
                disposable = false;
            }
        }

        if (reject) {
            responseMessage.setStatus(440, "Conversation closed");
            return;
        } else if (disposable) {
            session = UUID.randomUUID().toString();
            ContentValues content = new ContentValues();
            content.put("time", System.currentTimeMillis());
            content.put("cid", cid);
            if (inMessage.getNameAddressHeader("Reply-To") != null) {
                content.put("replyTo", inMessage
                        .getNameAddressHeader("Reply-To").getUserId());
            }
            content.put("dispName", inMessage.getNameAddressHeader("From").getToken());
            if (inMessage.getNameAddressHeader("Reply-To") != null) {
                content.put("remoteCpt", inMessage
                        .getNameAddressHeader("Reply-To").getHeader("conversation-party-tag"));
            }
            content.put("localCpt", session);
            content.put("active", true);
            resolver.insert(ContactsProvider.imsessionsUri, content);

        } else {

            // For a known sender, every row with that cid is updated, active or not, with the
            // latest Reply-To data, display name and time.
            ContentValues content = new ContentValues();
            if (inMessage.getNameAddressHeader("Reply-To") != null) {
                content.put("replyTo", inMessage
                        .getNameAddressHeader("Reply-To").getUserId());
                content.put("remoteCpt", inMessage
                        .getNameAddressHeader("Reply-To").getHeader("conversation-party-tag"));
            }
            content.put("dispName", inMessage.getNameAddressHeader("From").getToken());
            content.put("time", System.currentTimeMillis());
            resolver.update(ContactsProvider.imsessionsUri, content, "cid = ?", new String[]{cid});


        }

        // create a contact entry for unknown senders
        Cursor cursor1 = resolver.query(ContactsProvider.rawContactsUri,
                new String[]{"id"},
                "id = ?", new String[]{cid},
                null);
        // A placeholder contact starts at image and vCard version 1, with both syncs marked
        // UPDATING.
        if (cursor1 != null) {
            try {
                if (cursor1.getCount() < 1) {
                    ContentValues values = new ContentValues();
                    values.put("id", cid);
                    values.put("imgver", "1");
                    values.put("vcaver", "1");
                    values.put("imgSync",
                            ContactsProvider.SyncState.UPDATING.name());
                    values.put("vcardSync",
                            ContactsProvider.SyncState.UPDATING.name());

                    resolver.insert(
                            Uri.withAppendedPath(ContactsProvider.contactsUri, cid),
                            values);
                }
            } finally {
                cursor1.close();
            }
        }

        ContentValues content = new ContentValues();
        content.put("cid", cid);
        // Bodies containing "Could not be delivered:" are stored as information messages rather
        // than incoming ones.
        content.put("mType", inMessage.getBody().contains
                ("Could not be delivered:") ? ChatMessageType.INFORMATION_MESSAGE.name() :
                ChatMessageType.INCOMING_MESSAGE.name());
        content.put("mData", inMessage.getBody());
        // mId holds the call ID that the duplicate check at the top of this method searches for.
        content.put("mId", inMessage.getCallId());
        content.put("session", session);
        content.put("time", System.currentTimeMillis());
        content.put("isRead", true);
        Uri uri = resolver.insert(ContactsProvider.immessagesUri, content);
        if(uri != null) {
            resolver.notifyChange(uri, null);
        }
        // A new session always notifies, because activeChatId cannot equal a fresh UUID. An
        // existing session notifies unless it is the chat on screen.
        if(disposable || !session.equals(activeChatId)) {
            showNotification(session, inMessage.getNameAddressHeader("From").getToken());
        }

        if ("com.evrizo.mobile.android.autotest".equals(EvrizoApplication.getInstance().getPackageName()))
        {

            Intent intent = new Intent("BROADCAST_CHAT_MESSAGE");
            intent.setPackage("com.evrizo.mobile.android.autotest");
            intent.putExtra("state", "MESSAGE_RECEIVED");

            intent.putExtra("message", content);

            EvrizoApplication.getInstance().sendBroadcast(intent);
        }
    }

    @Override
    public void onEventDelivered(Message2 message) {
        Logger2.debug("eventchannel", "receivedResponse: " + message.getBody());
    }

    @Override
    public void onEventReceived(Message2 message) {
        Logger2.debug("eventchannel", "receivedEvent: " + message.getBody());

    }

    @Override
    public EventFilter getFilter() {
        return EventFilter.MESSAGE_FILTER;
    }

    @Override
    public void onDisconnected() {
        // Channel state changes are broadcast only when running as the autotest package.
        if ("com.evrizo.mobile.android.autotest".equals(EvrizoApplication.getInstance().getPackageName())) {
            Intent intent = new Intent("event_channel_state");
            intent.setPackage("com.evrizo.mobile.android.autotest");
            intent.putExtra("state", "DISCONNECTED");

            EvrizoApplication.getInstance().sendBroadcast(intent);
        }
    }

    @Override
    public void onConnected() {
        if ("com.evrizo.mobile.android.autotest".equals(EvrizoApplication.getInstance().getPackageName())) {
            Intent intent = new Intent("event_channel_state");
            intent.setPackage("com.evrizo.mobile.android.autotest");
            intent.putExtra("state", "CONNECTED");

            EvrizoApplication.getInstance().sendBroadcast(intent);
        }
    }

    public void logError(String error) {
        Logger2.error("eventchannel", "onError: " + error);
    }

    @Override
    public boolean isActive()
    {
        return false;
    }

    /**
     * The notification body is the newest stored message of the session, reduced to its last line,
     * and the time is that message's time. Without such a row the body is empty and the current
     * time is used.
     */
    public void showNotification(String session, String mFrom) {

        long msgTime = System.currentTimeMillis();

        String body = "";

        String subject = EvrizoApplication.getInstance().getString(R.string.notification_im, mFrom);

        Cursor cursor = resolver.query(ContactsProvider.immessagesUri, null, "session = ? ", new String[]{session}, "time DESC LIMIT 1");
        if(cursor != null) {
            try {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    // For example, "hi\nthere" becomes "there": the substring starts at the
                    // newline, and trim then removes it.
                    body = cursor.getString(cursor.getColumnIndex("mData"));
                    // show only the last line of the message
                    if (body.contains("\n"))
                        body = body.substring(body.lastIndexOf("\n")).trim();
                    msgTime = cursor.getLong(cursor.getColumnIndex("time"));
                }
            } finally {
                cursor.close();
            }
        }

        // Title and subject are the same notification_im string formatted with the sender name.
        // Every chat notification uses id 1 and carries the session tag.
        AppNotifier.getInstance(EvrizoApplication.getInstance()).
                show(1,
                        EvrizoApplication.getInstance().
                                getString(R.string.notification_im, mFrom),
                        subject, body, msgTime, session);
        NotificationPreferences notificationPreferences = new
                NotificationPreferences(EvrizoApplication.getInstance());
        // Posting a chat notification also switches chat notifications on in
        // NotificationPreferences.
        notificationPreferences.setChatsEnabled(true);

    }


    /**
     * Closes the previous shared cursor before returning a new query over all session rows.
     * Callers must assign the result to sessionsCursor so that the closed cursor is not used
     * again.
     */
    private Cursor querySessions() {
        if (sessionsCursor != null) {
            sessionsCursor.close();
        }
        return resolver.query(ContactsProvider.imsessionsUri, null, null, null, null);
    }
}
