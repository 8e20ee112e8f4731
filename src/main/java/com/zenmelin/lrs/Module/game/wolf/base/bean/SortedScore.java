/*
 * Two integer scores that Gson maps from the JSON keys "first" and "second".
 */
package com.zenmelin.lrs.Module.game.wolf.base.bean;

import com.google.gson.annotations.SerializedName;

public class SortedScore {

    @SerializedName("first")
    public int first;

    @SerializedName("second")
    public int second;
}
