/*
 * Gson target for the login response, bundling an access token, the user profile, stats, bag,
 * relation data, a second token string and a secret key.
 */
package com.zenmelin.lrs.Http.result;

import com.google.gson.annotations.SerializedName;
import com.zenmelin.lrs.Module.basic.bean.User;
import com.zenmelin.lrs.Module.basic.bean.UserBag;
import com.zenmelin.lrs.Module.basic.bean.UserRecord;
import com.zenmelin.lrs.Module.basic.bean.UserRelation;

public class LoginResponse {
    @SerializedName("accessToken")
    public String accessToken;

    @SerializedName("user")
    public User user;
    @SerializedName("userStat")
    public UserRecord userStat;

    @SerializedName("bagPack")
    public UserBag bagPack;

    @SerializedName("relation")
    public UserRelation relation;

    @SerializedName("agoraToken")
    public String agoraToken;

    /**
     * The annotation string, not the field name, decides which JSON key fills this field.
     */
    @SerializedName("secertKey")
    public String secretKey;
}
