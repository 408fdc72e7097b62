/*
 * Routes an ACTION_VIEW intent from another app to the binder chooser. The intent's data URI is
 * stored as the single pending open-in URI on ApplicationDelegate, and OpenInFragment is then
 * opened for a result under the given requestCode. Intents using the app's own scheme or
 * "belrazo-sso-login" are left alone here.
 */
package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;

import java.util.Arrays;

public class OpenInHelper {
    private static final String TAG = OpenInHelper.class.getSimpleName();

    public static String APP_SCHEME = "belrazo";

    private OpenInHelper() {
    }

    /**
     * data is dereferenced at once, so the caller must pass a non-null intent.
     */
    public static void selectBinder(Activity activity, int requestCode, Intent data) {
        //belrazo:// scheme open is for internal usage and is not handled here
        boolean isInternalOpen = false;
        Uri uri = data.getData();
        if (uri != null) {
            String sc = uri.getScheme();
            // Intents with the belrazo or belrazo-sso-login scheme count as internal and are never
            // stored or shown.
            if (sc != null && (APP_SCHEME.equals(sc) || sc.equals("belrazo-sso-login"))) {
                isInternalOpen = true;
            }
        }
        boolean directlyProcess = (!isInternalOpen
                && (data != null && Intent.ACTION_VIEW.equals(data.getAction())));
        if (directlyProcess) {
            uri = data.getData();
            if (uri != null) {
                // The URI is kept app-wide rather than in the launch intent, and OpenInFragment
                // clears this same slot from its right-text button.
                ApplicationDelegate.getInstance().setOpenInUris(Arrays.asList(uri));
                UIDevice.showAdaptiveUIForResult(activity, requestCode,
                        Navigator.getActivity(8),
                        OpenInFragment.class.getName(), null);
            }
        }

    }
}
