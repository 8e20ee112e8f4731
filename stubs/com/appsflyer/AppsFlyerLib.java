/*
 * Stand-in for the AppsFlyer attribution SDK's com.appsflyer.AppsFlyerLib (4.x API), which no
 * registry here serves. Only the members the SDK calls; events are written to the log under the
 * tag "AppsFlyer" with the currency code last set.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String currencyCode;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // Only logs; nothing is sent, unlike the SDK.
        Log.i("AppsFlyer", "trackEvent " + eventName + " " + eventValues + " currency=" + currencyCode);
    }
}
