/*
 * Two sinks: category/action events, optionally with a long value, and named events on a Context
 * with a parameter map or one key/value pair.
 */
package com.zenmelin.lrs.Manager.sdk;

import android.content.Context;

import java.util.Map;

public interface TrackingService {
    void trackEvent(String category, String action);
    void trackEventWithValue(String category, String action, long value);

    void logEvent(Context context, String eventName, Map<String, Object> params);
    void logEventWithParam(Context context, String eventName, String key, Object value);
}
