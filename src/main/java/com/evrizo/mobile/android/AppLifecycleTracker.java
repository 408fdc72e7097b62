/*
 * Turns per-activity lifecycle callbacks into app-wide events by counting started and resumed
 * activities. The first start asks the listener to start network monitoring and the last stop asks
 * it to stop. A resume with nothing resumed signals foreground, and a final stop right after a
 * pause signals background.
 */
package com.evrizo.mobile.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private int resumedCount;
    private int startedCount;
    /**
     * Set by a pause and cleared by the next resume or stop. Moving from activity A to B pauses A
     * first, so B's resume, with resumedCount at 0, is not reported as entering the foreground.
     */
    private boolean paused;

    public interface LifecycleListener {
        void stopNetworkMonitor();
        void startNetworkMonitor();
        void onEnterBackground();
        void onEnterForeground();
    }

    private LifecycleListener listener;

    public AppLifecycleTracker(LifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount == 0 && listener != null) {
            listener.startNetworkMonitor();
        }
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (resumedCount == 0 && !paused && listener != null) {
            listener.onEnterForeground();
        }
        paused = false;
        resumedCount++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        resumedCount--;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount == 1 && listener != null) {
            // Pressing Home on B: B pauses, leaving resumedCount 0 and paused true, then B stops
            // with startedCount 1, so background is reported before the monitor stops.
            if (paused && resumedCount == 0) {
                listener.onEnterBackground();
            }
            listener.stopNetworkMonitor();
        }
        paused = false;
        startedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
