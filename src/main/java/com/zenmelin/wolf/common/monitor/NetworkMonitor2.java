package com.zenmelin.wolf.common.monitor;

public class NetworkMonitor2 {

    /**
     * Kind of the active network, as NetworkUtil.getNetworkType reports it.
     */
    public enum NetworkType {
        /**
         * Adding or reordering constants changes their ordinal() values.
         */
        UNKNOWN, MOBILE2G, MOBILE3G, MOBILE4G, MOBILE, WIFI
    }
}
