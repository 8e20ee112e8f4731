/*
 * Gson shapes for notices, which have a title and content, and for activities, which add start and
 * end times held as long values.
 */
package com.zenmelin.lrs.Http.result;

import com.google.gson.annotations.SerializedName;

public class NoticeResponse {
    public static class Notice {
        @SerializedName("title")
        public String title;
        @SerializedName("content")
        public String content;
    }

    public static class Activity2 {
        @SerializedName("title")
        public String title;
        @SerializedName("content")
        public String content;
        @SerializedName("startTime")
        public long startTime;
        @SerializedName("endTime")
        public long endTime;
    }
}
