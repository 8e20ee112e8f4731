package com.zenmelin.wolf.common.monitor;

/**
 * Told by NetworkMonitor whenever the connectivity changes.
 */
public abstract class NetworkChangeListener {

    /**
     * Called from NetworkMonitor's receiver, with a fresh state for each broadcast.
     */
    public abstract void onNetworkChanged(NetworkChangeListener.NetworkState state);

    public static class NetworkState {
        /**
         * True when an active network is available.
         */
        public boolean connected;

        public NetworkState(boolean connected) {
            this.connected = connected;
        }
    }
}
