package com.evrizo.engine;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Turns the per-activity callbacks into application-level ones: started and stopped when the first
 * activity starts and the last one stops, resumed and paused likewise.
 */
public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    public interface LifecycleListener {
        void onApplicationStopped();
        void onApplicationPaused();
        void onApplicationResumed();
        void onApplicationStarted();
    }

    private final LifecycleListener listener;
    private int started;
    private int resumed;

    public ActivityLifecycleHandler(LifecycleListener listener) {
        this.listener = listener;
    }

    /** Whether an activity of the application is started. */
    public boolean isActive() {
        return started > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) listener.onApplicationStarted();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (resumed++ == 0) listener.onApplicationResumed();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (--resumed == 0) listener.onApplicationPaused();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--started == 0) listener.onApplicationStopped();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
