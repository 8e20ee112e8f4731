/*
 * Request body for profile changes: one constructor sets avatar, nickname, sex and anonymity, and
 * the other sets only the room-creation setting.
 */
package com.zenmelin.lrs.Http.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProfileRequest extends BaseRequest {

    @SerializedName("receiveCreateRoom")
    public Boolean receiveCreateRoom;

    @SerializedName("avatar")
    public String avatar;

    @Expose(deserialize = false, serialize = false)
    public boolean anonymous;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("sex")
    public int sex;

    public ProfileRequest(String avatar, String nickname, int sex, boolean anonymous) {
        this.avatar = avatar;
        this.anonymous = anonymous;
        this.nickname = nickname;
        this.sex = sex;
    }

    /**
     * Gson omits null fields by default, so avatar and nickname are left out here, but the
     * primitive sex is still sent as 0.
     */
    public ProfileRequest(Boolean receiveCreateRoom) {
        this.receiveCreateRoom = receiveCreateRoom;
    }
}
