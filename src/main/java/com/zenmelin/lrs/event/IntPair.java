/*
 * Pair of two public, mutable int fields, both set by the constructor.
 */
package com.zenmelin.lrs.event;

public class IntPair {
    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public int first;
    public int second;
}
