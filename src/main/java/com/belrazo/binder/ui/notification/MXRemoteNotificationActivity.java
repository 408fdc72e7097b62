/*
 * Acts as a no-UI entry point for notification taps. It logs the launching intent and finishes at
 * once if the app delegate isn't initialized or the SDK user isn't logged in. Otherwise it passes
 * the intent to MXNotificationHandler.process, unless it was relaunched from recent tasks or a
 * meeting is live. It always finishes inside onCreate.
 */
package com.belrazo.binder.ui.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.util.Log;

public class MXRemoteNotificationActivity extends Activity {
    private static final String logTag = MXRemoteNotificationActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent != null) {
            Log.i(logTag, "extras = " + intent);
        }
        ApplicationDelegate appDelegate = ApplicationDelegate.getInstance();
        if (!appDelegate.isInitialized() || !SdkFactory.getBinderSdk().isLoggedIn()) {
            super.finish();
            return;
        }

        final String callingActivity = getCallingActivity() == null ? "null" : getCallingActivity().flattenToString();
        Log.i(logTag, "calling activity: " + callingActivity);
        // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY is set when the activity is reopened from the
        // recents list, so that reopening does not run the stored intent again.
        if ((getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) || LiveMeetManager.isMeetInProgress()) {
            // passively handle the intent
        } else {
            MXNotificationHandler.process(this, intent);
        }
        super.finish();
    }
}
