/*
 * Holds shared request parameters (channel, game, server, token, user id, OS, device and MAC)
 * under the lowercase JSON keys set by the annotations.
 */
package com.zenmelin.lrs.Http.request;

import com.google.gson.annotations.SerializedName;

public class CommonParams {
    @SerializedName("channelid")
    public String channelId;
    @SerializedName("gameid")
    public String gameId;
    @SerializedName("serverid")
    public String serverId;
    @SerializedName("token")
    public String token;
    @SerializedName("uid")
    public String uid;
    @SerializedName("os")
    public String os;
    @SerializedName("device")
    public String device;
    @SerializedName("mac")
    public String mac;
}
