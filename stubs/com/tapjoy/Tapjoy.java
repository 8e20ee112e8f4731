/*
 * Stand-in for the Tapjoy SDK's com.tapjoy.Tapjoy (offerwall / event tracking), which no registry
 * here serves. Only the members the SDK calls. Nothing here connects to Tapjoy: connect is never
 * called by the project, so isConnected stays false; tracked events and purchases are written to
 * the log under the tag "Tapjoy".
 */
package com.tapjoy;

import android.app.Activity;
import android.util.Log;

public class Tapjoy {
    static final String TAG = "Tapjoy";

    private static boolean connected;
    private static boolean pushNotificationDisabled;

    /**
     * Always false here, as nothing sets connected, so every placement request fails.
     */
    public static boolean isConnected() {
        return connected;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static boolean isPushNotificationDisabled() {
        return pushNotificationDisabled;
    }

    public static void setPushNotificationDisabled(boolean disabled) {
        pushNotificationDisabled = disabled;
    }

    public static void trackEvent(String category, String name, String parameter1, String parameter2) {
        Log.i(TAG, "trackEvent " + category + "/" + name + " " + parameter1 + " " + parameter2);
    }

    public static void trackEvent(String category, String name, String parameter1, String parameter2, long value) {
        Log.i(TAG, "trackEvent " + category + "/" + name + " " + parameter1 + " " + parameter2 + " " + value);
    }

    public static void addUserTag(String tag) {
        Log.i(TAG, "addUserTag " + tag);
    }

    public static void onActivityStart(Activity activity) {
        Log.i(TAG, "onActivityStart " + activity);
    }

    public static void onActivityStop(Activity activity) {
        Log.i(TAG, "onActivityStop " + activity);
    }

    /**
     * campaignId is ignored here.
     */
    public static void trackPurchase(String productId, String currencyCode, double price, String campaignId) {
        Log.i(TAG, "trackPurchase " + productId + " " + currencyCode + " " + price);
    }
}
