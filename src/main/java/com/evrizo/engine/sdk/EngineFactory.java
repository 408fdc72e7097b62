package com.evrizo.engine.sdk;

import android.content.Context;

import com.evrizo.engine.sdk.impl.EngineImpl;

/**
 * Gives the one engine of the process.
 */
public final class EngineFactory {

    private EngineFactory() {
    }

    public static Engine getInstance(Context context) {
        return EngineImpl.getInstance(context, true);
    }

    public static boolean hasInstance(Context context) {
        return EngineImpl.getInstance(context, false) != null;
    }
}
