/*
 * Reacts to every incoming Firebase push message, whatever its content, by asking the engine
 * instance for the given context to sign in automatically.
 */
package com.evrizo.engine.sdk.firebase.impl;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.evrizo.engine.sdk.EngineFactory;
import com.evrizo.engine.sdk.firebase.PushNotificationHandler;

public class PushNotificationHandlerImpl implements PushNotificationHandler {
    @Override
    public void handlePush(Context context, RemoteMessage message) {
        EngineFactory.getInstance(context).autoSignIn();
    }
}
