package com.belrazo.sdk.notification;

import android.content.Intent;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.model.Meet;

public interface NotificationManager {

    void useBuiltInPushNotification(String serviceClassName);

    void setNotificationDeviceToken(String deviceToken);

    void fetchMeetFromMeetNotification(Intent intent, ApiCallback<Meet> callback);

    void fetchChatFromChatNotification(Intent intent, ApiCallback<Chat> callback);

}
