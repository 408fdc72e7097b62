/*
 * Receives push broadcasts and forwards each Intent to the push IntentService in this app's
 * package. It starts that service under a wake lock, which MXPushBaseIntentService releases when
 * done.
 */
package com.belrazo.binder.ui.notification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class MXPushBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(),
                getIntentServiceClassName(context));
        // The wake lock is held from here until completeWakefulIntent runs in the service.
        startWakefulService(context, intent.setComponent(comp));
        if (isOrderedBroadcast()) {
            setResultCode(Activity.RESULT_OK);
        }
    }

    /**
     * Uses the class name registered on MXPushBaseIntentService, or the package name plus
     * .MXPushIntentService when none was set.
     */
    protected String getIntentServiceClassName(Context context) {
        String className = MXPushBaseIntentService.getPushIntentServiceClassName();
        if (className == null) {
            className = context.getPackageName() + ".MXPushIntentService";
        }
        return className;
    }
}
