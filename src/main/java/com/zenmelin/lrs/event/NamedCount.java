/*
 * Public, mutable pairing of a name string with an int count.
 */
package com.zenmelin.lrs.event;

public class NamedCount {
    public String name;
    public int count;

    public NamedCount(String name, int count) {
        this.name = name;
        this.count = count;
    }
}
