/*
 * Mutable holder for one public boolean flag, which the no-argument constructor leaves false.
 */
package com.zenmelin.lrs.event;

public class FlagHolder {
    public FlagHolder() {}
    public FlagHolder(boolean flag) {
        this.flag = flag;
    }
    public boolean flag;
}
