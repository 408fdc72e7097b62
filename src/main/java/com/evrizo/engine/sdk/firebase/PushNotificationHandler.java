package com.evrizo.engine.sdk.firebase;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

public interface PushNotificationHandler {

    void handlePush(Context context, RemoteMessage message);
}
