/*
 * Wraps a payload of any type with an integer type code under the JSON keys type and data.
 */
package com.zenmelin.lrs.Manager.im.db.model;

import com.google.gson.annotations.SerializedName;

public class Envelope<T> {

    @SerializedName("type")
    public int type;

    @SerializedName("data")
    public T data;

}
