package com.evrizo.engine.sdk.telecom;

import android.content.Context;
import android.content.Intent;

/**
 * Routes the engine's calls through the system telecom framework when the user enables it.
 */
public interface TelecomConnectionService {

    void enableTelecomConnectionService(Context context);

    void disableTelecomConnectionService();

    Intent getPhoneAccountIntent();
}
