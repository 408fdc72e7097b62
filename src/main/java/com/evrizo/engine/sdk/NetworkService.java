package com.evrizo.engine.sdk;

/**
 * The Network Service allows for retrieval of network information
 * including connection state, network policy and local IP address.
 */
public interface NetworkService {

    /**
     * The network policy used to determine when the client can use what
     * network type to create a server connection.
     */
    enum NetworkPolicy {
        /**
         * No connections policy.
         */
        None(0),
        /**
         * Connect only over a mobile network.
         */
        MobileOnly(1),
        /**
         * Connect only over a wifi network.
         */
        WifiOnly(2),
        /**
         * Connects over both mobile or wifi network, depending on availability.
         */
        WifiAndMobile(3);

        /**
         * The id is given explicitly; fromInt below depends on it matching the ordinal.
         */
        private final int id;

        NetworkPolicy(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }

        /**
         * Indexes values(), so ids must equal ordinals. Example: 3 gives WifiAndMobile. Anything
         * outside 0 to 3 throws ArrayIndexOutOfBoundsException.
         */
        public static NetworkPolicy fromInt(int id) {
            return NetworkPolicy.values()[id];
        }
    }

    /**
     * Gets the current network connection state.
     *
     * @return The network state.
     */
    NetworkListener.NetworkConnectionState getConnectionState();

    /**
     * Gets the current configured network policy
     *
     * @return The network policy.
     */
    NetworkPolicy getNetworkPolicy();

    /**
     * Sets the network policy to be used for network connectivity.
     *
     * @param networkPolicy The network policy.
     */
    void setNetworkPolicy(NetworkPolicy networkPolicy);

    /**
     * Gets the local IP address.
     *
     * @return The local IP address.
     */
    String getLocalIpAddress();

    /**
     * Registers a listener for network state events.
     *
     * @param listener The network state listener.
     */
    void registerNetworkListener(NetworkListener listener);

    /**
     * Unregisters a listener from network state events.
     *
     * @param listener The network state listener.
     */
    void unregisterNetworkListener(NetworkListener listener);
}
