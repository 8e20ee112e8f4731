package com.zenmelin.lrs.Module.basic.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Name and value pair parsed from the latest-version probe; name holds the build number and value
 * the text shown in the update notice.
 */
public class UserTag {

    /**
     * Either field is null when its key is missing from the JSON.
     */
    @SerializedName("name")
    public String name;

    @SerializedName("value")
    public String value;
}
