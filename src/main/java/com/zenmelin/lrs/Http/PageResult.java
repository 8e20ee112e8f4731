package com.zenmelin.lrs.Http;

import java.util.List;

/**
 * One page of results; next holds the value the JSON carries under "next", and items may be null
 * if the field is absent.
 */
public class PageResult<E> {

    @com.google.b.a.c_2(a = "next")
    public String next;

    @com.google.b.a.c_2(a = "items")
    public List<E> items;
}
