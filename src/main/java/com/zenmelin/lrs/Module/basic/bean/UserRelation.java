package com.zenmelin.lrs.Module.basic.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 用户关系信息: the login response's "relation" counters. TrackEventManager changes them locally
 * when the user follows or blocks someone.
 */
public class UserRelation {

    // 关注数
    @SerializedName("followingCount")
    public int followingCount;

    // 粉丝数
    @SerializedName("followerCount")
    public int followerCount;

    // 黑名单数
    @SerializedName("blackCount")
    public int blackCount;
}
