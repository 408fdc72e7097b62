package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.provider.PushNotificationProvider;

/**
 * Services that a partner app plugs in: its cloud storage and its push notifications.
 */
public interface PartnerServiceFactory {
    CloudStorageServiceProvider getCloudStorageProvider();

    PushNotificationProvider getPushNotificationProvider();
}
