/*
 * Runs native engine tasks on an Android Looper through a Handler. Each post gets a random UUID
 * handle that keys two maps: one holds the Handler-side Runnable, needed to remove the pending
 * callback, and the other holds the native runnable, which is deleted either after it runs or on
 * cancel. Removing the native entry decides which of run and cancel owns the task.
 */
package com.evrizo.engine.sdk.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrizo.engine.Executor;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LooperExecutor extends Executor {

    private Handler handler;
    private Map<String, Runnable> pendingTasks = new ConcurrentHashMap<>();
    private Map<String, com.evrizo.engine.Runnable> nativeTasks = new ConcurrentHashMap<>();

    public LooperExecutor(Looper looper) {
        handler = new Handler(looper);
    }

    @Override
    public String post(final com.evrizo.engine.Runnable runnable) {
        // Handler.post(r) is Handler.postDelayed(r, 0): both send the same message with delay 0.
        return postDelayed(runnable, 0);
    }

    @Override
    public String postDelayed(final com.evrizo.engine.Runnable runnable, int ms) {
        final String taskId = UUID.randomUUID().toString();
        // Take ownership of the native runnable so it is deleted explicitly once it has run
        runnable.swigTakeOwnership();
        Runnable handlerRunnable = new Runnable() {
            @Override
            public void run() {
                // Whichever of run and cancel removes the native entry first owns it: a cancelled
                // task returns here, so it neither runs nor is deleted twice.
                if (nativeTasks.remove(taskId) == null) return;
                runnable.run();
                // Deleted right after running, since ownership was taken at post time.
                runnable.delete();
                pendingTasks.remove(taskId);
            }
        };

        nativeTasks.put(taskId, runnable);
        pendingTasks.put(taskId, handlerRunnable);
        handler.postDelayed(handlerRunnable, ms);

        return taskId;
    }

    @Override
    public void cancel(String handle) {
        if (!TextUtils.isEmpty(handle)) {
            Runnable handlerRunnable = pendingTasks.remove(handle);
            if (handlerRunnable != null) {
                handler.removeCallbacks(handlerRunnable);
            }
            com.evrizo.engine.Runnable nativeRunnable = nativeTasks.remove(handle);
            if (nativeRunnable != null) {
                nativeRunnable.delete();
            }
        }
    }
}
