package com.evrizo.mobile.android;

import android.content.Context;

import java.util.UUID;

/**
 * This installation's device id: made once and kept in the settings.
 */
public class DeviceInfo {

    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    public UUID getDeviceId() {
        Preferences.getInstance().init(context.getApplicationContext());
        String id = Preferences.getInstance().getString(Preferences.SettingKey.deviceid, "");
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            Preferences.getInstance().setString(Preferences.SettingKey.deviceid, id);
            Preferences.getInstance().commitChanges();
        }
        return UUID.fromString(id);
    }
}
