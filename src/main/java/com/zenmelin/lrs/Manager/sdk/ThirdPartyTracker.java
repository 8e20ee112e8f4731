/*
 * Backs TrackingService with two SDKs. Category/action events are sent only while
 * Tapjoy.isConnected() is true and are otherwise dropped without retry, the plain one through
 * TalsaRen.trackTapjoyEvent with the action repeated, the valued one through Tapjoy.trackEvent;
 * named events go to TalsaRen.trackEvent with no connection check.
 */
package com.zenmelin.lrs.Manager.sdk;

import android.content.Context;

import com.talsaren.android.TalsaRen;
import com.tapjoy.Tapjoy;

import java.util.LinkedHashMap;
import java.util.Map;

public class ThirdPartyTracker implements TrackingService {

    @Override
    public void trackEvent(String category, String action) {
        if (Tapjoy.isConnected()) {
            TalsaRen.trackTapjoyEvent(category, action, action);
        }
    }

    @Override
    public void trackEventWithValue(String category, String action, long value) {
        if (Tapjoy.isConnected()) {
            Tapjoy.trackEvent(category, action, action, null, value);
        }
    }

    @Override
    public void logEvent(Context context, String eventName, Map<String, Object> params) {
        TalsaRen.trackEvent(context, eventName, params);
    }

    @Override
    public void logEventWithParam(Context context, String eventName, String key, Object value) {
        // A one-entry map lets a single pair reuse logEvent.
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        logEvent(context, eventName, map);
    }
}
