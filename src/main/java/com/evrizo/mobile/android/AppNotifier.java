/*
 * Posts and cancels the app's status-bar notifications and builds the ongoing notification shown
 * for a voice call. show() turns a type constant into a notification ID, small icon and channel,
 * checks the user's preference switches, and posts through NotificationManager. Message
 * notifications are also keyed by a session tag, so each session gets its own entry. Missed calls
 * and voicemails share static counters: addMissedCalls and show() raise them, show() turns them
 * into one summary text and badge number, and cancelByType resets them. Channels are created in
 * the constructor on Android O and later, and the inner store keeps a set of call-log IDs in
 * SharedPreferences.
 */
package com.evrizo.mobile.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.ViewUtils;
import com.evrizo.mobile.android.ui.voip.CallManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Handles a group of notifications
 */
public class AppNotifier {
    // Predefined notification types
    public static final int NT_STOP = 0;
    /**
     * Type constants passed to show() and cancelByType(); each type is mapped to one of the NID_
     * notification IDs below, and types without a case fall to the default branch.
     */
    public static final int NT_MESSAGE = 1;
    public static final int NT_VOICEMAIL = 2;
    public static final int NT_XMPP_ERROR = 3;
    public static final int NT_SYSNOTIFICATION = 4;
    public static final int NT_UNREGISTERED = 5;
    public static final int NT_CANNOT_REACH_SERVER = 6;
    public static final int NT_MISSED_CALL = 7;
    public static final int NT_VOICE_MAIL = 8;
    public static final int NT_CALL_FORWARDING = 9;
    public static final int NT_VOIP_CALL = 10;
    public static final int NT_FIRST_LAUNCH = 11;
    public static final int NT_RECORDING = 12;

    /**
     * Lazily created single shared instance; it keeps the context from the first getInstance call.
     */
    private static AppNotifier instance = null;

    /**
     * Notification IDs
     */
    private static final int NID_RECORDING = 123880;
    /**
     * Notification IDs used with NotificationManager.notify/cancel. Types that share an ID replace
     * each other's entry in the status bar.
     */
    private static final int NID_FIRST_LAUNCH = 123881;
    private static final int NID_VOIP_CALL = 123882;

    private static final int NID_VOICE_MAIL = 123883;
    private static final int NID_MISSED_CALL = 123884;

    private static final int NID_SUBACCOUNT = 123885;
    private static final int NID_DEFAULT = 123886;
    private static final int NID_UNREGISTERED = 123887;

    // this ID has Notification TAG associated with registered CPT ID
    private static final int NID_MESSAGE = 123888;
    private static final int NID_CANNOT_REACH_SERVER = 123889;
    private static final int NID_FORWARDING_ACTIVATED = 123890;

    private NotificationManager notificationManager;
    private Context context;
    private Vector<Integer> suppressedTypes;
    /**
     * Running totals of pending missed calls and voicemails. They are added to by addMissedCalls
     * and show(), summed into the badge number by applyCountBadge, and both set back to zero when
     * either the missed-call or the voicemail type is cancelled.
     */
    private static int missedCallCount = 0;
    private static int voiceMailCount = 0;
    private NotificationChannel soundChannel;
    private NotificationChannel silentChannel;

    /**
     * Circle-cropped partner avatars keyed by call ID, created on the first cacheAvatar call and
     * reused when a later call notification is built without an image.
     */
    private HashMap<String, Bitmap> avatarCache = null;

    private NotificationHistoryStore historyStore = null;

    /**
     * c-tor
     *
     * @param context
     */
    private AppNotifier(Context context) {
        this.context = context;
        // Channels are created here so that, on Android O and later, the channel IDs passed to
        // every builder already exist before the first notify.
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        historyStore = new NotificationHistoryStore(this.context);
        suppressedTypes = new Vector<>();
        createChannels();
    }

    /**
     * Returns the shared notifier, building it on the first call; the context passed on any later
     * call is ignored.
     */
    public static AppNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new AppNotifier(context);
        }
        return instance;
    }

    /**
     * Display or update a notification in the system status bar
     *
     * @param type
     * @param tickerText
     * @param title
     * @param text
     * @param when
     * @param tag          notification tag. It used at new message rising.
     */
    public void show(int type, CharSequence tickerText, CharSequence title,
                     CharSequence text, long when, String tag) {
        // An IllegalArgumentException while reading preferences makes show() return without
        // posting anything.
        try {
            Preferences prfs = Preferences.getInstance();

            // Master notification switch, treated as on when it has never been set; individual
            // types below have their own switches.
            if (!prfs.getBoolean(Preferences.SettingKey.Notification, true))
                return;

            if (suppressedTypes.contains(type))
                return;
        } catch (IllegalArgumentException ex) {
            return;
        }

        // Blank fallback notification. applyCountBadge stores the badge count on it, and setNumber
        // copies that count into the built notification. For types with no case (for example
        // NT_STOP or NT_VOIP_CALL) the builder stays null and this object is what gets passed to
        // notify.
        Notification notification = new Notification();
        int iconId = R.drawable.ic_stat_notify_chat;
        // NT_VOICEMAIL and NT_SYSNOTIFICATION keep this shared ID, so a new notification of either
        // type replaces the last one of either.
        int notificationId = NID_DEFAULT;
        NotificationCompat.Builder builder = null;

        switch (type) {
            // Only messages use the channel with sound; every other type below goes to the
            // low-importance channel without sound or vibration.
            case NT_MESSAGE: {

                if (!Preferences.getInstance().getBoolean(Preferences.SettingKey.NotificationIM, true)) {
                    return;
                }

                notificationId = NID_MESSAGE;
                builder = new NotificationCompat.Builder(context, "evrizo_app_notifications_channel");
                break;
            }
            case NT_VOICEMAIL: {
                builder = new NotificationCompat.Builder(context, "evrizo_app_notifications_without_sound_vibration_channel");
                break;
            }
            case NT_CANNOT_REACH_SERVER: {
                notificationId = NID_CANNOT_REACH_SERVER;
                iconId = R.drawable.ic_stat_notify_warning;
                builder = new NotificationCompat.Builder(context, "evrizo_app_notifications_without_sound_vibration_channel");
                break;
            }
            case NT_SYSNOTIFICATION: {
                builder = new NotificationCompat.Builder(context, "evrizo_app_notifications_without_sound_vibration_channel");
                iconId = R.drawable.ic_stat_notify_warning;
                break;
            }
            case NT_UNREGISTERED: {
                if (!Preferences.getInstance().getBoolean(Preferences.SettingKey.NotificationActSIM, true)) {
                    return;
                }
                notificationId = NID_SUBACCOUNT;
                builder = new NotificationCompat.Builder(context, "evrizo_app_notifications_without_sound_vibration_channel");
                break;

            }
            // Presence errors post under NID_UNREGISTERED, while NT_UNREGISTERED itself uses
            // NID_SUBACCOUNT. A tag of "error" selects the warning icon; any other tag, including
            // null, selects the expired-presence icon.
            case NT_XMPP_ERROR: {
                if (!Preferences.getInstance().getBoolean(Preferences.SettingKey.NotificationPresence, true)) {
                    return;
                }
                notificationId = NID_UNREGISTERED;
                builder = new NotificationCompat.Builder(context, "evrizo_app_notifications_without_sound_vibration_channel");
                if ("error".equals(tag))
                    iconId = R.drawable.ic_stat_notify_warning;
                else
                    iconId = R.drawable.ic_stat_notify_presence_expired;
                break;
            }
            // Missed calls are summarised rather than listed. Example: addMissedCalls(2, 0) with
            // both counters at zero sets missedCallCount to 2 and calls show with an empty ticker.
            // That takes the else branch, where buildSummaryText gives "2 " plus the plural
            // missed-call string, used as both ticker and text. A non-empty ticker instead counts
            // one more call here.
            case NT_MISSED_CALL: {
                if (!Preferences.getInstance().getBoolean(Preferences.SettingKey.NotificationLogEntries, true) ||
                        !context.getResources().getBoolean(R.bool.showMissedCallCounter))
                    return;

                notificationId = NID_MISSED_CALL;
                // If voicemails are also pending, the title becomes the voicemail title and the
                // combined log icon is used, because one notification stands for both kinds.
                if (voiceMailCount > 0) {
                    title = context.getString(R.string.voice_mail_notification_title, context.getString(R.string.app_name));
                    iconId = R.drawable.ic_stat_notify_log;
                } else
                    iconId = R.drawable.ic_stat_notify_missed_call;

                if (!TextUtils.isEmpty(tickerText)) {
                    ++missedCallCount;
                    text = buildSummaryText(text);
                } else {
                    tickerText = buildSummaryText(text);
                    text = tickerText;
                }
                // Both counter notifications are cancelled before the new one is posted, so only
                // one combined entry remains, and it carries missedCallCount + voiceMailCount as
                // its number.
                notification = applyCountBadge(notification);
                builder = new NotificationCompat.Builder(context, "evrizo_app_notifications_without_sound_vibration_channel");
                break;
            }
            // Mirror of the missed-call case with the roles of the two counters swapped; it uses
            // the same preference switch for log entries.
            case NT_VOICE_MAIL: {
                if (!Preferences.getInstance().getBoolean(Preferences.SettingKey.NotificationLogEntries, true))
                    return;
                notificationId = NID_VOICE_MAIL;
                if (missedCallCount > 0)
                    iconId = R.drawable.ic_stat_notify_log;
                else
                    iconId = R.drawable.ic_stat_notify_voicemail;
                if (!TextUtils.isEmpty(tickerText)) {
                    ++voiceMailCount;
                    text = buildSummaryText(text);
                } else {
                    tickerText = buildSummaryText(text);
                    text = tickerText;
                }
                notification = applyCountBadge(notification);
                builder = new NotificationCompat.Builder(context, "evrizo_app_notifications_without_sound_vibration_channel");
                break;
            }
            case NT_CALL_FORWARDING: {
                notificationId = NID_FORWARDING_ACTIVATED;
                iconId = R.drawable.ic_stat_notify_transfer;
                builder = new NotificationCompat.Builder(context, "evrizo_app_notifications_without_sound_vibration_channel");
                break;
            }
            default: {
                builder = null;
                notificationId = 0;
                break;
            }
        }

        // Tapping any of these notifications opens the main activity.
        Intent notifyIntent = new Intent(context, MainFragmentActivity.class);
        // The data URI differs on each call (the elapsed-realtime clock is appended), so this
        // intent does not compare equal to the one behind an earlier PendingIntent with request
        // code 0.
        notifyIntent.setData(Uri.parse("dummyuri://" + SystemClock.elapsedRealtime()));
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only message notifications carry the session tag, so the activity can open that session.
        if (notificationId == NID_MESSAGE && (tag != null)) {
            notifyIntent.putExtra("session", tag);
        }
        // ntype tells the activity which kind of notification launched it.
        notifyIntent.putExtra("ntype", type);

        int pendingFlag = 0;
        PendingIntent intentContent;
        intentContent = PendingIntent.getActivity(context, 0, notifyIntent, pendingFlag);
        if (builder != null) {
            // setNumber passes on the badge count set by applyCountBadge, or 0 for types that do
            // not set one.
            notification = builder.setContentIntent(intentContent)
                    .setSmallIcon(iconId)
                    .setTicker(tickerText)
                    .setWhen(when)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setSmallIcon(iconId)
                    .setContentText(text)
                    .setNumber(notification.number)
                    .build();
        }

        // Message notifications set their sound resource on the notification itself and are posted
        // under (tag, NID_MESSAGE). cancelMessageNotification and cancelByType(NT_MESSAGE) must
        // cancel with that same pair.
        if (notificationId == NID_MESSAGE) {
            notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131689504");
            notificationManager.notify(tag, notificationId, notification);
        } else {
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Removes both the missed-call and voicemail entries and stores the summed count on msg; the
     * caller posts the replacement.
     */
    private Notification applyCountBadge(Notification msg) {
        notificationManager.cancel(NID_MISSED_CALL);
        notificationManager.cancel(NID_VOICE_MAIL);
        msg.number = missedCallCount + voiceMailCount;
        return msg;
    }

    /**
     * Builds the summary from the current counters. suggestedText must be a String or null because
     * of the cast. Examples: 3 missed and 2 voicemails give "3 <missed> & 2 <voicemail>"; 4 missed
     * and 0 voicemails give "4 <missed>". A single item of only one kind returns suggestedText
     * unchanged.
     */
    private String buildSummaryText(CharSequence suggestedText) {
        String text = (String) suggestedText;
        Resources resources = context.getResources();
        if (missedCallCount > 0 && voiceMailCount > 0) {
            text = missedCallCount + " " + resources.getString(R.string.missed_call_multiple_notification_text)
                    + " & " + voiceMailCount + " " + resources.getString(R.string.voice_mail_multiple_notification_text);
        } else if (missedCallCount > 1)
            text = missedCallCount + " " + resources.getString(R.string.missed_call_multiple_notification_text);
        else if (voiceMailCount > 1)
            text = voiceMailCount + " " + resources.getString(R.string.voice_mail_multiple_notification_text);
        return text;
    }

    /**
     * Counters are raised before show() so the summary and badge include the new items. The empty
     * ticker keeps show() from counting them a second time. If voicemails are present the
     * voicemail type and title are used, even when missed calls arrive in the same call. When
     * neither argument is positive, nothing happens.
     */
    public void addMissedCalls(int missedCalls, int voiceMails) {
        if (missedCalls > 0 || voiceMails > 0) {
            missedCallCount += missedCalls;
            voiceMailCount += voiceMails;
            String missedCallText = context.getString(R.string.missed_call_notification_title, context.getString(R.string.app_name));
            int type = NT_MISSED_CALL;
            if (voiceMails > 0) {
                missedCallText = context.getString(R.string.voice_mail_notification_title, context.getString(R.string.app_name));
                type = NT_VOICE_MAIL;
            }
            show(type, "", missedCallText, "", System.currentTimeMillis(), null);
        }
    }

    /**
     * Close notification
     *
     * @param type
     */
    public void cancelByType(int type) {
        // Each type cancels the ID that show() or the call notification posts it under. Types
        // without a case are passed to cancel as a raw notification ID.
        switch (type) {
            case NT_MESSAGE:
                // Message entries are tagged per session, so they are cancelled one by one for the
                // active session IDs returned by the asynchronous loader. A null or empty list
                // cancels nothing.
                ActiveCptLoader.loadActiveCpts(context, new ActiveCptLoader.ActiveCptCallback() {
                    @Override
                    public void onLoaded(ArrayList<String> ids) {
                        if (ids != null && ids.size() > 0) {
                            for (int i = 0; i < ids.size(); ++i) {
                                notificationManager.cancel(ids.get(i), NID_MESSAGE);
                            }
                        }
                    }
                });
                break;
            // Cancelling either the missed-call or the voicemail type resets both counters, since
            // they share one combined summary.
            case NT_MISSED_CALL:
                notificationManager.cancel(NID_MISSED_CALL);
                voiceMailCount = 0;
                missedCallCount = 0;
                break;
            case NT_VOICE_MAIL:
                notificationManager.cancel(NID_VOICE_MAIL);
                voiceMailCount = 0;
                missedCallCount = 0;
                break;
            case NT_CANNOT_REACH_SERVER:
                notificationManager.cancel(NID_CANNOT_REACH_SERVER);
                break;
            case NT_VOIP_CALL:
                notificationManager.cancel(NID_VOIP_CALL);
                break;
            case NT_FIRST_LAUNCH:
                notificationManager.cancel(NID_FIRST_LAUNCH);
                break;
            case NT_UNREGISTERED:
                notificationManager.cancel(NID_SUBACCOUNT);
                break;
            case NT_RECORDING:
                notificationManager.cancel(NID_RECORDING);
                break;
            // NT_STOP clears every notification posted by the app.
            case NT_STOP:
                notificationManager.cancelAll();
                break;
            default:
                notificationManager.cancel(type);
        }
    }

    /**
     * Close message notification tagged with the given session ID
     */
    public void cancelMessageNotification(String sessionId, int type) {
        // Only NT_MESSAGE is accepted; for any other type this method does nothing.
        if (type == NT_MESSAGE) {
            notificationManager.cancel(sessionId, NID_MESSAGE);
        }
    }

    /**
     * Builds call notification according to CallState
     * @param message
     * @param callId
     * @param partnerImage
     * @return Notification object related to the _call
     */
    public Notification buildCallNotification(CharSequence message, String callId, Bitmap partnerImage) {

        // Returns the notification without posting it. The result is null when the call ID is
        // unknown or the call is terminating, disconnecting or disconnected.
        Notification result = null;
        Call _call = CallManager.getInstance().getCallById(context, callId);

        boolean skip = (_call != null && (_call.getCallState() == Call.CallStates.Terminated ||
                                            _call.getCallState() == Call.CallStates.Disconnecting ||
                                            _call.getCallState() == Call.CallStates.Disconnected));

        if (_call == null || skip)
            return null;

            String contentTitle = _call.getRemotePartyDisplayName();
            Call.CallStates callState = _call.getCallState();
            long notifyWhen = 0;
            // When the call is connected, the time is shifted back by its duration so the
            // chronometer shows elapsed time. Example: a duration of 65 s sets when to 65 000 ms
            // before now, and the chronometer reads 1:05. In other states when stays 0.
            if (_call.getCallState() == Call.CallStates.Connected) {
                notifyWhen = System.currentTimeMillis() - _call.getDuration() * 1000L;
            }

            Bitmap largeIcon = null;
            // Without a given image, the cached avatar for this call is used, or the default
            // avatar cropped to a circle. A given image is used as the large icon here, and its
            // circle-cropped copy is cached for later builds.
            if (partnerImage == null) {
                largeIcon = getCachedAvatar(callId);
                if (largeIcon == null) {
                    Bitmap default_bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_avatar);
                    largeIcon = ViewUtils.cropToCircle(default_bitmap);
                }
            }
            else {
                largeIcon = partnerImage;
                partnerImage = ViewUtils.cropToCircle(partnerImage);
                cacheAvatar(callId, partnerImage);
            }

            Intent notifyIntent = new Intent(context, MainFragmentActivity.class);
            notifyIntent.setData(Uri.parse("dummyuri://" + SystemClock.elapsedRealtime()));
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notifyIntent.putExtra("ntype", AppNotifier.NT_VOIP_CALL);
            // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent with
            // those of this intent.
            PendingIntent intentContent = PendingIntent.getActivity(context, 0,
                    notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Ongoing, so it cannot be swiped away, with maximum priority and a chronometer. It
            // uses the silent channel.
            NotificationCompat.Builder builder=new NotificationCompat.Builder(context, "evrizo_app_notifications_without_sound_vibration_channel")
                    .setContentTitle(contentTitle)
                    .setContentText(message)
                    .setTicker(message)
                    .setSmallIcon(R.drawable.ic_stat_notify_call)
                    .setContentIntent(intentContent)
                    .setOngoing(true)
                    .setWhen(notifyWhen)
                    .setUsesChronometer(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setLargeIcon(largeIcon);

            // While connecting, only a hang-up action is offered (voipActionType 102), sent as a
            // broadcast to the action receiver together with the call ID.
            if (callState == Call.CallStates.Connecting) {
                    // hang-up action while the call is being set up
                    Intent stubIntent = new Intent(context, MainFragmentActivity.VoipNotificationsActionReceiver.class);
                    stubIntent.setData(Uri.parse("dummyuri://" + SystemClock.elapsedRealtime()));
                    stubIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    stubIntent.putExtra("ntype", AppNotifier.NT_VOIP_CALL);
                    stubIntent.putExtra("voipActionType", 102);
                    stubIntent.putExtra("callId", callId);
                    PendingIntent stubPendingIntent = PendingIntent.getBroadcast(context, 0,
                            stubIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    builder.addAction(R.drawable.ic_s_content_decline, context.getResources().getString(R.string.hang_up),
                            stubPendingIntent);

            } else if (callState == Call.CallStates.Ringing) {

                // Ringing calls get separate answer (100) and decline (101) broadcasts. They use
                // request codes 100 and 101 and different data, so the two PendingIntents stay
                // distinct.
                Intent intentDecline = new Intent(context, MainFragmentActivity.VoipNotificationsActionReceiver.class);
                intentDecline.setData(Uri.parse("dummyuri://" + SystemClock.elapsedRealtime()));
                intentDecline.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentDecline.putExtra("ntype", AppNotifier.NT_VOIP_CALL);
                intentDecline.putExtra("voipActionType", 101);
                intentDecline.putExtra("callId", callId);
                PendingIntent pendingIntentDecline = PendingIntent.getBroadcast(context, 101,
                        intentDecline, PendingIntent.FLAG_UPDATE_CURRENT);

                Intent intentAnswer = new Intent(context, MainFragmentActivity.VoipNotificationsActionReceiver.class);
                intentAnswer.setData(Uri.parse("dummyuri://" + SystemClock.elapsedRealtime()));
                intentAnswer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentAnswer.putExtra("ntype", AppNotifier.NT_VOIP_CALL);
                intentAnswer.putExtra("voipActionType", 100);
                intentAnswer.putExtra("callId", callId);
                PendingIntent pendingIntentAnswer = PendingIntent.getBroadcast(context, 100,
                        intentAnswer, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.addAction(R.drawable.ic_s_content_call, context.getResources().getString(R.string.answer),
                        pendingIntentAnswer);
                builder.addAction(R.drawable.ic_s_content_decline, context.getResources().getString(R.string.decline),
                        pendingIntentDecline);

            } else if (CallManager.getInstance().isCallInProgress(_call)) {
                Intent stubIntent = new Intent(context, MainFragmentActivity.VoipNotificationsActionReceiver.class);
                stubIntent.setData(Uri.parse("dummyuri://" + SystemClock.elapsedRealtime()));
                stubIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                stubIntent.putExtra("ntype", AppNotifier.NT_VOIP_CALL);
                stubIntent.putExtra("voipActionType", 102);
                stubIntent.putExtra("callId", callId);
                PendingIntent stubPendingIntent = PendingIntent.getBroadcast(context, 0,
                        stubIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.addAction(R.drawable.ic_s_content_decline, context.getResources().getString(R.string.hang_up),
                        stubPendingIntent);
            }
            // Posting this notification again under the same ID as the call state changes updates
            // it without making sound or vibration again.
            builder.setOnlyAlertOnce(true);
            result = builder.build();

        return result;
    }

    /**
     * Only the first bitmap stored for a call ID is kept; later ones are ignored.
     */
    private void cacheAvatar(String callId, Bitmap bmp) {
        if (avatarCache == null) {
            avatarCache = new HashMap<String, Bitmap>();
        }

        if (!avatarCache.containsKey(callId)) {
            avatarCache.put(callId, bmp);
        }
    }

    /**
     * Returns null for a null call ID, before anything has been cached, or when the call has no
     * entry.
     */
    private Bitmap getCachedAvatar(String callId) {
        if (callId != null && avatarCache != null && avatarCache.containsKey(callId)) {
            return avatarCache.get(callId);
        }

        return null;
    }

    public void clearAvatarCache() {
        if (avatarCache != null) {
            avatarCache.clear();
        }
    }

    /**
     * Null or empty call IDs are ignored.
     */
    public void removeCachedAvatar(String callId) {
        if (avatarCache != null && !TextUtils.isEmpty(callId)) {
            avatarCache.remove(callId);
        }
    }

    /**
     * Rebuilds the store if it is missing; the constructor normally creates it.
     */
    public NotificationHistoryStore getHistoryStore() {
        if (historyStore == null) {
            historyStore = new NotificationHistoryStore(context);
        }

        return historyStore;
    }

    /**
     * Only on Android O and later. Each channel is created at most once per instance, and its ID
     * must match the strings passed to the builders. Both channels share the same user-visible
     * name.
     */
    public void createChannels() {
        if (soundChannel == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = ApplicationDelegate.getString(R.string.settings_notifications_title);
            // Default importance with a custom sound resource; only message notifications are
            // posted to this channel.
            soundChannel = new NotificationChannel("evrizo_app_notifications_channel", name, NotificationManager.IMPORTANCE_DEFAULT);

            soundChannel.setDescription("");
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                    .build();
            soundChannel.setSound(
                    Uri.parse("android.resource://" + EvrizoApplication.getInstance().getPackageName() + "/2131689504"),
                    attributes
            );
            NotificationManager notificationManager =
                    context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(soundChannel);
            }
        }

        if (silentChannel == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = ApplicationDelegate.getString(R.string.settings_notifications_title);
            // Low importance with vibration turned off; it is used by all other notification types
            // and by call notifications.
            silentChannel = new NotificationChannel("evrizo_app_notifications_without_sound_vibration_channel", name, NotificationManager.IMPORTANCE_LOW);

            silentChannel.setDescription("");
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                    .build();
            silentChannel.enableVibration(false);
            NotificationManager notificationManager =
                    context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(silentChannel);
            }
        }
    }

    /**
     * Keeps the set of call-log notification IDs in a private preferences file so it survives
     * restarts.
     */
    public class NotificationHistoryStore{
        final String historyPrefsName = "notifications_history";
        private final String callLogKey = "call_log_notifications";

        private SharedPreferences prefs = null;

        public NotificationHistoryStore(Context context){
            // The application context is used, so the store does not hold on to an activity.
            prefs = context.getApplicationContext().getSharedPreferences(historyPrefsName, Context.MODE_PRIVATE);
        }

        /**
         * Replaces the stored set completely with idSet: the loaded copy is cleared before idSet
         * is added. A new HashSet is written because sets returned by getStringSet must not be
         * modified, and commit writes synchronously.
         */
        public void saveCallLogIds(Set<String> idSet){
            SharedPreferences.Editor editor = prefs.edit();

            Set<String> call_ids = loadCallLogIds();
            call_ids.clear();
            call_ids.addAll(idSet);

            editor.putStringSet(callLogKey, new HashSet<String>(call_ids));
            editor.commit();
        }

        /**
         * Returns a modifiable copy, or an empty set when nothing has been saved yet.
         */
        public Set<String> loadCallLogIds(){
            Set<String> set = prefs.getStringSet(callLogKey, new HashSet<String>());
            return new HashSet<String>(set);
        }
    }
}
