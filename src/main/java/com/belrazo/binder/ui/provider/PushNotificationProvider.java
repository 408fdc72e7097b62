package com.belrazo.binder.ui.provider;

/**
 * A partner app's push notifications, told when the user signs in and out.
 */
public interface PushNotificationProvider {
    void registered();

    void unregistered();
}
