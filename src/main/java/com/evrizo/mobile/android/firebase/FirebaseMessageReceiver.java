/*
 * Receives FCM pushes, copies each payload into Intent extras, and sends it down one of two paths.
 * Belrazo chat pushes are checked against the collaboration flag and the last signed-in user, and
 * may post a single replaceable notification. Other pushes are acted on only when auto sign-in is
 * on and the sender matches the app's FCM sender. In that case the code either asks the server to
 * cancel the VoIP call, when on mobile data with a Wi-Fi-only policy, or wakes the device or
 * passes the push to the telecom push handler. onNewToken hands refreshed tokens to the engine and
 * to the chat manager.
 */
package com.evrizo.mobile.android.firebase;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belrazo.sdk.notification.NotificationHelper;
import com.evrizo.engine.sdk.EngineFactory;
import com.evrizo.engine.sdk.NetworkService;
import com.evrizo.engine.sdk.firebase.PushNotificationManager;
import com.evrizo.engine.sdk.telecom.impl.TelecomConnectioServiceImpl;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.AppNotifier;
import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.engine.EngineManager;
import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.CollaborationHelper;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.Preferences;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Receives FCM pushes and routes each to the Belrazo chat notification path or to the engine call
 * path. It also passes refreshed push tokens to both.
 */
public class FirebaseMessageReceiver extends FirebaseMessagingService {

    private static final String LOG_TAG = "FirebaseMessageReceiver";

    /**
     * Holds the "userId" that isValidBelrazoMessageForUser compares with a push's user_id extra. A
     * push for any other user is dropped.
     */
    private SharedPreferences lastUserPrefs;

    public FirebaseMessageReceiver() {
        // Uses the application instance rather than this, because a Service has no base context
        // while its constructor runs. This relies on EvrizoApplication being created before the
        // service.
        lastUserPrefs = EvrizoApplication.getInstance().getSharedPreferences("last_user", Context.MODE_PRIVATE);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Logger2.debug(LOG_TAG, "Push Message Received : " + remoteMessage.toString());

        // Runs before any branching, so every push is logged, including those ignored later.
        logPushMessage(remoteMessage);

        // The NotificationHelper checks read Intent extras. In showNotification the same extras
        // are also forwarded to the activity that the notification opens.
        Intent intent = new Intent();
        Map<String, String> map = remoteMessage.getData();
        for (String key : map.keySet()) {
            intent.putExtra(key, map.get(key));
        }

        if (NotificationHelper.isBelrazoMessage(intent)) {

            String title = NotificationHelper.getNotificationMessageText(this, intent);
            // The result is only logged. It does not affect whether a notification is shown.
            boolean handled = NotificationHelper.preProcessMXNotification(intent);
            boolean isValidBelrazoNotification = isValidBelrazoMessageForUser(intent);
            Logger2.debug(LOG_TAG, "handled : " + handled + " , title : " + title + " , isValidBelrazoNotification : " + isValidBelrazoNotification);

            if (isValidBelrazoNotification && !TextUtils.isEmpty(title)) {

                int type = NotificationHelper.getValidNotificationType(intent);
                Logger2.info(LOG_TAG, "Here comes a notification: type=" + type + ", title=" + title);

                // Only types 100 and 200 post a notification. Every other type is dropped after
                // the info log.
                switch (type) {
                    case 100:
                    case 200:
                        showNotification(title, intent);
                        break;
                }
            } else {
                Logger2.error(LOG_TAG, "Ignore invalid remote notification.");
            }
        } else {

            // Dispatch engine push to Engine handler if signed in.
            SharedPreferences prefs = getSharedPreferences("EngineSettings", Context.MODE_PRIVATE);
            // Both conditions are required: the autoSignIn flag and a sender equal to
            // gcm_defaultSenderId. A push that fails either check is ignored with no further
            // action.
            boolean signedIn = (prefs.getBoolean("autoSignIn", false) && TextUtils.equals(remoteMessage.getFrom(), getString(R.string.gcm_defaultSenderId)));
            if (signedIn) {
                Logger2.info(LOG_TAG, "Got push: " + remoteMessage.getSentTime() + ":" + System.currentTimeMillis());
                if (shouldCancelVoipCall()) {
                    Logger2.info(LOG_TAG, "shouldCancelIncomingVoIPCall");
                    String callId = remoteMessage.getData().get("callId");
                    String instanceId = prefs.getString("server/instance", null);
                    // Builds
                    // <ServerAddress>/api/calls/<callId>/mvoip/sip-instances/<instanceId>?t=<ticket>&jsonver=2.
                    // For example, callId "c1" and instanceId "i9" give
                    // .../api/calls/c1/mvoip/sip-instances/i9.
                    Uri servicePreviewUri = Uri.parse(Preferences.getInstance().getString(Preferences.SettingKey.ServerAddress, "")).buildUpon()
                            .appendPath("api").appendPath("calls")
                            .appendPath(callId).appendPath("mvoip")
                            .appendPath("sip-instances").appendPath(instanceId)
                            .appendQueryParameter("t", Preferences.getInstance().getString(Preferences.SettingKey.Ticket, ""))
                            .appendQueryParameter("jsonver", "2").build();
                    // 3 is the HTTP DELETE method
                    StringRequest request = new StringRequest(3, servicePreviewUri.toString(),
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Logger2.info(LOG_TAG, "Cancelled VoIP call");
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Logger2.error(LOG_TAG, "Failed to cancel VoIP call");
                                }
                            }
                    );
                    // The request runs asynchronously on the app's request queue. Its response is
                    // never cached, and both listeners only log the outcome.
                    request.setShouldCache(false);
                    ((EvrizoApplication) getApplication()).getRxManager().addToRequestQueue(request);

                } else {
                    handleIncomingPush(remoteMessage);
                }
            }
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        sendTokenToEngine(s);
        Logger2.warn("NEW_TOKEN", "voip token : " + s);
        // Prefs are initialised here before BelrazoPushSenderId is read below.
        Preferences.getInstance().init(this);
        // init(this) above must precede this read. A non-empty sender id means chat needs a token
        // of its own. An empty one means chat reuses the token just received.
        String belrazoSenderId = Preferences.getInstance().getString(Preferences.SettingKey.BelrazoPushSenderId, "");
        if (!TextUtils.isEmpty(belrazoSenderId)) {
            try {
                // A blocking network call. It is acceptable here because FirebaseMessagingService
                // callbacks run off the main thread. If it throws IOException, the chat manager
                // keeps its previous token.
                String pushToken = FirebaseInstanceId.getInstance().getToken(belrazoSenderId, "FCM");
                BelrazoChatManager.getInstance(EvrizoApplication.getInstance()).setPushToken(pushToken);
                Logger2.info("NEW_TOKEN", "chat token : " + pushToken);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            BelrazoChatManager.getInstance(EvrizoApplication.getInstance()).setPushToken(s);
            Logger2.info("NEW_TOKEN", "chat token same as voip : " + s);
        }
    }

    private void sendTokenToEngine(String token) {
        // The token reaches the engine only if an engine instance already exists. Otherwise this
        // call does nothing.
        if (EngineFactory.hasInstance(getApplicationContext())) {
            EngineFactory.getInstance(getApplicationContext()).setPushToken(token);
        }
    }

    /**
     * Returns true only when Wi-Fi is down and the stored policy is WifiOnly. With no stored
     * policy, the default WifiAndMobile makes it false.
     */
    private boolean shouldCancelVoipCall() {
        boolean result = false;
        if (!CommonUtils.isWifiConnected(getApplication())) {
            int policy = Preferences.getInstance().getInt(Preferences.SettingKey.NetworkPolicy, NetworkService.NetworkPolicy.WifiAndMobile.getValue());
            result = policy == NetworkService.NetworkPolicy.WifiOnly.getValue();
        }
        return result;
    }

    private void handleIncomingPush(final RemoteMessage remoteMessage) {
        // Without the telecom connection service, the app is brought to the front and, if the
        // screen is off, the device is woken. With it, the push goes to the push handler.
        if (!TelecomConnectioServiceImpl.isEnabled(getApplicationContext())) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            boolean interactive = false;
            if (powerManager != null) {
                // isInteractive exists from API 20, so older devices fall back to isScreenOn.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    interactive = powerManager.isInteractive();
                } else {
                    interactive = powerManager.isScreenOn();
                }
            }
            if (powerManager != null && !interactive) {
                Logger2.info(LOG_TAG, "Acquiring WakeLock");
                PowerManager.WakeLock screenLock = powerManager.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "MH24_SCREENLOCK");
                if (screenLock != null) {
                    // The lock is released automatically after 10,000 ms (10 seconds).
                    // ON_AFTER_RELEASE keeps the screen on briefly after that.
                    screenLock.acquire(10000);
                }
            }

            Intent intent = new Intent(this, MainFragmentActivity.class);
            // Required because a Service is not an Activity context and cannot start an activity
            // in an existing task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            if (PushNotificationManager.shouldHandlePush(remoteMessage)) {
                // handlePush is posted to the main thread, while this callback runs on a
                // background thread. It is posted only when shouldHandlePush accepts the message.
                EvrizoApplication.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        PushNotificationManager.getHandler().handlePush(getApplication(), remoteMessage);
                    }
                });
            }
        }
    }


    private void logPushMessage(RemoteMessage remoteMessage) {
        if (remoteMessage != null) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                sb.append(key).append(" : ").append(value).append(" , ");
            }

            // Formats the sent time in the device's default time zone as year-month-day 'T'
            // hours:minutes:seconds.milliseconds with a numeric zone offset.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            String formattedTime = dateFormat.format(new Date(remoteMessage.getSentTime()));
            sb.append("Sent time : ").append(formattedTime);
            String content = sb.toString();

            // Before app services are ready, getAppServices may return null. The content is then
            // written only to Logger2.
            EngineManager engineManager = EvrizoApplication.getInstance().getAppServices();
            Logger2.debug(LOG_TAG, content);
            if (engineManager != null && engineManager.getLogger() != null) {
                engineManager.getLogger().logInfo(content, "PushMessage", System.currentTimeMillis());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    boolean isInDozeMode = powerManager.isDeviceIdleMode();
                    engineManager.getLogger().logInfo("DozeMode: " + isInDozeMode, "", System.currentTimeMillis());
                }
            }
        }
    }

    private void showNotification(String notificationTitle, Intent extras) {
        // A fixed id, so each new chat notification replaces the previous one instead of stacking.
        int notificationId = 123880;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        Intent intent = new Intent(this, MainFragmentActivity.class);

        if (extras != null) {
            intent.putExtras(extras);
        }
        // Set after putExtras, so it overrides any ntype key that came with the push payload.
        intent.putExtra("ntype", 12);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with those of the latest push.
        PendingIntent activity = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AppNotifier appNotifier = AppNotifier.getInstance(getApplicationContext());
        // Channels are created before posting a notification on the
        // "evrizo_app_notifications_channel" id.
        appNotifier.createChannels();

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "evrizo_app_notifications_channel")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(getApplicationInfo().labelRes))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationTitle))
                .setContentText(notificationTitle)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.evrizo_pop_message));

        notificationBuilder.setContentIntent(activity);

        // Both the general and the IM notification settings must be on; each defaults to true. The
        // notification is built either way but posted only if both allow it.
        boolean showNotification = Preferences.getInstance().getBoolean(Preferences.SettingKey.Notification, true)
                && Preferences.getInstance().getBoolean(Preferences.SettingKey.NotificationIM, true);

        if (showNotification) {
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    private boolean isValidBelrazoMessageForUser(Intent intent) {
        // Each check can reject the push. The user match runs only after collaboration is enabled
        // and NotificationHelper accepts the message.
        if (!CollaborationHelper.isCollaborationEnabled()) {
            return false;
        }

        if (!NotificationHelper.isValidBelrazoMessage(intent)) {
            return false;
        }

        if (lastUserPrefs != null) {
            String mxUserId = intent.getStringExtra("user_id");
            String lastUserId = lastUserPrefs.getString("userId", null);
            Logger2.debug(LOG_TAG, "user_id : " + mxUserId + " , last_user_id  : " + lastUserId);
            // TextUtils.equals treats two nulls as equal. A push with no user_id therefore passes
            // when no userId has been stored.
            return TextUtils.equals(mxUserId, lastUserId);
        }
        // Reached only when the preferences object is null, in which case any otherwise valid
        // message is accepted.
        return true;
    }
}
