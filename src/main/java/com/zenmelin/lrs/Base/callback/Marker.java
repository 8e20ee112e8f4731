/*
 * Interface with no methods, usable only as a type to tag classes with.
 */
package com.zenmelin.lrs.Base.callback;

public abstract interface Marker {
}
