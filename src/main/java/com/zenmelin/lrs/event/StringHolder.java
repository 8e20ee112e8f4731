/*
 * Mutable wrapper around one public text string set by its constructor.
 */
package com.zenmelin.lrs.event;

public class StringHolder {
    public String text;

    public StringHolder(String text) {
        this.text = text;
    }
}
