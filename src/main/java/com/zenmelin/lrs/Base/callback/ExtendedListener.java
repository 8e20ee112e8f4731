/*
 * Interface extending BaseListener that adds a type parameter P and no methods of its own.
 */
package com.zenmelin.lrs.Base.callback;

public abstract interface ExtendedListener<P> extends BaseListener {
}
