/*
 * Empty interface with no methods; ExtendedListener extends it.
 */
package com.zenmelin.lrs.Base.callback;

public abstract interface BaseListener {
}
