// Stands in for the native tracer library's crash logger (com.belrazo.mxtracer): keeps the folder that crash logs go to.
package com.belrazo.mxtracer;

import android.content.Context;

public class MXNativeCrashLogger {
    private static String logFolder;

    public static void initializeLogger(Context context, String folder) {
        logFolder = folder;
    }
}
