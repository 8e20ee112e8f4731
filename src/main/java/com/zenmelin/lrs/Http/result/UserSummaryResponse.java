/*
 * Gson shape for a short user summary with an id, nickname and avatar, nested inside an outer
 * holder class.
 */
package com.zenmelin.lrs.Http.result;

import com.google.gson.annotations.SerializedName;

public class UserSummaryResponse {

    public static class UserSummary {

        // 用户id
        @SerializedName("id")
        public String id;
        // 用户昵称
        @SerializedName("nickname")
        public String nickname;
        // 用户头像
        @SerializedName("avatar")
        public String avatar;

    }
}
