package com.evrizo.engine.sdk.firebase;

import com.google.firebase.messaging.RemoteMessage;
import com.evrizo.engine.sdk.firebase.impl.PushNotificationHandlerImpl;

/**
 * Tells the engine's pushes (a call waiting for this device) from the app's other messages and
 * gives the handler that signs the engine in for them.
 */
public final class PushNotificationManager {

    private static final PushNotificationHandler handler = new PushNotificationHandlerImpl();

    private PushNotificationManager() {
    }

    public static boolean shouldHandlePush(RemoteMessage message) {
        return message != null && message.getData().containsKey("callId");
    }

    public static PushNotificationHandler getHandler() {
        return handler;
    }
}
