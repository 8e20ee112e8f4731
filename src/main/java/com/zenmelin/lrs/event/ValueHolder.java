/*
 * Immutable wrapper around one string, which is read only through getValue.
 */
package com.zenmelin.lrs.event;

public class ValueHolder {
    private final String value;

    public ValueHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
