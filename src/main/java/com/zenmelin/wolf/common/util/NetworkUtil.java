/*
 * Reads the device's connectivity state through ConnectivityManager. getActiveNetworkInfo returns
 * the active network or null, and getNetworkType maps it to a NetworkMonitor2.NetworkType. Mobile
 * subtypes map to 2G, 3G, 4G or a generic MOBILE, Wi-Fi maps to WIFI, and everything else maps to
 * UNKNOWN. isNetworkAvailable and isWifiConnected answer yes-or-no questions directly. The lint
 * suppression only hides the permission check; at runtime these calls still need the network-state
 * permission.
 */
package com.zenmelin.wolf.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.zenmelin.wolf.common.monitor.NetworkMonitor2;

@SuppressLint("MissingPermission")
public class NetworkUtil {

    /**
     * Returns null both when the service is missing and when any exception is thrown, so callers
     * cannot tell these apart from having no active network.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {

                return connectivityManager.getActiveNetworkInfo();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // The passed-in info is ignored; the currently active network is queried instead
    public static NetworkMonitor2.NetworkType getNetworkType(Context context, NetworkInfo netInfo) {
        NetworkMonitor2.NetworkType result = NetworkMonitor2.NetworkType.UNKNOWN;
        netInfo = getActiveNetworkInfo(context);
        // Only mobile networks are split further, by their radio subtype.
        if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            switch (netInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    result = NetworkMonitor2.NetworkType.MOBILE2G;
                    break;
                // For example, a network reporting NETWORK_TYPE_HSDPA lands here and becomes
                // MOBILE3G.
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    result = NetworkMonitor2.NetworkType.MOBILE3G;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    result = NetworkMonitor2.NetworkType.MOBILE4G;
                    break;
                // Unknown
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                // Any subtype not listed above, such as HSPA or HSUPA, is reported as plain
                // MOBILE.
                default:
                    result = NetworkMonitor2.NetworkType.MOBILE;
                    break;
            }
        } else if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            result = NetworkMonitor2.NetworkType.WIFI;
        } else {
            result = NetworkMonitor2.NetworkType.UNKNOWN;
        }
        return result;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // isAvailable reports that connectivity is possible, not that a connection is
            // established.
            return info != null && info.isAvailable();
        }

        return false;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Requires both availability and an established connection; a Wi-Fi network that is
        // available but not connected gives false.
        return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
    }
}
