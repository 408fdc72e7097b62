package com.belrazo.meetsdk;

import android.support.v4.app.Fragment;

public interface ScreenShareProvider {

    interface OnScreenShareEventListener {
        void onScreenShareStopped(ScreenShareProvider provider);

        void onScreenShareDisconnected(ScreenShareProvider provider, SessionError error);
    }

    void quitShare(ApiCallback<Void> callback);

    void forceEndShare(ApiCallback<Void> callback);

    void forceEndShareByHost(ApiCallback<Void> callback);

    Fragment createScreenShareFragment();
}
