/*
 * Contract with two no-argument void methods, reset and release, for implementers to define.
 */
package com.zenmelin.lrs.Base.callback;

public abstract interface Resettable {
    public abstract void reset();
    public abstract void release();
}
