package com.belrazo.binder.ui.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * On Android 5 and 6 a WebView in a wrapped context cannot find the WebView package's own
 * resources; this adds that package's resources to the context's assets once.
 */
public class WebViewResourceHelper {
    private static final String WEBVIEW_PACKAGE = "com.google.android.webview";
    private static boolean added;

    public static synchronized void addChromeResourceIfNeeded(Context context) {
        if (added || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return;
        }
        try {
            String dir = context.getPackageManager().getApplicationInfo(WEBVIEW_PACKAGE, 0).sourceDir;
            AssetManager assets = context.getResources().getAssets();
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
            addAssetPath.invoke(assets, dir);
            added = true;
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            // no WebView package to add: WebView keeps its default resources
        }
    }
}
