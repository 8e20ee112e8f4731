/*
 * Holds a user id and sign, serialized by Gson as user_id and sign.
 */
package com.zenmelin.lrs.Manager.sdk;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {

    @SerializedName("user_id")
    public String userId;

    @SerializedName("sign")
    public String sign;
}
