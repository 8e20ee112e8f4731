/*
 * Gson-mapped page holding a list of items plus the string found under the next key.
 */
package com.zenmelin.lrs.Http;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PageResult<E> {

    @SerializedName("next")
    public String next;

    @SerializedName("items")
    public List<E> items;
}
