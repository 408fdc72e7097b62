/*
 * Adapts the native network service to the SDK NetworkService. The constructor installs a single
 * native listener that copies the registered SDK listeners under the set's lock and calls each of
 * them outside the lock. Callbacks may therefore register or unregister listeners without a
 * ConcurrentModificationException and without the lock being held. Policy and connection state are
 * converted between native and SDK enums by numeric value.
 */
package com.evrizo.engine.sdk.impl;

import com.evrizo.engine.ConnectionState;
import com.evrizo.engine.sdk.NetworkListener;
import com.evrizo.engine.sdk.NetworkService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class NetworkServiceImpl implements NetworkService {

    private HashSet<NetworkListener> networkServiceListeners = new HashSet<>();
    private com.evrizo.engine.NetworkService networkService;
    private com.evrizo.engine.NetworkListener networkListener;

    public NetworkServiceImpl(com.evrizo.engine.NetworkService networkService) {
        this.networkService = networkService;
        networkListener = new com.evrizo.engine.NetworkListener() {
            @Override
            public void onConnectionStateChanged(ConnectionState connectionState) {
                for (NetworkListener listener : snapshotListeners()) {
                    // Positional mapping: a native state with swig value 1 becomes the second
                    // NetworkConnectionState constant, so both enums must keep the same order.
                    listener.onConnectionStateChanged(NetworkListener.NetworkConnectionState.values()[connectionState.swigValue()]);
                }
            }

            @Override
            public void onIpChanged(String s) {
                for (NetworkListener listener : snapshotListeners()) {
                    listener.onIpChanged(s);
                }
            }


        };
        this.networkService.setNetworkListener(networkListener);
    }

    /**
     * The copy is taken under the same lock as register and unregister, so dispatch never reads
     * the set in the middle of a change.
     */
    private List<NetworkListener> snapshotListeners() {
        synchronized (networkServiceListeners) {
            return new ArrayList<>(networkServiceListeners);
        }
    }

    @Override
    public void registerNetworkListener(NetworkListener networkListener) {
        synchronized (networkServiceListeners) {
            networkServiceListeners.add(networkListener);
        }
    }

    @Override
    public void unregisterNetworkListener(NetworkListener networkListener) {
        synchronized (networkServiceListeners) {
            if (networkServiceListeners.contains(networkListener)) {
                networkServiceListeners.remove(networkListener);
            }
        }
    }

    @Override
    public NetworkPolicy getNetworkPolicy() {
        return NetworkPolicy.values()[networkService.getNetworkPolicy().swigValue()];
    }

    @Override
    public void setNetworkPolicy(NetworkPolicy networkPolicy) {
        // The SDK constant's getValue() picks the native constant through swigToEnum, the reverse
        // of the positional lookup in getNetworkPolicy.
        networkService.setNetworkPolicy(com.evrizo.engine.NetworkPolicy.swigToEnum(networkPolicy.getValue()));
    }

    @Override
    public NetworkListener.NetworkConnectionState getConnectionState() {
        return NetworkListener.NetworkConnectionState.values()[networkService.getConnectionState().swigValue()];
    }

    @Override
    public String getLocalIpAddress() {
        return networkService.getLocalIpAddress();
    }
}
