package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;

/**
 * Tells a callback the core's connection status as it changes: 1 connected, 0 not. cleanup()
 * stops the reports.
 */
public class ConnectionStatusHelp implements MxBinderSdk.OnConnectionStateListener {
    private Interactor.Callback<Integer> callback;

    public void registerConnectionStatusCallback(Interactor.Callback<Integer> callback) {
        this.callback = callback;
        SdkFactory.getBinderSdk().addConnectionStateListener(this);
    }

    @Override
    public void onConnectionStateChanged(MxBinderSdk.ConnectionState state, MxBinderSdk.ConnectionErrorReason reason,
                                         MxBinderSdk.ConnectionErrorType type) {
        Interactor.Callback<Integer> cb = callback;
        if (cb != null) {
            cb.onCompleted(state == MxBinderSdk.ConnectionState.CONNECTED ? 1 : 0);
        }
    }

    public void cleanup() {
        SdkFactory.getBinderSdk().removeConnectionStateListener(this);
        callback = null;
    }
}
