package com.evrizo.mobile.android.shell;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the system's service manager (the part of the device's activity manager that runs an app's services):
 * Robolectric only records the services that the app starts and stops. Here each started service is created once and
 * handed each of its starts, on the main thread, until it is stopped or stops itself.
 */
final class ServiceManager {

    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private static int startId;

    private ServiceManager() {
    }

    /** Takes the starts and stops that the app asked for, now and every 50 ms of the main looper's time. */
    @SuppressWarnings("unchecked")
    static void start() {
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            String name = started.getComponent() != null ? started.getComponent().getClassName()
                    : RuntimeEnvironment.getApplication().getPackageManager().resolveService(started, 0).serviceInfo.name;
            if (!running.containsKey(name)) {
                try {
                    running.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            running.get(name).get().onStartCommand(started, 0, ++startId);
        }
        for (Intent stopped; (stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = running.remove(stopped.getComponent().getClassName());
            if (service != null) service.destroy();
        }
        running.values().removeIf(service -> shadowOf(service.get()).isStoppedBySelf() && service.destroy() != null); // a service that stopped itself ends
        new Handler(Looper.getMainLooper()).postDelayed(ServiceManager::start, 50);
    }
}
