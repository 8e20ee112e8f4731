/*
 * Bundles an event's integer type, name and value; of() fills all three public fields of a new
 * instance in one call.
 */
package com.zenmelin.lrs.Manager.sdk;

public class EventParams {

    public int type;
    public String name;
    public String value;

    public static EventParams of(int type, String name, String value) {
        EventParams params = new EventParams();
        params.type = type;
        params.name = name;
        params.value = value;
        return params;
    }
}
