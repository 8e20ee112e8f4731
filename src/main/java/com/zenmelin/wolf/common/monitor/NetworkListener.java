package com.zenmelin.wolf.common.monitor;

/**
 * Told by NetworkMonitor whenever the connectivity changes.
 */
public abstract class NetworkListener {

    /**
     * Each broadcast builds a fresh event per listener, so a kept event never changes.
     */
    public abstract void onNetworkChanged(NetworkEvent e);

    public static class NetworkEvent {
        /**
         * True when an active network is available.
         */
        public boolean available;

        public NetworkEvent(boolean available) {
            this.available = available;
        }
    }
}
