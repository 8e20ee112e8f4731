package com.zenmelin.lrs.Manager.im.db.model;

import com.google.b.a.c_2;

/**
 * Wraps a payload with a type code that says how to read data.
 */
public class Envelope<T> {

    @c_2(a = "type")
    public int type;

    @c_2(a = "data")
    public T data;

}
