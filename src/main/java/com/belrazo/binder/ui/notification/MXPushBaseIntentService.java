/*
 * Base IntentService for push messages delivered through MXPushBroadcastReceiver. Each Intent is
 * handled on the service's worker thread, and only the push-receive action is passed to the
 * subclass's onMessage. The wake lock the receiver took is released afterwards in every case. The
 * static class name set through setPushIntentServiceClassName tells the receiver which service
 * subclass to start.
 */
package com.belrazo.binder.ui.notification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.belrazo.util.Log;

public abstract class MXPushBaseIntentService extends IntentService {

    public final static String PERMISSION_BELRAZO_PUSH_SEND = "com.belrazo.push.permission.SEND";

    public final static String PERMISSION_BELRAZO_PUSH_RECEIVE = "com.belrazo.push.permission.RECEIVE";

    public final static String INTENT_FROM_BELRAZO_PUSH_MESSAGE =
            "com.belrazo.push.intent.RECEIVE";

    private static final String TAG = MXPushBaseIntentService.class.getSimpleName();
    /**
     * Stays null until set, in which case the receiver falls back to a default name.
     */
    private static String pushIntentServiceClassName;

    public MXPushBaseIntentService() {
        super("PushIntentService");
    }

    public static String getPushIntentServiceClassName() {
        return pushIntentServiceClassName;
    }

    public static void setPushIntentServiceClassName(String className) {
        pushIntentServiceClassName = className;
    }

    /**
     * Being final, this cannot be overridden by subclasses, so the finally block always releases
     * the wake lock, even when onMessage throws or the action does not match.
     */
    @Override
    protected final void onHandleIntent(Intent intent) {
        // Handles the received push intent and releases the wake lock afterwards.
        Log.i(TAG, "onHandleIntent called with intent:" + intent);

        Context context = getApplicationContext();

        String action = intent.getAction();
        try {
            if (INTENT_FROM_BELRAZO_PUSH_MESSAGE.equals(action)) {
                // call custom implementation, forward received message.
                onMessage(context, intent);
            }
        } finally {
            MXPushBroadcastReceiver.completeWakefulIntent(intent);

        }
    }


    protected abstract void onMessage(Context context, Intent intent);
}
