/*
 * Cache settings whose ttl comes from the stored CacheTtl preference, falling back to the
 * inherited default ttl when unset.
 */
package com.evrizo.mobile.android.rx.services;

import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.rx.cache.CacheSettings;

public class DefaultCacheSettings extends CacheSettings {

    public DefaultCacheSettings() {
        setTtl(Preferences.getInstance().getLong(Preferences.SettingKey.CacheTtl, getTtl()));
    }
}
