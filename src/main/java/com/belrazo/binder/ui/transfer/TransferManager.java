/*
 * Keeps one process-wide instance that stores the transfer backend currently in use.
 * getCurInstance returns whatever setCurManager last stored, or null before the first call, and
 * the fragment checks for that null in several places.
 */
package com.belrazo.binder.ui.transfer;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;

public class TransferManager {
    private TransferManagerInterface curManager = null;

    public interface TransferManagerInterface {
        TransferAPI getAPI(TransferFileListFragment fragment);

        void logout(Activity activity);

        void reLogin(FragmentManager fm, Context context, String downloads, String requestFrom);

        String getName();

        int getSignOutNameRes();
    }

    private static volatile TransferManager instance = null;

    /**
     * Double-checked locking on the volatile field creates the instance only once, even when
     * several threads make the first call at the same time.
     */
    public static TransferManager getInstance() {
        if (instance == null) {
            synchronized (TransferManager.class) {
                if (instance == null) {
                    instance = new TransferManager();
                }
            }
        }
        return instance;
    }

    public void setCurManager(TransferManagerInterface mgr) {
        curManager = mgr;
    }

    public static TransferManagerInterface getCurInstance() {
        return getInstance().curManager;
    }

}
