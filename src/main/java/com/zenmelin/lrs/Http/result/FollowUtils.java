/*
 * Maps a numeric follow relation to a display string, and defines the Gson shapes for relation
 * counts and for followed users.
 */
package com.zenmelin.lrs.Http.result;

import com.google.gson.annotations.SerializedName;
import com.zenmelin.lrs.ResourceHelper;

public class FollowUtils {
    /**
     * 1 gives the followed string and 2 gives the mutual string. Both 0 and any other value, such
     * as -1 or 3, fall back to the follow string.
     */
    public static String relationText(int relation) {
        if (relation == 0) {
            return ResourceHelper.getString("follow");
        } else if (relation == 1) {
            return ResourceHelper.getString("followed");
        } else if (relation == 2) {
            return ResourceHelper.getString("followed_eatch_other");
        }
        return ResourceHelper.getString("follow");
    }

    public static class RelationCount {
        @SerializedName("relation")
        public int relation;
        @SerializedName("each")
        public int each;
    }

    public static class FollowUser {
        @SerializedName("id")
        public String id;
        @SerializedName("nickname")
        public String nickname;
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("relation")
        public int relation;
        /**
         * With no annotation, Gson fills this field only from a JSON key named following;
         * otherwise it keeps its initial false.
         */
        public boolean following = false;
    }
}
