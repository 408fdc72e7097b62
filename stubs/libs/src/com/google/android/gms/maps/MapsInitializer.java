/*
 * Stand-in for com.google.android.gms.maps.MapsInitializer (Google Maps; the served releases
 * need AndroidX): keeps the context that marker pictures are read with.
 */
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {
    private static Context context;

    public static int initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        return 0;
    }

    public static Context getContext() {
        return context;
    }
}
