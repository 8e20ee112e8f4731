/*
 * Mutable holder for one public int value that starts at zero.
 */
package com.zenmelin.lrs.event;

public class IntHolder {
    public IntHolder() {}
    public int value;
}
