/*
 * Gives shared access to the push settings in belrazo-push.json. The config is loaded lazily by
 * ConfigLoader and cached in a field that both lookup methods use. Each lookup runs on an
 * AsyncTask background thread and reports through Callback on that same thread, not the main
 * thread.
 */
package com.evrizo.mobile.android.belrazo.push;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.evrizo.mobile.android.belrazo.push.config.Client;
import com.evrizo.mobile.android.belrazo.push.config.ProjectConfig;
import com.evrizo.mobile.android.belrazo.push.config.ProjectInfo;

public class PushManager {
    private static PushManager instance = null;
    /**
     * Stays null until a load parses successfully. A failed read gives Gson an empty string, which
     * parses to null, so the next lookup tries to load again.
     */
    private ProjectConfig config;
    private ConfigLoader loader = null;

    /**
     * Exactly one of the two methods is called per lookup: onResult with a non-null item, or
     * onEmpty.
     */
    public interface Callback<T> {
        void onResult(T item);

        void onEmpty();
    }

    private PushManager() {
        loader = new ConfigLoader();
    }

    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }

        return instance;
    }

    private void ensureConfigLoaded() {
        if (config == null) {
            config = loader.load();
        }
    }

    /**
     * Calls onEmpty when the config is missing or has no project_info.
     */
    public void fetchProjectInfo(final Callback<ProjectInfo> callback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                PushManager.this.ensureConfigLoaded();
                if (null != config) {
                    ProjectInfo info = config.getProjectInfo();
                    if (info != null) {
                        callback.onResult(info);
                        return;
                    }
                }

                callback.onEmpty();
            }
        });
    }

    /**
     * Returns the first client whose package_name equals packageName. TextUtils.equals treats two
     * nulls as equal, so a null packageName matches a client that has no package_name.
     */
    public void findClient(final String packageName, final Callback<Client> callback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                PushManager.this.ensureConfigLoaded();
                Client foundClient = null;
                if (null != PushManager.this.config) {
                    for (Client client : config.getClient()) {
                        if (TextUtils.equals(client.getClientInfo().getAndroidClientInfo().getPackageName(), packageName)) {
                            foundClient = client;
                            break;
                        }
                    }
                }

                if (null != foundClient) {
                    callback.onResult(foundClient);
                } else {
                    callback.onEmpty();
                }
            }
        });
    }
}
